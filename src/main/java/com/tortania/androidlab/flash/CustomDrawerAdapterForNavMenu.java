/*
 * Left-drawer adapter that adds nothing to CustomDrawerAdapter, so its rows are bound exactly as
 * the base class binds them.
 */
package com.tortania.androidlab.flash;

import android.content.Context;

import java.util.List;

/**
 * Rows of the left drawer (the services of R.array.menu_items), one icon and title each.
 */
public class CustomDrawerAdapterForNavMenu extends CustomDrawerAdapter {

    public CustomDrawerAdapterForNavMenu(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
    }
}
