/*
 * Immutable drawer row value: a title and an icon resource id, both fixed at construction and
 * bound by CustomDrawerAdapter.
 */
package com.tortania.androidlab.flash;

/**
 * Row of a navigation drawer: a title and an icon resource id (-1 when there is no icon).
 */
public class DrawerItem {
    String itemName;
    int imgResID;

    public DrawerItem(String itemName, int imgResID) {
        this.itemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImgResID() {
        return imgResID;
    }
}
