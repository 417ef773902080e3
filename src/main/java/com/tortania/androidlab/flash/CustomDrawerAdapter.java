/*
 * Binds DrawerItems to rows inflated from the layout passed to the constructor. Each row gets the
 * item's title and either its icon or no image, and row views are cached through a tag holder.
 * Subclasses call super.getView and then adjust the returned row.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Drawer rows: each item's icon and title, inflated from the row layout the caller passes. Common
 * base of the left (nav) and right (settings) drawer adapters.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Kept for getView, which inflates its own rows from this layout instead of ArrayAdapter's
     * default view.
     */
    private int layoutResID;

    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.layoutResID = layoutResourceID;
    }

    /**
     * Caches the icon and title views of a row so findViewById runs only when the row is first
     * inflated.
     */
    private static class DrawerItemHolder {
        ImageView icon;
        TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
            holder = new DrawerItemHolder();
            holder.icon = convertView.findViewById(R.id.drawerItemIcon);
            holder.title = convertView.findViewById(R.id.drawerItemTitle);
            // The holder stored in the tag is read back in the else branch, so recycled rows must
            // come from this branch.
            convertView.setTag(holder);
        } else {
            holder = (DrawerItemHolder) convertView.getTag();
        }

        DrawerItem item = getItem(position);
        holder.title.setText(item.getItemName());
        // -1 is what BaseActivity stores when the icon array has no resource at this index.
        if (item.getImgResID() != -1) {
            holder.icon.setImageResource(item.getImgResID());
        } else {
            // Clearing the image matters for recycled rows, which would otherwise keep the icon of
            // the item they last showed.
            holder.icon.setImageDrawable(null);
        }
        return convertView;
    }
}
