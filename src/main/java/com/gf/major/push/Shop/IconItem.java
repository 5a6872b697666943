/*
 * Holds one player icon: its fixed position in the icon list, a name that serves as drawable
 * lookup key, saved preference value and purchase SKU, a display description, and a flag marking
 * it as not yet bought.
 */
package com.gf.major.push.Shop;

import android.content.Context;

import com.gf.major.push.Utility.Functions;

public class IconItem {

    private final int index;
    private final String name;
    private String description;
    private Boolean toBuy;

    /**
     * New items start as owned (toBuy false) until a caller sets otherwise.
     */
    IconItem(int index, String name, String description) {
        this.index = index;
        this.name = name;
        this.description = description;
        this.toBuy = false;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIconId(Context context) {
        return Functions.getIconId(context, name);
    }

    public void setToBuy(Boolean toBuy) {
        this.toBuy = toBuy;
    }

    public Boolean isToBuy() {
        return toBuy;
    }
}
