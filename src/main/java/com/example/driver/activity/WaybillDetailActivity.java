/*
 * Loads one goods order by id from the server as soon as the screen opens and fills eleven text
 * rows from it. The id and the screen type come from a Bundle held by the application, not from
 * the Intent. Each request goes through a YZResponseCallBack whose onLoading opens a progress
 * dialog and whose reply closes it, then either updates the view or toasts the server's msg.
 * Accept and refuse share ActionCallBack, which closes the screen on success.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.WaybillAPI;
import com.example.driver.model.entity.WaybillDetailEntity;

import org.json.JSONException;
import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.utils.TimeUtil;

/**
 * 订单详情. Opened from a goods list with Type 1, it also offers to accept (接单) or refuse (拒绝)
 * the order; opened from the waybill tabs it only shows it.
 */
public class WaybillDetailActivity extends ImmersiveActivity implements View.OnClickListener {

	private YZApplication mainApplication;
	private WaybillAPI mWaybillAPI;
	private String mGoodsOrderId;
	/**
	 * Any value other than 1 hides the buttons, including the 0 left when no Bundle was set.
	 */
	private int mType;// 1 货源列表进来的, 可接单/拒绝

	private TextView order_num_tv, order_status_tv, route_tv, loading_time_tv, goods_tv,
			weight_volume_tv, car_tv, money_tv, shipper_tv, consignee_tv, intro_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_detail);
		mainApplication = (YZApplication) getApplication();
		mWaybillAPI = new WaybillAPI(mainApplication);
		// Without a Bundle the order id stays null, and the request is sent with it.
		Bundle bundle = mainApplication.getBundle();
		if (bundle != null) {
			mGoodsOrderId = bundle.getString("GoodsOrderId");
			mType = bundle.getInt("Type");
		}
		// initView must run first, because updateUi writes to the text views it looks up.
		initView();
		getDetail();
	}

	private void initView() {
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title)).setText("订单详情");
		// INVISIBLE hides the button but keeps its space in the layout.
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);

		order_num_tv = (TextView) findViewById(R.id.order_num_tv);
		order_status_tv = (TextView) findViewById(R.id.order_status_tv);
		route_tv = (TextView) findViewById(R.id.route_tv);
		loading_time_tv = (TextView) findViewById(R.id.loading_time_tv);
		goods_tv = (TextView) findViewById(R.id.goods_tv);
		weight_volume_tv = (TextView) findViewById(R.id.weight_volume_tv);
		car_tv = (TextView) findViewById(R.id.car_tv);
		money_tv = (TextView) findViewById(R.id.money_tv);
		shipper_tv = (TextView) findViewById(R.id.shipper_tv);
		consignee_tv = (TextView) findViewById(R.id.consignee_tv);
		intro_tv = (TextView) findViewById(R.id.intro_tv);

		Button acceptBtn = (Button) findViewById(R.id.acceptBtn);
		Button refuseBtn = (Button) findViewById(R.id.refuseBtn);
		if (mType == 1) {
			findViewById(R.id.button_ll).setVisibility(View.VISIBLE);
			// The listeners are set only in this branch, so the hidden buttons never react.
			acceptBtn.setOnClickListener(this);
			refuseBtn.setOnClickListener(this);
		} else {
			findViewById(R.id.button_ll).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.acceptBtn:
			mWaybillAPI.acceptGoodsOrder(mGoodsOrderId, new ActionCallBack("接单中...", "接单成功"));
			break;
		case R.id.refuseBtn:
			mWaybillAPI.refuseGoodsOrder(mGoodsOrderId, new ActionCallBack("提交中...", "已拒绝"));
			break;
		}
	}

	private void getDetail() {
		mWaybillAPI.getDriverGoodsOrderInfoById(mGoodsOrderId, new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				closeProgressDialog();
				try {
					// A code of 0 means success; a missing code counts as failure.
					if (response.has("code") && response.getInt("code") == 0) {
						// A success with null or no data leaves the rows as laid out.
						if (response.has("data") && !response.isNull("data")) {
							updateUi(WaybillAPI.parseWaybillDetailEntity(response.getJSONObject("data").toString()));
						}
					} else {
						// A missing msg throws JSONException, which is only printed, so no toast
						// appears.
						AlertUtil.showToast(WaybillDetailActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures toast Volley's message; no retry is made.
				super.onErrorResponse(error);
				closeProgressDialog();
				AlertUtil.showToast(WaybillDetailActivity.this, error.getMessage());
			}

			@Override
			public void onLoading() {
				super.onLoading();
				showProgressDialog("", "加载中...");
			}
		});
	}

	private void updateUi(WaybillDetailEntity entity) {
		if (entity == null) {
			return;
		}
		// Fields appear in layout order. The loading time is multiplied by 1000L so that the
		// product is a long: 1,700,000,000 seconds times 1000 would overflow an int.
		order_num_tv.setText("运单号:" + entity.getGoodsOrderNum());
		order_status_tv.setText("状态:" + statusText(entity.getOrderStatus()));
		route_tv.setText(entity.getStaAddressInfo() + " → " + entity.getEndAddressInfo());
		// loadingTime is in seconds.
		loading_time_tv.setText("装货时间:" + TimeUtil.getTime2String(entity.getLoadingTime() * 1000L, "yyyy-MM-dd")
				+ "   " + nonNull(entity.getLoadingTimeInterval()));
		goods_tv.setText("货物:" + nonNull(entity.getGoodsType()));
		weight_volume_tv.setText("重量/体积:" + entity.getGoodWeight() + "吨/" + nonNull(entity.getGoodsVolume()));
		car_tv.setText("车长/车型:" + nonNull(entity.getCarLength()) + "米/" + nonNull(entity.getCarType()));
		money_tv.setText("运费:" + StringUtil.formatMoney(entity.getMoney()) + "元   保证金:"
				+ StringUtil.formatMoney(entity.getEnsureMoney()) + "元");
		shipper_tv.setText("货主:" + nonNull(entity.getName()) + "  " + nonNull(entity.getPhone()));
		consignee_tv.setText("收货人:" + nonNull(entity.getConsignee()) + "  " + nonNull(entity.getConsigneePhone()));
		intro_tv.setText("备注:" + nonNull(entity.getIntro()));
	}

	/**
	 * String concatenation would write "null" for a missing field; this writes nothing instead.
	 */
	private static String nonNull(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Words for each status, mostly the waybill list's own; an unknown status shows as it is.
	 */
	private static String statusText(String orderStatus) {
		// Checked first because a switch on a null String throws NullPointerException.
		if (orderStatus == null) {
			return "";
		}
		switch (orderStatus) {
		case "PENDING_ORDER":
			return "待接单";
		case "PENDING_SHIPMENT":
			return "已接单,待装货";
		case "HAVE_IN_HAND":
			return "已装货,待货主确认装货";
		case "ALREADY_HAVE":
			return "货主确认装货";
		case "ALREADY_DELIVERY":
			return "等待货主确认收货";
		case "PENDING_EVALUATION":
			return "待评价";
		case "COMPLETED":
			return "货主已评价";
		default:
			return orderStatus;
		}
	}

	/**
	 * Reply of 接单 and 拒绝: on success it toasts doneText and closes the screen, otherwise it
	 * toasts the server's msg.
	 */
	private class ActionCallBack extends YZApplication.YZResponseCallBack {
		/**
		 * Each click creates a new callback, so the loading and done texts belong to that one
		 * request.
		 */
		private final String mLoadingText;
		private final String mDoneText;

		ActionCallBack(String loadingText, String doneText) {
			mLoadingText = loadingText;
			mDoneText = doneText;
		}

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			closeProgressDialog();
			try {
				if (response.has("code") && response.getInt("code") == 0) {
					AlertUtil.showToast(WaybillDetailActivity.this, mDoneText);
					// The screen closes only on success; after a failure it stays open with the
					// buttons still active.
					finish();
				} else {
					AlertUtil.showToast(WaybillDetailActivity.this, response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			closeProgressDialog();
			AlertUtil.showToast(WaybillDetailActivity.this, error.getMessage());
		}

		@Override
		public void onLoading() {
			// Shows this request's own loading text, given when the callback was created.
			super.onLoading();
			showProgressDialog("", mLoadingText);
		}
	}
}
