/*
 * Lists repair requests for a partner. Each row shows the subject, address, creation time, a
 * service type with an icon, and action buttons chosen by the service status. Each bind first
 * hides all five action buttons, then the status branch shows only the ones for that stage. Each
 * button passes the repair's id, phone or whole model to the OnRepairActionListener, and taps are
 * dropped while no listener is set. mode is stored and exposed through setMode and getMode, but
 * nothing in the rendering reads it.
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

public class RepairAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<RepairModel> items;
    private Context context;
    private OnRepairActionListener listener;
    /**
     * Held only for callers through getMode. getView never branches on it.
     */
    private int mode = 0;
    /**
     * One field shared by all rows. It is reassigned before use on every bind, so it only ever
     * holds the icon of the row bound last.
     */
    private Drawable typeIcon = null;

    public RepairAdapter(Context context, List<RepairModel> items, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.mode = mode;
    }

    public void setListener(OnRepairActionListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public int getMode() {
        return this.mode;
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
        // A new row has its ten lookups cached in a holder. A recycled row gets that holder back
        // from its tag.
        RepairViewHolder holder = null;
        if (convertView == null) {
            holder = new RepairViewHolder();
            convertView = inflater.inflate(R.layout.item_partner_repair_list, null);

            holder.statusText = (TextView) convertView.findViewById(R.id.item_repair_status_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_repair_title_tv);
            holder.addressText = (TextView) convertView.findViewById(R.id.item_repair_address_tv);
            holder.evaluateButton = (TextView) convertView.findViewById(R.id.item_repair_evaluate_tv);
            holder.rejectButton = (TextView) convertView.findViewById(R.id.item_reject_repair_tv);
            holder.acceptButton = (TextView) convertView.findViewById(R.id.item_accept_repair_tv);
            holder.contactButton = (TextView) convertView.findViewById(R.id.item_contact_user_tv);
            holder.receiptButton = (TextView) convertView.findViewById(R.id.item_receipt_repair_tv);
            holder.typeText = (TextView) convertView.findViewById(R.id.item_repair_type_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_repair_time_tv);

            convertView.setTag(holder);
        } else {
            holder = (RepairViewHolder) convertView.getTag();
        }

        // Final so every click listener below captures the repair shown in this row.
        final RepairModel repair = items.get(position);

        holder.titleText.setText(repair.getSubject());

        holder.addressText.setText(repair.getFormatted_address());
        holder.timeText.setText(repair.getCreated());

        // Type 1 gets the immediate-rescue label and icon, and type 2 the appointment-repair ones.
        // Any other value shows an unknown label with the urgent icon, so typeIcon is always set
        // before setBounds.
        if (repair.getService_type() == 1) {
            holder.typeText.setText("立即救援");
            typeIcon = context.getResources().getDrawable(R.mipmap.icon_urgent_repair);
        } else if (repair.getService_type() == 2) {
            holder.typeText.setText("预约维修");
            typeIcon = context.getResources().getDrawable(R.mipmap.icon_reserve_repair);
        } else {
            holder.typeText.setText("未知");
            typeIcon = context.getResources().getDrawable(R.mipmap.icon_urgent_repair);
        }
        // setCompoundDrawables draws nothing without bounds, so they are set from the drawable's
        // minimum size. For example, a minimum size of 48 by 48 gives a rect from (0,0) to
        // (48,48).
        typeIcon.setBounds(0, 0, typeIcon.getMinimumWidth(), typeIcon.getMinimumHeight());
        holder.typeText.setCompoundDrawables(typeIcon, null, null, null);


        // This reset must come before the status branches. Without it, a recycled row would keep
        // buttons shown for its previous repair. Statuses 4 and 5 rely on it to leave all five
        // buttons hidden.
        hideActionButtons(holder);

        int service_status = repair.getService_status();
        // Waiting for acceptance: only reject and accept are shown.
        if (service_status == 1) {
            holder.statusText.setText("等待受理");
            holder.rejectButton.setVisibility(View.VISIBLE);
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorOrange));
        } else if (service_status == 2) {
            holder.statusText.setText("待维修");
            holder.contactButton.setVisibility(View.VISIBLE);
            holder.receiptButton.setVisibility(View.VISIBLE);
            // A service_order_id of 0 gives the go-to-collect label, and any other value the
            // payment-order label. Either way the click sends the whole model to onReceiptRepair,
            // so the listener can tell the two cases apart from that field.
            if (repair.getService_order_id() == 0) {
                holder.receiptButton.setText("去收款");
            } else {
                holder.receiptButton.setText("收款订单");
            }
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorBlue));
        } else if (service_status == 3) {
            holder.statusText.setText("已维修");
            holder.evaluateButton.setVisibility(View.VISIBLE);
            // Both star counts at zero mean no evaluation, so the button is disabled. Any nonzero
            // count enables it. For example, attitude 0 and speed 3 gives the view-evaluation
            // label, enabled.
            if (repair.getAttitude_stars() == 0 && repair.getSpeed_stars() == 0) {
                holder.evaluateButton.setText("暂未评价");
                holder.evaluateButton.setEnabled(false);
            } else {
                holder.evaluateButton.setText("查看评价");
                holder.evaluateButton.setEnabled(true);
            }
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorBlack));
        } else if (service_status == 4) {
            holder.statusText.setText("已拒绝");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.orangered));
        } else if (service_status == 5) {
            holder.statusText.setText("已取消");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorGray));
        }

        // All five listeners are rebound on every bind so a tap acts on the current row's repair.
        // A hidden button receives no taps, so only the buttons for the current status can fire.
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRejectRepair(repair.getId());
                }
            }
        });
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAcceptRepair(repair.getId());
                }
            }
        });
        holder.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the requester's phone string as stored on the model.
                    listener.onContactUser(repair.getPhone());
                }
            }
        });
        holder.evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEvaluateRepair(repair.getId());
                }
            }
        });
        holder.receiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReceiptRepair(repair);
                }
            }
        });

        return convertView;
    }

    /**
     * Sets all five action buttons to GONE. getView calls it before applying the status, so each
     * status starts from a row with no action buttons.
     */
    public void hideActionButtons(RepairViewHolder holder) {
        holder.evaluateButton.setVisibility(View.GONE);
        holder.acceptButton.setVisibility(View.GONE);
        holder.contactButton.setVisibility(View.GONE);
        holder.rejectButton.setVisibility(View.GONE);
        holder.receiptButton.setVisibility(View.GONE);
    }

    private class RepairViewHolder {
        TextView statusText;
        TextView titleText;
        TextView addressText;
        TextView evaluateButton;
        TextView rejectButton;
        TextView acceptButton;
        TextView contactButton;
        TextView receiptButton;
        TextView typeText;
        TextView timeText;
    }

    /**
     * Reject, accept and evaluate take only the repair id. Contact takes the phone number, and
     * receipt takes the whole model.
     */
    public interface OnRepairActionListener {
        void onRejectRepair(int id);
        void onAcceptRepair(int id);
        void onContactUser(String phone);
        void onEvaluateRepair(int id);
        void onReceiptRepair(RepairModel repairModel);
    }
}
