/* Stand-in for Google Play Games (a service, not served): it shows no pop-ups of its own. */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    public void setViewForPopups(View view) {
    }
}
