/*
 * Binds each Complaint in the list to one row of R.layout.complaint_list_item. It reuses recycled
 * rows and the views cached on them, so lookups happen once per row rather than once per bind.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the user's complaints: type and status, message, id and date. The list is held by
 * reference, so changes to it need notifyDataSetChanged.
 */
public class ComplaintAdapter extends ArrayAdapter<Complaint> {

    public ComplaintAdapter(Context context, List<Complaint> complaints) {
        super(context, R.layout.complaint_list_item, complaints);
    }

    /**
     * Caches the five TextViews of a row, so findViewById runs only when a row is first inflated,
     * that is, when convertView is null.
     */
    private static class ViewHolder {
        TextView type;
        TextView status;
        TextView message;
        TextView id;
        TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.complaint_list_item, parent, false);
            holder = new ViewHolder();
            holder.type = convertView.findViewById(R.id.complaintType);
            holder.status = convertView.findViewById(R.id.complaintStatus);
            holder.message = convertView.findViewById(R.id.complaintMessage);
            holder.id = convertView.findViewById(R.id.complaintId);
            holder.date = convertView.findViewById(R.id.complaintDate);
            // The holder is stored in the row's tag and the else branch reads it back. Every row
            // passed back in must therefore have been built by this branch, or the cast fails.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Complaint complaint = getItem(position);
        holder.type.setText(complaint.getType());
        holder.status.setText(complaint.getStatus());
        holder.message.setText(complaint.getMessage());
        // Only the id gets a prefix; id "42" shows as "ID: 42". The other four fields are shown as
        // stored.
        holder.id.setText("ID: " + complaint.getId());
        holder.date.setText(complaint.getDate());
        return convertView;
    }
}
