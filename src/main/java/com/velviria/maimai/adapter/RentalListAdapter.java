/*
 * Shows a user's bike or battery rentals, each row with the code, start and end times, a rental
 * status and an unbind action. getView recycles rows through a ViewHolder and fills them from the
 * RentalModel at that position. It labels the code as a bike or battery number according to
 * isBike. Unbind clicks go to the OnUnbindListener given through setListener, which must be set
 * before any row is clicked.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.model.RentalModel;
import com.velviria.maimai.util.DateUtil;

import java.util.Date;
import java.util.List;

public class RentalListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RentalModel> rentals;
    private OnUnbindListener listener;

    public RentalListAdapter(Context context, List<RentalModel> data) {
        inflater = LayoutInflater.from(context);
        rentals = data;
        this.context = context;
    }

    public void setListener(OnUnbindListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return rentals.size();
    }

    @Override
    public Object getItem(int position) {
        return rentals.get(position);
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
            convertView = inflater.inflate(R.layout.item_rental_list, null);
            holder.codeView = convertView.findViewById(R.id.item_bike_serial_tv);
            holder.startlineView = convertView.findViewById(R.id.item_rental_startline_tv);
            holder.deadlineView = convertView.findViewById(R.id.item_rental_deadline_tv);
            holder.statusView = convertView.findViewById(R.id.item_rental_status_tv);
            holder.typeView = convertView.findViewById(R.id.item_rental_serial_type_tv);
            holder.unbindView = convertView.findViewById(R.id.item_rental_unbind_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RentalModel rental = rentals.get(position);
        holder.codeView.setText(rental.getCode());
        holder.startlineView.setText(rental.getStartline());
        holder.deadlineView.setText(rental.getDeadline());
        // The current time is formatted with the same minute-level pattern so that
        // DateUtil.isAfter can compare it as a string against the deadline.
        String compare = DateUtil.formatDate(new Date(), DateUtil.DatePattern.YYYY_MM_DD_HH_MM);
        // When DateUtil.isAfter places the deadline after the current minute, the row shows the
        // green normal status; any other result shows the red overdue status.
        if (DateUtil.isAfter(rental.getDeadline(), compare)) {
            holder.statusView.setText("正常租借中");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.limegreen));
        } else {
            holder.statusView.setText("已逾期");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.red));
        }
        if (rental.isBike()) {
            holder.typeView.setText("车辆编号");
        } else {
            holder.typeView.setText("电池编号");
        }

        // A new click listener is set on every bind, so a recycled row unbinds the rental it now
        // shows, not the one it was first built for.
        holder.unbindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUnbind(rental.getCode(), rental.getUser_id(), rental.isBike());
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView codeView;
        TextView startlineView;
        TextView deadlineView;
        TextView statusView;
        TextView typeView;
        TextView unbindView;
    }

    public interface OnUnbindListener {

        /**
         * Receives the rental's code, its user id and whether it is a bike, all read from the
         * row's RentalModel.
         */
        void onUnbind(String code, int id, boolean isBike);
    }
}
