/*
 * Fills a grid menu from PushMessage items, showing only each item's icon and title. Each cell is
 * inflated once and its two views are kept in a holder in the view tag, so recycled cells just get
 * new content. There is no setter, so the constructor's list is the only source of cells.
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

public class PushMenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PushMessage> items;
    private Context context;

    public PushMenuAdapter(Context context, List<PushMessage> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The cell count comes from the constructor's list on every call.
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
        MenuViewHolder holder;
        // Only a new cell runs the lookups. A recycled cell takes the cached holder from its tag.
        if (convertView == null) {
            holder = new MenuViewHolder();
            convertView = inflater.inflate(R.layout.item_menu_grid, null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.item_menu_icon_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_menu_title_tv);

            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        PushMessage pushMessage = items.get(position);

        // getIcon is treated as a drawable resource id. An id with no matching drawable makes
        // getDrawable throw Resources.NotFoundException.
        holder.iconView.setImageDrawable(context.getResources().getDrawable(pushMessage.getIcon()));
        holder.titleText.setText(pushMessage.getTitle());

        return convertView;
    }

    private class MenuViewHolder {
        ImageView iconView;
        TextView titleText;
    }
}
