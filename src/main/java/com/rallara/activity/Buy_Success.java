/*
 * Shows the outcome of a payment and its order number from the extras of the starting Intent.
 */
package com.rallara.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rallara.MyActivity;
import com.rallara.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付结果：type 0 支付成功，1 支付失败；ordernumber 订单号
 */
public class Buy_Success extends MyActivity {
	private TextView txtPayResult, txtOrderNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_success);
		initMyActivityTitle(getString(R.string.payresult), true);
		txtPayResult = (TextView) findViewById(R.id.txtpayresult);
		txtOrderNumber = (TextView) findViewById(R.id.txtordernumber);
		// A missing type extra defaults to 1, so the failure text is shown unless 0 is passed.
		int type = getIntent().getIntExtra("type", 1);
		String orderNumber = getIntent().getStringExtra("ordernumber");
		if (type == 0) {
			txtPayResult.setText(getString(R.string.paysuccess));
		} else {
			txtPayResult.setText(getString(R.string.payfail));
		}
		// A missing order number leaves only the label rather than the text null.
		txtOrderNumber.setText(getString(R.string.ordernumber_label)
				+ (orderNumber == null ? "" : orderNumber));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics session covers the time the screen
		// is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
