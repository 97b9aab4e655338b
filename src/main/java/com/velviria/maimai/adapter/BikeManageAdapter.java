/*
 * Shows a user's bikes and batteries as cards built from Manage items. Whether an item is a bike
 * decides both the card title and its background. The item's extend-rental flag decides whether
 * the duration text is enabled. A tap on that text sends the item's code to the
 * OnExtendClickListener given through setListener. Rows reuse inflated views through a holder kept
 * in each view's tag.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.model.Manage;

import java.util.List;

public class BikeManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Manage> items;
    private Context context;
    private OnExtendClickListener listener;

    public BikeManageAdapter(Context context, List<Manage> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Must be called before any duration text is tapped, because the click handler calls the
     * listener without a null check.
     */
    public void setListener(OnExtendClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Manage> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BikeManageViewHolder holder;
        // The view lookups run only when a row is first inflated. Recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new BikeManageViewHolder();
            convertView = inflater.inflate(R.layout.item_bike_manage, null);

            holder.card = (LinearLayout) convertView.findViewById(R.id.manage_card_ly);
            holder.serialText = (TextView) convertView.findViewById(R.id.item_bike_manage_serial_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_bike_manage_title_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_bike_manage_time_tv);
            holder.durationText = (TextView) convertView.findViewById(R.id.item_bike_manage_duration_tv);

            convertView.setTag(holder);
        } else {
            holder = (BikeManageViewHolder) convertView.getTag();
        }

        // Final so that the click listener created below captures this row's item.
        final Manage manage = items.get(position);
        holder.serialText.setText("编号："+manage.getCode());
        holder.timeText.setText(manage.getTime());

        // Both branches set the title and the background, so a recycled card never keeps the other
        // kind's look.
        if (manage.isBike()) {
            holder.titleText.setText("我的车辆");
            holder.card.setBackground(context.getResources().getDrawable(R.drawable.bg_bike_card));
        } else {
            holder.titleText.setText("我的电池");
            holder.card.setBackground(context.getResources().getDrawable(R.drawable.bg_battery_card));
        }

        // The enabled state is set on every bind, so a reused row never carries over the last
        // item's state. A disabled view does not deliver the click below.
        if (manage.isExtendRental()) {
            holder.durationText.setEnabled(true);
        } else {
            holder.durationText.setEnabled(false);
        }

        // A fresh listener replaces the one from the row's previous item on every bind. A tap
        // therefore reports the code of the item currently shown.
        holder.durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExtendClick(manage.getCode());
            }
        });

        return convertView;
    }

    private class BikeManageViewHolder {
        LinearLayout card;
        TextView serialText;
        TextView titleText;
        TextView timeText;
        TextView durationText;
    }

    /**
     * Receives the code of the item whose duration text was tapped.
     */
    public interface OnExtendClickListener {
        void onExtendClick(String code);
    }
}
