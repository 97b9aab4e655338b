/*
 * Reads an order number typed by the user and opens OrderActivity with it as the "order_id" extra;
 * if the field is blank it shows a toast and stays open.
 */
package com.velviria.maimai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;

public class InputOrderActivity extends PureActivity{
	private ImageView backIcon;
	private EditText orderIdEdit;
	private Button confirmButton;

	@Override
	public int getLayoutId() {
		return R.layout.activity_input_order;
	}

	@Override
	public void initViews() {
		backIcon = (ImageView)findView(R.id.back_iv);
		orderIdEdit = (EditText)findView(R.id.enter_order_et);
		confirmButton = (Button)findView(R.id.activity_confirm_order_btn);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListeners() {
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderId = orderIdEdit.getText().toString();
				// The check uses the raw text as typed, and that same text is passed on.
				if (StringUtils.isBlank(orderId)) {
					showToast("请填写订单编号");
				}
				else {
					Intent intent = new Intent(InputOrderActivity.this,OrderActivity.class);
					intent.putExtra("order_id",orderId);
					startActivity(intent);
					// Finishing here means pressing back in OrderActivity skips this input screen.
					finish();
				}
			}
		});
	}
}
