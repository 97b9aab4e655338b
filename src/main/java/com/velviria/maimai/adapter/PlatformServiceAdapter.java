/*
 * Binds a list of PlatformService entries into list rows, each showing an icon, a title line and a
 * content line. getView inflates a row only when the list offers no recycled view. It caches the
 * three child views in a ViewHolder stored as the row's tag, then fills them from the entry at
 * that position. The list is held by reference, so changes to it appear only after the owner calls
 * notifyDataSetChanged.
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
import com.velviria.maimai.model.PlatformService;

import java.util.List;

public class PlatformServiceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PlatformService> services;

    public PlatformServiceAdapter(Context context, List<PlatformService> data) {
        inflater = LayoutInflater.from(context);
        services = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not stay attached to an entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_platform_service, null);
            holder.iconView = convertView.findViewById(R.id.item_service_icon_iv);
            holder.titleView = convertView.findViewById(R.id.item_service_title_tv);
            holder.contentView = convertView.findViewById(R.id.item_service_content_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlatformService service = services.get(position);
        // The entry's id is used directly as a drawable resource id for the icon, and its time
        // value fills the title line.
        holder.iconView.setImageDrawable(context.getResources().getDrawable(service.getId()));
        holder.titleView.setText(service.getTime());
        holder.contentView.setText(service.getContent());

        return convertView;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView contentView;
    }
}
