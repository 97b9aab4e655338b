/*
 * Fills rows of message categories from PushMessage items, showing each item's icon, title and
 * content. A row is inflated only when no recycled view is given. Its views are cached in a holder
 * stored in the view tag. There is no setter, so the list passed to the constructor is the only
 * one this adapter shows.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.model.PushMessage;

import java.util.List;

public class MessageKindAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<PushMessage> items;
    private Context context;

    public MessageKindAdapter(Context context, List<PushMessage> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is read from the constructor's list on every call, so changes made to that
        // same list show up on the next redraw.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageKindViewHolder holder;
        // Lookups run only for a new row. Recycled rows take the cached holder from the tag.
        if (convertView == null) {
            holder = new MessageKindViewHolder();
            convertView = inflater.inflate(R.layout.item_message_kind, null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.item_message_icon_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_message_title_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.item_message_content_tv);

            convertView.setTag(holder);
        } else {
            holder = (MessageKindViewHolder) convertView.getTag();
        }

        PushMessage pushMessage = items.get(position);
        // getIcon is used as a drawable resource id, so it must name an existing drawable or
        // getDrawable throws Resources.NotFoundException.
        holder.iconView.setImageDrawable(context.getResources().getDrawable(pushMessage.getIcon()));
        holder.titleText.setText(pushMessage.getTitle());
        holder.contentText.setText(pushMessage.getContent());

        return convertView;
    }

    private class MessageKindViewHolder {
        ImageView iconView;
        TextView titleText;
        TextView contentText;
    }
}
