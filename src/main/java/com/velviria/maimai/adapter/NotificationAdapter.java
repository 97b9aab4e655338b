/*
 * Shows notifications from NotificationModel items, one row each with title, body and creation
 * date. Each row is inflated once and its text views are cached in a holder in the view tag, so
 * later binds only set text. setItems swaps the backing list without notifying the list, so the
 * caller has to trigger the redraw.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.model.NotificationModel;

import java.util.List;

public class NotificationAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<NotificationModel> items;
    private Context context;

    public NotificationAdapter(Context context, List<NotificationModel> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Replaces the list reference only. Visible rows keep the old data until the list is redrawn.
     */
    public void setItems(List<NotificationModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;
        // Lookups run once per inflated row. Recycled rows reuse the holder in their tag.
        if (convertView == null) {
            holder = new NotificationViewHolder();
            convertView = inflater.inflate(R.layout.item_notification_list, null);

            holder.titleText = (TextView) convertView.findViewById(R.id.item_notification_title_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.item_notification_content_tv);
            holder.dateText = (TextView) convertView.findViewById(R.id.item_notification_date_tv);

            convertView.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }

        // The created value is shown exactly as it comes from the model, with no date formatting
        // here.
        NotificationModel notification = items.get(position);
        holder.titleText.setText(notification.getTitle());
        holder.contentText.setText(notification.getBody());
        holder.dateText.setText(notification.getCreated());

        return convertView;
    }

    private class NotificationViewHolder {
        TextView titleText;
        TextView contentText;
        TextView dateText;
    }
}
