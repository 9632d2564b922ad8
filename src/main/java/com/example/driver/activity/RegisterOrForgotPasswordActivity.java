/*
 * Verifies a phone number by SMS code as the first step of either driver sign-up or password
 * reset, with mType, read from the application's shared bundle, choosing which. The code button
 * asks the server to send a code, with a purpose string that differs by mode, and on success
 * starts a 60-second countdown that relabels and disables that button until it ends. The next
 * button stays grey and unclickable until both fields hold text; pressing it hides the keyboard,
 * checks the inputs locally and sends them to the mode's check call. A passed check opens
 * SetPasswordActivity with the phone and mode and closes this screen.
 */
package com.example.driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.UserAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.StringUtil;

/**
 * 
 * 注册界面 或者忘记密码界面
 *
 */
public class RegisterOrForgotPasswordActivity extends ImmersiveActivity implements View.OnClickListener{

	private YZApplication mainApplication;
	private UserAPI mUserAPI;
	private Button registerBtn;					//第一步
	private EditText mobileNumber;				//手机号
	private EditText inputVerification;			//验证码
	private Button sendVerification;			//发送验证码
	
	/**
	 * Stays 0 (register) when the application bundle is null, and also when the bundle lacks
	 * "TYPE", since Bundle.getInt returns 0 for a missing key; every nonzero value is handled as
	 * forgot password.
	 */
	private int mType; 							// 0 注册  1 忘记密码第一步
	
