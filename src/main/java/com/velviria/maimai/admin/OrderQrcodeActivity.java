/*
 * Shows the payment QR code for a unified order passed in as the serializable "order" extra, as
 * FillRepairActivity sends it. The order number is printed in brackets and also encoded into a 250
 * by 250 bitmap, and the amount is shown after a yuan sign. The detail link opens
 * PartnerOrderDetailActivity with that order number as order_id and closes this screen.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.model.UnifiedOrder;
import com.velviria.maimai.util.QrCodeUtil;

public class OrderQrcodeActivity extends PureActivity {
    private ImageView backIv;
    private ImageView qrcodeIv;
    private TextView totalAmountTv;
    private TextView serialTv;
    private TextView detailTv;
    private TextView descriptionTv;

    private UnifiedOrder order;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_qrcode;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        qrcodeIv = (ImageView) findView(R.id.order_qrcode_iv);
        totalAmountTv = (TextView) findView(R.id.order_total_amount_tv);
        serialTv = (TextView) findView(R.id.order_qrcode_serial_tv);
        detailTv = (TextView) findView(R.id.order_detail_tv);
        descriptionTv = (TextView) findView(R.id.order_description_tv);
    }

    @Override
    public void initData() {
        // The extra must be present, because the lines below dereference order right away.
        order = (UnifiedOrder) getIntent().getSerializableExtra("order");
        totalAmountTv.setText("¥" + order.getAmount());
        serialTv.setText("【" + order.getUnified_order_no() + "】");
        descriptionTv.setText(order.getDescription());
        // The QR content is only the order number, not the amount or description.
        Bitmap qrBitmap = QrCodeUtil.createQrCode(order.getUnified_order_no(), 250, 250);
        qrcodeIv.setImageBitmap(qrBitmap);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderQrcodeActivity.this, PartnerOrderDetailActivity.class);
                intent.putExtra("order_id", order.getUnified_order_no());
                startActivity(intent);
                finish();
            }
        });
    }
}
