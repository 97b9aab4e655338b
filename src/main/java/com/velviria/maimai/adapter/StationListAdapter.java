/*
 * Lists rental stations with each station's name, address, remaining bikes and batteries, and a
 * location marker that highlights the selected station. Each row also has a phone button for the
 * station's agent. getView recycles rows through a ViewHolder and recomputes stock from each
 * StationModel on every bind. setSelectedIndex refreshes the list itself, while setStations only
 * swaps the list and needs notifyDataSetChanged from the owner. Row 0 is selected until set
 * otherwise.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.base.util.StringUtils;
import com.king.base.util.SystemUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.model.StaffModel;
import com.velviria.maimai.model.StationModel;

import java.util.List;

public class StationListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<StationModel> stations;
    private int selectedIndex = 0;
    private Context context;

    public StationListAdapter(Context context, List<StationModel> data) {
        inflater = LayoutInflater.from(context);
        stations = data;
        this.context = context;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setStations(List<StationModel> stations) {
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_station_list, null);
            holder.checkIcon = convertView.findViewById(R.id.item_station_check_iv);
            holder.nameView = convertView.findViewById(R.id.item_station_name_tv);
            holder.addressView = convertView.findViewById(R.id.item_station_address_tv);
            holder.phoneIcon = convertView.findViewById(R.id.item_station_phone_iv);
            holder.countView = convertView.findViewById(R.id.item_station_count_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StationModel model = stations.get(position);
        // Remaining stock is the total minus the rented count; for example, 10 bikes with 3 rented
        // shows 7. Batteries are counted the same way.
        int bikeCount = model.getBike_total() - model.getBike_rented();
        int batteryCount = model.getBattery_total() - model.getBattery_rented();
        holder.nameView.setText(model.getDescription());
        holder.addressView.setText(model.getAddress());
        holder.countView.setText("剩余" + bikeCount + "台车，" + batteryCount + "块电池");
        // The count text turns gray only when both bikes and batteries are at 0, and is black
        // otherwise.
        if (batteryCount == 0 && bikeCount == 0) {
            holder.countView.setTextColor(context.getResources().getColor(R.color.colorGray));
        } else {
            holder.countView.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }

        // Only the row at selectedIndex gets the colored location icon. An index outside the list
        // leaves every row gray.
        if (position == selectedIndex) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_current_location));
        } else {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_current_location_gray));
        }
        final StaffModel agent = model.getAgent();
        // The phone icon is shown only when StringUtils.isNotBlank accepts the agent. Otherwise it
        // is INVISIBLE rather than GONE, so it still takes up its space in the row.
        if (StringUtils.isNotBlank(agent)) {
            holder.phoneIcon.setVisibility(View.VISIBLE);
        } else {
            holder.phoneIcon.setVisibility(View.INVISIBLE);
        }
        //拨打站点联系人电话
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is repeated inside the click, so a call is placed only for an agent
                // that passes it. The agent used is the one captured for this bind, since the
                // listener is replaced each time.
                if (StringUtils.isNotBlank(agent)) {
                    SystemUtils.call(context, agent.getPhone());
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView checkIcon;
        TextView nameView;
        TextView addressView;
        ImageView phoneIcon;
        TextView countView;
    }
}
