/*
 * Lists the sub-orders of an order, each row showing the item's identity code, monthly rent, lease
 * length in months and a bike or battery picture. getView recycles rows through a ViewHolder. It
 * fills the title, rent, duration and icon from the SubOrder at that position.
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
import com.velviria.maimai.model.SubOrder;

import java.util.List;

public class SubOrderListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SubOrder> orders;
    private Context context;

    public SubOrderListAdapter(Context context, List<SubOrder> data) {
        inflater = LayoutInflater.from(context);
        orders = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, not ids taken from the sub-orders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order_list, null);
            holder.statusView = convertView.findViewById(R.id.item_status_tv);
            holder.titleView = convertView.findViewById(R.id.item_order_title_tv);
            holder.contentView = convertView.findViewById(R.id.item_order_content_tv);
            holder.durationView = convertView.findViewById(R.id.item_order_duration_tv);
            holder.iconView = convertView.findViewById(R.id.item_order_icon_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubOrder order = orders.get(position);
        holder.titleView.setText("编号：" + order.getIdentity_code());
        // Rent is printed with two decimals using the default locale; for example, 99.5 becomes
        // "99.50元/月".
        holder.contentView.setText(String.format("%.2f元/月", order.getIdentity_rent()));
        // %d accepts only integer types, so getLease has to return one; for example, a lease of 6
        // shows "6个月".
        holder.durationView.setText(String.format("%d个月", order.getLease()));
        // Type 1 shows the bike picture and type 2 the battery picture. Any other type leaves
        // whatever icon a recycled row already held.
        if (order.getOrder_identity_type() == 1) {
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_order_bike));
        } else if (order.getOrder_identity_type() == 2) {
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_order_battery));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView statusView;
        TextView titleView;
        TextView contentView;
        TextView durationView;
        ImageView iconView;
    }
}
