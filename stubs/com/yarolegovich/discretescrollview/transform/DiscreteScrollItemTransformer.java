/*
 * Stand-in for the DiscreteScrollView library (not served): changes an item by its place, from -1
 * (one item left of the centre or further) through 0 (centred) to 1.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
