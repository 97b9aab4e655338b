/*
 * Lists a partner's unified orders. Each row shows the order number, creation time and
 * description, plus a status label and two action buttons. The order status sets the label text
 * and color, which buttons are visible or enabled, and the receipt button's text: 0 is awaiting
 * payment, 1 paid, 2 cancelled. Taps on cancel or receipt pass the row's whole UnifiedOrder to the
 * OnOrderActionListener, and taps made before setListener are ignored.
 */
package com.velviria.maimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.model.UnifiedOrder;

import java.util.List;

public class PartnerOrderAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<UnifiedOrder> items;
    private Context context;
    private OnOrderActionListener listener;

    public PartnerOrderAdapter(Context context, List<UnifiedOrder> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public void setListener(OnOrderActionListener listener) {
        this.listener = listener;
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
        // A new row has its lookups cached in a holder. A recycled row gets that holder back from
        // the tag.
        PartnerOrderViewHolder holder = null;
        if (convertView == null) {
            holder = new PartnerOrderViewHolder();
            convertView = inflater.inflate(R.layout.item_partner_order_list, null);

            holder.statusText = (TextView) convertView.findViewById(R.id.item_status_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_partner_order_title_tv);
            holder.durationText = (TextView) convertView.findViewById(R.id.item_partner_order_duration_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.item_partner_order_content_tv);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.item_cancel_order_tv);
            holder.receiptButton = (TextView) convertView.findViewById(R.id.item_receipt_order_tv);
            holder.cancelLabel = (TextView) convertView.findViewById(R.id.item_cancel_order_label);

            convertView.setTag(holder);
        } else {
            holder = (PartnerOrderViewHolder) convertView.getTag();
        }

        // Final so both click listeners below capture the order shown in this row.
        final UnifiedOrder unifiedOrder = items.get(position);

        holder.titleText.setText("订单编号【"+ unifiedOrder.getUnified_order_no()+"】");
        holder.durationText.setText("创建时间："+unifiedOrder.getCreated());
        holder.contentText.setText(unifiedOrder.getDescription());

        // Awaiting payment is the only status that shows the cancel button and its label, with
        // both buttons enabled. Every branch sets visibility, enabled state and text for each
        // control, so a recycled row keeps nothing from its previous order.
        if (unifiedOrder.getOrder_status() == 0) {
            holder.statusText.setText("待支付");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.orange));
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.receiptButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setEnabled(true);
            holder.receiptButton.setEnabled(true);
            holder.receiptButton.setText("扫码收款");
            holder.cancelLabel.setVisibility(View.VISIBLE);
        } else if (unifiedOrder.getOrder_status() == 1) {
            holder.statusText.setText("已支付");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorBlue));
            holder.cancelButton.setVisibility(View.GONE);
            holder.receiptButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setEnabled(false);
            holder.receiptButton.setEnabled(true);
            holder.receiptButton.setText("订单已支付");
            holder.cancelLabel.setVisibility(View.INVISIBLE);
        } else if (unifiedOrder.getOrder_status() == 2) {
            holder.statusText.setText("已取消");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorDark));
            holder.cancelButton.setVisibility(View.GONE);
            holder.receiptButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setEnabled(false);
            holder.receiptButton.setEnabled(false);
            holder.receiptButton.setText("扫码收款");
            holder.cancelLabel.setVisibility(View.INVISIBLE);
        }

        // Rebound on every bind so a tap reports the currently shown order. The null check drops
        // taps until setListener is called.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelOrder(unifiedOrder);
                }
            }
        });

        // In effect this fires only for statuses 0 and 1, because the cancelled branch disables
        // the receipt button.
        holder.receiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReceiptOrder(unifiedOrder);
                }
            }
        });

        return convertView;
    }

    private class PartnerOrderViewHolder {
        TextView statusText;
        TextView titleText;
        TextView durationText;
        TextView contentText;
        TextView cancelButton;
        TextView receiptButton;
        TextView cancelLabel;
    }

    /**
     * Both callbacks receive the whole order, so the handler can read any field, such as its
     * status or number.
     */
    public interface OnOrderActionListener {
        void onCancelOrder(UnifiedOrder unifiedOrder);
        void onReceiptOrder(UnifiedOrder unifiedOrder);
    }
}
