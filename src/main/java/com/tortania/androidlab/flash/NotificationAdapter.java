/*
 * Renders each notification as a card row in a list view, reusing row views through a holder
 * stored in the view tag. The card background and time color follow the note's status, the message
 * text goes through the shared string helper before display, and the date is shown as given.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<Note> {

    /**
     * Built once in the constructor with the adapter's context and used for every row's message
     * text.
     */
    StringOperation stringOperation= null;

    Context context;

    public NotificationAdapter(Context context, ArrayList<Note> notifications) {
        super(context, R.layout.notification, notifications);
        this.context = context;

        stringOperation= new StringOperation(context);

    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is
     * attached to the row with setTag and read back with getTag.
     */
    private static class ViewHolder {
        TextView description;
        TextView time;
        CardView notificationCard;
        String status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Note notification = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view holder pattern

        // A null convertView means no row is free to recycle, so a new one is inflated with
        // attachToRoot false because the list attaches the row itself.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.notification, parent, false);

            viewHolder.notificationCard=convertView.findViewById(R.id.notificationCard);
            viewHolder.description = convertView.findViewById(R.id.description);
            viewHolder.time = convertView.findViewById(R.id.time);

            convertView.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Set card background and time color according to the notification status

        if( notification.getStatus().equals("UNREAD")){
            // Only the statuses UNREAD and READ set colors; any other status leaves the card and
            // time colors unchanged, which on a recycled row are the colors that row had before.
            viewHolder.notificationCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.unread_notification_color));
            viewHolder.time.setTextColor(ContextCompat.getColor(context, R.color.unread_notification_time_color));
        }
        else if( notification.getStatus().equals("READ")){
            viewHolder.notificationCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.read_notification_color));
            viewHolder.time.setTextColor(ContextCompat.getColor(context, R.color.read_notification_time_color));
        }

        viewHolder.description.setText(stringOperation.currency_conversion_string(notification.getMessage()));
        viewHolder.time.setText(notification.getDate());
        viewHolder.status= notification.getStatus();

        // Return the completed convertView to render on screen
        return convertView;
    }
}
