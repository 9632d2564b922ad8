/*
 * Withdrawal form that collects an amount, bank, name and account and submits them as one
 * withdrawal request. The wallet balance comes from the stored user info parsed through UserAPI.
 * It is shown once at start and caps the amount while the user types. The submit button is enabled
 * only while all four fields hold text, and a watcher on each field re-checks this. A reply with
 * code 0 closes the screen, and other replies leave the form as it is.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.view.CashierInputFilter;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.UserAPI;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.ClearEditText;

/**
 * 余额 提现
 */
public class WithdrawalsActivity extends ImmersiveActivity implements View.OnClickListener {
	/**
	 * Holds the amount most recently parsed by the amount field's watcher.
	 */
	private double num;
	private TextView price_tv;
	private Button sureBtn;
	private EditText price_et;
	private EditText bank_et;
	private EditText name_et;
	private EditText account_et;
	private TextView record_btn;
	private YZApplication mainApplication;
	private UserAPI mUserAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		mainApplication = (YZApplication) getApplication();
		mUserAPI = new UserAPI(mainApplication);
		initView();
	}

	private void initView() {
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.top_title)).setText("提现");
		sureBtn = (Button) findViewById(R.id.sureBtn);
		price_tv = (TextView) findViewById(R.id.price_tv);
		record_btn = (TextView) findViewById(R.id.record_btn);
		price_et = (ClearEditText) findViewById(R.id.price_et);
		bank_et = (ClearEditText) findViewById(R.id.bank_et);
		name_et = (ClearEditText) findViewById(R.id.name_et);
		account_et = (ClearEditText) findViewById(R.id.account_et);

		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		record_btn.setOnClickListener(this);
		InputFilter[] filters = { new CashierInputFilter() };
		price_et.setFilters(filters);
		// setButtonState must run after all four fields are bound, because each watcher's isInput
		// reads every field. updateUi then fills the balance label.
		setButtonState();
		updateUi();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sureBtn:
				Submit();
				break;
			case R.id.record_btn:// 跳转到提现记录
				// The withdrawal history opens as a web page, with the current user's id appended
				// as the userId query value.
				mainApplication.redirectWeb("提现记录", "http://h5.cargo-app.example/web_wap/h5/shipper/shipperWithdrawals?userId=" + UserAPI.getUserId(this));
				break;
			case R.id.top_btn_left:
				finish();
				break;
		}
	}

	private void setButtonState() {
		sureBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
		sureBtn.setClickable(false);
		price_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isInput()) {
					sureBtn.setClickable(false);
					sureBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				} else {
					sureBtn.setClickable(true);
					sureBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				}
				// After the enable check, the amount is capped at the balance. For example, with a
				// balance of 100, typing 150 replaces the text with formatMoney(100). setText
				// re-runs this watcher on the new text, so the capped value is checked again.
				if (price_et.getText().toString().trim().length() > 0) {
					num = Double.valueOf(price_et.getText().toString().trim());

					// The balance is re-read and re-parsed from the stored user info on every
					// edit, not taken from price_tv.
					if (num > UserAPI.parseUserInfoEntity(UserAPI.getUserInfo(WithdrawalsActivity.this)).getWalletBalance()) {
						price_et.setText(StringUtil.formatMoney(UserAPI.parseUserInfoEntity(UserAPI.getUserInfo(WithdrawalsActivity.this)).getWalletBalance()));
					}
				}

			}

		});
		bank_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isInput()) {
					sureBtn.setClickable(false);
					sureBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				} else {
					sureBtn.setClickable(true);
					sureBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				}
			}

		});
		name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isInput()) {
					sureBtn.setClickable(false);
					sureBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				} else {
					sureBtn.setClickable(true);
					sureBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				}
			}

		});
		account_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isInput()) {
					sureBtn.setClickable(false);
					sureBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				} else {
					sureBtn.setClickable(true);
					sureBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				}
			}

		});
	}

	/**
	 * Returns true only when all four fields are non-empty. The text is not trimmed here, so a
	 * field of spaces counts as filled, while Submit sends trimmed values.
	 */
	private boolean isInput() {
		return !StringUtil.isEmpty(price_et.getText().toString()) && !StringUtil.isEmpty(bank_et.getText().toString()) && !StringUtil.isEmpty(name_et.getText().toString()) && !StringUtil.isEmpty(account_et.getText().toString());
	}

	// 更新UI
	private void updateUi() {
		// This label is set only at start. A successful withdrawal finishes the screen rather than
		// refreshing it.
		price_tv.setText(StringUtil.formatMoney(UserAPI.parseUserInfoEntity(UserAPI.getUserInfo(this)).getWalletBalance()));
	}

	// 提交提现申请
	private void Submit() {
		// All four values are trimmed before sending, and the amount goes as text rather than as
		// the parsed num.
		mUserAPI.saveShipperWithdrawalsApply(price_et.getText().toString().trim(), bank_et.getText().toString().trim(), name_et.getText().toString().trim(), account_et.getText().toString().trim(), new YZApplication.YZResponseCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				closeProgressDialog();
				try {
					// Only code 0 finishes the screen. Any other code, or a missing one, leaves
					// the form open with no message from this override.
					if (response.has("code") && response.getInt("code") == 0) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoading() {
				super.onLoading();
				// Both onResponse and onErrorResponse close this dialog.
				showProgressDialog("", "修改数据中,请耐心等待...");
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
