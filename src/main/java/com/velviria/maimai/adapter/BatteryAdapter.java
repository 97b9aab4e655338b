/*
 * Turns a list of BatteryModel items into list rows that show each battery's code, monthly rent
 * and deadline. A new row is inflated only when no recycled view is passed in. Its three text
 * views are found once and kept in a holder stored as the view's tag, so later binds only look up
 * the holder and set text. setItems only swaps the list reference, so the list shows the new data
 * only after something makes it redraw.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.model.BatteryModel;

import java.util.List;

public class BatteryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BatteryModel> items;
    private Context context;

    public BatteryAdapter(Context context, List<BatteryModel> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Stores the new reference as given and calls no notify method, so visible rows change only on
     * the next redraw.
     */
    public void setItems(List<BatteryModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because both the constructor and setItems store it unchecked.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and are not stable across
        // setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BatteryViewHolder holder;
        // With no recycled row, the row is inflated and its lookups are cached in the tag. A
        // recycled row reuses that holder and skips findViewById.
        if (convertView == null) {
            holder = new BatteryViewHolder();
            convertView = inflater.inflate(R.layout.item_manage_list, null);

            holder.codeText = (TextView) convertView.findViewById(R.id.item_battery_code_tv);
            holder.rentText = (TextView) convertView.findViewById(R.id.item_battery_rental_tv);
            holder.deadlineText = (TextView) convertView.findViewById(R.id.item_battery_deadline_tv);

            convertView.setTag(holder);
        } else {
            holder = (BatteryViewHolder) convertView.getTag();
        }

        BatteryModel batteryModel = items.get(position);
        holder.codeText.setText("【编号】"+batteryModel.getBattery_code());
        holder.rentText.setText("【租金】"+batteryModel.getBattery_rent_price()+"元/月");
        holder.deadlineText.setText("到期时间："+batteryModel.getDeadline());

        return convertView;
    }

    private class BatteryViewHolder {
        TextView codeText;
        TextView rentText;
        TextView deadlineText;
    }

}
