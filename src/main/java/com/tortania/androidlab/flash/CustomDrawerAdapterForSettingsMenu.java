/*
 * Extends the base drawer rows with an unread badge. After the base class binds the title and
 * icon, it shows or hides the badge on every row, using the session's count and the row position.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the right drawer (R.array.settings_menu_items). The Notifications row also shows the
 * unread count from the session; BaseActivity sets a new adapter when a push raises that count.
 */
public class CustomDrawerAdapterForSettingsMenu extends CustomDrawerAdapter {

    /**
     * Index of "Notifications" in R.array.settings_menu_items (case 6 of BaseActivity's switch).
     */
    private static final int NOTIFICATIONS_POSITION = 6;

    /**
     * Built from the adapter's context. getView asks it for the unread count on every bind, so a
     * changed count appears the next time rows are redrawn.
     */
    private SessionManager session;

    public CustomDrawerAdapterForSettingsMenu(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        session = new SessionManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView badge = row.findViewById(R.id.drawerItemBadge);
        // A row layout without a badge view skips this block, so the adapter also works with such
        // layouts.
        if (badge != null) {
            int unread = session.getNotificationCount();
            // Every other row, and the Notifications row when nothing is unread, hides the badge.
            // This also removes a badge left on a recycled row.
            if (position == NOTIFICATIONS_POSITION && unread > 0) {
                badge.setText(String.valueOf(unread));
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
        return row;
    }
}