	/**
	 * Created once in onCreate and cancelled and cleared in onDestroy, so no tick touches the
	 * button after the screen is gone.
	 */
	private AuthCountDownTimer timeCount;		//获取验证码倒计时
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_or_forgot_password);
		mainApplication = YZApplication.getInstance();
		// The mode comes from the bundle held by the application object, not from the Intent that
		// started this activity.
		Bundle bundle = mainApplication.getBundle();
		if (bundle != null) {
			mType = bundle.getInt("TYPE");
		}
		mUserAPI = new UserAPI(mainApplication);
		// Runs 60000 ms and ticks each 1000 ms; it is started only after the server reports that
		// the code was sent.
		timeCount = new AuthCountDownTimer(60000, 1000);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
		TextView top_titleTv = (TextView) findViewById(R.id.top_title);
		// Same mode test as everywhere else: 0 shows the new user registration title, any other
		// value the forgot password one.
		if (mType == 0) {
			top_titleTv.setText("新用户注册");
		} else {
			top_titleTv.setText("忘记密码");
		}
		registerBtn = (Button) findViewById(R.id.saveBtn);
		sendVerification = (Button) findViewById(R.id.getcode_btn);
		mobileNumber = (EditText) findViewById(R.id.phone_et);
		inputVerification = (EditText) findViewById(R.id.verifycode_et);
		
		registerBtn.setOnClickListener(this);
		sendVerification.setOnClickListener(this);
		// Must run after the views are found, because the watchers read registerBtn, mobileNumber
		// and inputVerification, and after setOnClickListener, which makes the button clickable.
		setButtonState();
	}
	
	/**
	 * 注册 下一步
	 */
	private void register() {
		final String smsCode = inputVerification.getText().toString().trim();
		final String tel = mobileNumber.getText().toString().trim();
		// Local checks return with a toast before any request: first a blank or malformed phone
		// number, then a blank code; both values are trimmed first.
		if (TextUtils.isEmpty(tel) || !StringUtil.isMobileNo(tel)) {
			AlertUtil.showToast(this, "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(smsCode)) {
			AlertUtil.showToast(this, "请输入验证码");
			return;
		}
		// Moves on only when the reply has code 0 and data.check is true, passing "Phone" and
		// "Type" 0 to SetPasswordActivity; code 0 with check false shows a failure toast, and any
		// other code shows the server's msg.
		mUserAPI.registerSetPhone(tel, smsCode, new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// Closed before parsing, so the dialog goes away whatever the reply body holds,
				// even if parsing then throws and is only printed.
				closeProgressDialog();
				try {
					if (response.has("code") && response.getInt("code") == 0) {
						boolean check = response.getJSONObject("data").getBoolean("check");
						if (check) {
							Bundle bundle = new Bundle();
							bundle.putString("Phone", tel);
							bundle.putInt("Type", 0);
							mainApplication.redirectAndPrameter(SetPasswordActivity.class, bundle);
							finish();
						} else {
							AlertUtil.showToast(RegisterOrForgotPasswordActivity.this, "验证失败！");
						}
					} else {
						AlertUtil.showToast(RegisterOrForgotPasswordActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				closeProgressDialog();
			}

			@Override
			public void onLoading() {
				super.onLoading();
				// The dialog opened here is closed by either the reply or the error callback.
				showProgressDialog("", "验证手机中...");
			}
		});
	}
	
	
	/**
	 * 忘记密码第一步
	 */
	private void userForgetPwdFirst() {
		final String smsCode = inputVerification.getText().toString().trim();
		final String tel = mobileNumber.getText().toString().trim();
		if (TextUtils.isEmpty(tel) || !StringUtil.isMobileNo(tel)) {
			AlertUtil.showToast(this, "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(smsCode)) {
			AlertUtil.showToast(this, "请输入验证码");
			return;
		}
		// Same checks and reply handling as register, but the phone goes to the password-reset
		// check and "Type" 1 is passed on with it.
		mUserAPI.userForgetPwdFirst(tel, smsCode, new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				closeProgressDialog();
				try {
					if (response.has("code") && response.getInt("code") == 0) {
						boolean check = response.getJSONObject("data").getBoolean("check");
						if (check) {
							Bundle bundle = new Bundle();
							bundle.putInt("Type", 1);
							bundle.putString("Phone", tel);
							mainApplication.redirectAndPrameter(SetPasswordActivity.class, bundle);
							finish();
						} else {
							AlertUtil.showToast(RegisterOrForgotPasswordActivity.this, "验证失败！");
						}
					} else {
						AlertUtil.showToast(RegisterOrForgotPasswordActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				closeProgressDialog();
			}

			@Override
			public void onLoading() {
				super.onLoading();
				showProgressDialog("", "验证手机中...");
			}
		});
	}
	
	/**
	 * 验证手机号码并获取验证码
	 */
	private void verifyCode() {
		String telPhone = mobileNumber.getText().toString().trim();
		if (TextUtils.isEmpty(telPhone) || !StringUtil.isMobileNo(telPhone)) {
			AlertUtil.showToast(this, "请输入正确的手机号");
			return;
		}
		// The SMS purpose string sent to the server is picked by mode: 0 gives the registration
		// value, any other the password-reset value.
		String type = null;
		if (mType == 0) {
			type = "DRIVER_REG";
		} else {
			type = "DREVER_FORGOT_PWD";
		}
		mUserAPI.validateSms(telPhone, type, new YZApplication.YZResponseCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				closeProgressDialog();
				try {
					if (response.has("code") && response.getInt("code") == 0) {
						// The countdown starts only on code 0; its onTick is what disables the
						// button.
						timeCount.start();
						AlertUtil.showToast(RegisterOrForgotPasswordActivity.this, "验证码已发送到你的手机");
					} else {
						// On a nonzero code, and on a network error below, the button is put back
						// in its normal enabled, blue, request-code state so the user can try
						// again.
						sendVerification.setEnabled(true);
						sendVerification.setTextColor(getResources().getColor(R.color.color_00a3ff));
						sendVerification.setText("获取验证码");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				closeProgressDialog();
				sendVerification.setEnabled(true);
				sendVerification.setTextColor(getResources().getColor(R.color.color_00a3ff));
				sendVerification.setText("获取验证码");
			}

			@Override
			public void onLoading() {
				super.onLoading();
				showProgressDialog("", "正在发送...");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.saveBtn:
			// A tap that arrives while the activity is finishing starts no request.
			if (!isFinishing()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    // The decor view's window token hides the soft keyboard whichever field has
                    // focus.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
				if (mType == 0) {
					register();
				} else {
					userForgetPwdFirst();
				}
			}
			break;
		case R.id.getcode_btn:
			verifyCode();
			break;

		default:
			break;
		}
		
	}

	
	/**
	 * 改变第一步输入内容
	 * 当手机号码和验证码都有内容的时候，"下一步" 按钮为可点击状态
	 */
	private void setButtonState() {
		// Starts grey and unclickable; from then on only the two watchers below change it.
		registerBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
		registerBtn.setClickable(false);
		mobileNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Both watchers run the same test on the untrimmed text, so whichever field
				// changes last decides: with a phone typed and the code empty the button is grey,
				// and typing one code character makes it clickable and blue.
				if (!(StringUtil.isEmpty(mobileNumber.getText().toString()) || StringUtil.isEmpty(inputVerification.getText().toString())) ) {
					registerBtn.setClickable(true);
					registerBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				} else {
					registerBtn.setClickable(false);
					registerBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				}
			}
		});
		
		inputVerification.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!(StringUtil.isEmpty(mobileNumber.getText().toString()) || StringUtil.isEmpty(inputVerification.getText().toString())) ) {
					registerBtn.setClickable(true);
					registerBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				} else {
					registerBtn.setClickable(false);
					registerBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				}
			}
		});
	}
	
	
	/** 验证码获取倒计时 */
	private class AuthCountDownTimer extends CountDownTimer {

		public AuthCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Runs once the 60 s are up, restoring the label, colour and enabled state that onTick
		 * replaced.
		 */
		public void onFinish() {
			sendVerification.setEnabled(true);
			sendVerification.setTextColor(getResources().getColor(R.color.color_00a3ff));
			sendVerification.setText("获取验证码");
		}

		public void onTick(long millisUntilFinished) {
			sendVerification.setTextColor(getResources().getColor(R.color.color_999999));
			// Worked example: with 59000 ms left, 59000 / 1000 = 59 and "%3d" pads it to " 59";
			// integer division rounds down, so 59999 ms also shows 59.
			sendVerification.setText("重新获取(" + String.format("%3d", millisUntilFinished / 1000) + "秒)");
			sendVerification.setEnabled(false);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check keeps a second onDestroy call from failing, and clearing the field drops
		// the timer's reference to this activity.
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
	}
}
