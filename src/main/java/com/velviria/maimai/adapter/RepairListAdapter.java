/*
 * Lists repair requests, each row showing the subject, address, creation time, a service type with
 * its icon, a colored status and at most one action button. getView recycles rows through a
 * ViewHolder and first hides all actions. It then reveals the one that fits the status: cancel
 * while applying, pay while waiting for repair, evaluate once repaired. Button clicks go to the
 * optional OnRepairActionListener from setListener; with none set, clicks do nothing.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.model.RepairModel;

import java.util.List;

public class RepairListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Shared across rows and overwritten on every bind. It only carries the icon chosen in the
     * type branch on to setBounds and the TextView.
     */
    private Drawable statusIcon = null;
    private List<RepairModel> repairs;
    private OnRepairActionListener listener;
    private Context context;

    public RepairListAdapter(Context context, List<RepairModel> data) {
        inflater = LayoutInflater.from(context);
        repairs = data;
        this.context = context;
    }

    public void setListener(OnRepairActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return repairs.size();
    }

    @Override
    public Object getItem(int position) {
        return repairs.get(position);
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
            convertView = inflater.inflate(R.layout.item_repair_list, null);

            holder.typeView = convertView.findViewById(R.id.item_repair_type_tv);
            holder.statusView = convertView.findViewById(R.id.item_repair_status_tv);
            holder.timeView = convertView.findViewById(R.id.item_repair_time_tv);
            holder.titleView = convertView.findViewById(R.id.item_repair_title_tv);
            holder.addressView = convertView.findViewById(R.id.item_repair_address_tv);
            holder.evaluateView = convertView.findViewById(R.id.item_repair_evaluate_tv);
            holder.cancelView = convertView.findViewById(R.id.item_cancel_repair_tv);
            holder.payView = convertView.findViewById(R.id.item_pay_repairer_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RepairModel repair = repairs.get(position);
        holder.titleView.setText(repair.getSubject());
        holder.addressView.setText(repair.getFormatted_address());
        holder.timeView.setText(repair.getCreated());
        // Service type 1 is urgent rescue and 2 is a scheduled repair. Any other value is labelled
        // unknown but reuses the urgent icon.
        if (repair.getService_type() == 1) {
            holder.typeView.setText("立即救援");
            statusIcon = context.getResources().getDrawable(R.mipmap.icon_urgent_repair);
        } else if (repair.getService_type() == 2) {
            holder.typeView.setText("预约维修");
            statusIcon = context.getResources().getDrawable(R.mipmap.icon_reserve_repair);
        } else {
            holder.typeView.setText("未知");
            statusIcon = context.getResources().getDrawable(R.mipmap.icon_urgent_repair);
        }
        // setCompoundDrawables draws with the bounds the drawable already has, and a drawable
        // whose bounds were never set has zero size. The bounds are therefore set to the
        // drawable's minimum width and height first.
        statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
        holder.typeView.setCompoundDrawables(statusIcon, null, null, null);
        // Recycled rows keep the visibility their buttons had before, so all three are hidden
        // before the status branch shows the right one. Statuses 4 and 5 leave all three hidden.
        hideActions(holder);
        int status = repair.getService_status();
        if (status == 1) {
            holder.statusView.setText("申请中");
            holder.cancelView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.colorOrange));
        } else if (status == 2) {
            holder.statusView.setText("待维修");
            holder.payView.setVisibility(View.VISIBLE);
            // With a service order id of 0, the pay button stays visible but disabled with a
            // not-yet-paid label. Because a disabled view fires no click, onPay is never sent with
            // id 0.
            if (repair.getService_order_id() == 0) {
                holder.payView.setEnabled(false);
                holder.payView.setText("暂未付款");
            } else {
                holder.payView.setEnabled(true);
                holder.payView.setText("去付款");
            }
            holder.statusView.setTextColor(context.getResources().getColor(R.color.colorBlue));
        } else if (status == 3) {
            holder.statusView.setText("已维修");
            holder.evaluateView.setVisibility(View.VISIBLE);
            // Both star ratings at 0 counts as not yet rated, which gives the write-review label
            // and a black outline. Any nonzero rating switches to the view-review label and a gray
            // outline.
            if (repair.getAttitude_stars() == 0 && repair.getSpeed_stars() == 0) {
                holder.evaluateView.setText("我要评价");
                holder.evaluateView.setBackground(context.getResources().getDrawable(R.drawable.selector_btn_black_stroke));
            } else {
                holder.evaluateView.setText("查看评价");
                holder.evaluateView.setBackground(context.getResources().getDrawable(R.drawable.selector_btn_gray_stroke));
            }
            holder.statusView.setTextColor(context.getResources().getColor(R.color.colorBlack));
        } else if (status == 4) {
            holder.statusView.setText("已拒绝");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.orangered));
        } else if (status == 5) {
            holder.statusView.setText("已取消");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.colorGray));
        }
        // Listeners are replaced on every bind so a recycled row acts on the repair it currently
        // shows. They are set even on hidden buttons, which cannot be clicked while GONE.
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel(repair.getId());
                }
            }
        });

        holder.payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Pay passes the service order id, while cancel and evaluate pass the repair's
                    // own id.
                    listener.onPay(repair.getService_order_id());
                }
            }
        });

        holder.evaluateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEvaluate(repair.getId());
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView typeView;
        TextView statusView;
        TextView timeView;
        TextView titleView;
        TextView addressView;
        TextView evaluateView;
        TextView cancelView; //取消申请
        TextView payView; //付款
    }

    /**
     * Public, but it takes the private ViewHolder type, so in practice it is called only from this
     * adapter's getView with rows the adapter built.
     */
    public void hideActions(ViewHolder holder) {
        holder.evaluateView.setVisibility(View.GONE);
        holder.cancelView.setVisibility(View.GONE);
        holder.payView.setVisibility(View.GONE);
    }

    public interface OnRepairActionListener {
        void onCancel(int id);
        void onPay(int id);
        void onEvaluate(int id);
    }
}
