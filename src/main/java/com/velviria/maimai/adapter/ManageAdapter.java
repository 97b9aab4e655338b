/*
 * Lists rented bikes and batteries, each with a checkbox for choosing which rentals to extend.
 * Each bind restores the checkbox from the item's extend-rental flag. A user tap writes the new
 * state back into that Manage item and then reports the position and item to the
 * OnExtendChangedListener. getItems returns the same list the adapter renders, so the caller can
 * read back every choice made here. Rows reuse inflated views through a holder kept in the view
 * tag.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.model.Manage;

import java.util.List;

public class ManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Manage> items;
    private Context context;
    private OnExtendChangedListener listener;

    public ManageAdapter(Context context, List<Manage> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public void setListener(OnExtendChangedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Manage> items) {
        this.items = items;
    }

    /**
     * Returns the live backing list, not a copy, so the caller sees every flag written by the
     * checkbox handler.
     */
    public List<Manage> getItems() {
        return this.items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ManageViewHolder holder;
        // Lookups run only for a newly inflated row. A recycled row gets its holder from the tag.
        if (convertView == null) {
            holder = new ManageViewHolder();
            convertView = inflater.inflate(R.layout.item_extend_rent_list, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_extend_rent_icon_tv);
            holder.codeText = (TextView) convertView.findViewById(R.id.item_extend_rent_code_tv);
            holder.rentText = (TextView) convertView.findViewById(R.id.item_battery_rental_tv);
            holder.deadlineText = (TextView) convertView.findViewById(R.id.item_extend_rent_deadline_tv);
            holder.extendCheckBox = (CheckBox) convertView.findViewById(R.id.item_extend_rent_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ManageViewHolder) convertView.getTag();
        }

        final Manage manage = items.get(position);

        holder.rentText.setText("每月租金："+manage.getRental()+"元/月");
        holder.deadlineText.setText("到期时间："+manage.getTime());
        // 先清除复用视图的旧监听，避免setChecked触发上一项的回调
        holder.extendCheckBox.setOnCheckedChangeListener(null);
        holder.extendCheckBox.setChecked(manage.isExtendRental());

        // Both branches set the icon and the code label prefix, so a recycled row never shows the
        // other kind's icon.
        if (manage.isBike()) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_order_bike));
            holder.codeText.setText("车辆编号："+manage.getCode());
        } else {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_order_battery));
            holder.codeText.setText("电池编号："+manage.getCode());
        }

        // Attached only after setChecked, so restoring the state fires nothing. From here on, a
        // tap updates the item's flag before the listener runs, and the listener must be set
        // because it is called unchecked.
        holder.extendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manage.setExtendRental(isChecked);
                listener.onExtendChanged(position, manage);
            }
        });

        return convertView;
    }

    private class ManageViewHolder {
        ImageView icon;
        TextView codeText;
        TextView rentText;
        TextView deadlineText;
        CheckBox extendCheckBox;
    }

    /**
     * Receives the row position and the Manage item whose extend flag has just been updated.
     */
    public interface OnExtendChangedListener {
        void onExtendChanged(int position, Manage manage);
    }
}
