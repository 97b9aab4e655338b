/*
 * Feeds PoiItem search results into a list and marks one row as selected with a check icon.
 * getView recycles rows through a ViewHolder that binds the item at the given position. setItems
 * and setSelectedIndex only change state, so the list redraws only after the owner calls
 * notifyDataSetChanged. The adapter starts with an empty list and row 0 selected.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.velviria.maimai.R;

import java.util.ArrayList;
import java.util.List;

public class PoiResultAdapter extends BaseAdapter {
    private int selectedIndex = 0;
    private Context context;
    private List<PoiItem> items;

    public PoiResultAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setItems(List<PoiItem> items) {
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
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
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent with attachToRoot false applies the row root's layout
            // params while leaving the attaching to the list itself.
            convertView = inflater.inflate(R.layout.view_holder_result, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView checkIcon;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.text_title);
            subtitleView = (TextView) view.findViewById(R.id.text_title_sub);
            checkIcon = (ImageView) view.findViewById(R.id.image_check);
        }

        public void bind(int i) {
            // If items was replaced with a shorter list before the list refreshed, this check
            // skips filling the row, so the row keeps its earlier content.
            if (i < items.size()) {
                PoiItem item = items.get(i);
                titleView.setText(item.getTitle());
                subtitleView.setText(item.getCityName() + item.getAdName() + item.getSnippet());
                checkIcon.setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
                // The subtitle is hidden only for the first row when its POI id is "regeo". Every
                // other row shows city, area and snippet joined with no separator.
                subtitleView.setVisibility(i == 0 && item.getPoiId().equals("regeo") ? View.GONE : View.VISIBLE);
            }
        }
    }
}
