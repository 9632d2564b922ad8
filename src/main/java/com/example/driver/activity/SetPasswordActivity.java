/*
 * Lets the user choose a new password and sends it to one of three server calls, chosen by the
 * Type value in the bundle held by the application. onCreate reads the phone number and type,
 * creates the UserAPI and wires the views. The save button stays disabled until both fields hold
 * text. Pressing save validates the two entries and, if they match, posts the request. Each
 * callback shows a progress dialog while loading and closes it on any outcome, and the activity
 * finishes only when the server replies with code 0.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import org.oblavio.lib.widget.ClearEditText;

public class SetPasswordActivity extends ImmersiveActivity implements View.OnClickListener {
	private EditText mPasswordEt;
	private EditText mSurePasswordEt;
	private UserAPI mUserAPI;
	private YZApplication mainApplication;
	private Button mSaveBtn;
	private String mTel;
	/**
	 * Any value other than 0 or 1 selects the change-password branch in register, which sends no
	 * phone number.
	 */
	private int mType;// 0 注册进来的,1 找回密码进来的

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		mainApplication = (YZApplication) getApplication();
		// The bundle comes from the application object, not the Intent. When it is null, mTel
		// stays null and mType keeps its default 0, so register takes the registration branch.
		Bundle bundle = mainApplication.getBundle();
		if (bundle != null) {
			mTel = bundle.getString("Phone");
			mType = bundle.getInt("Type");
		}
		mUserAPI = new UserAPI(mainApplication);
		initView();
	}

	private void initView() {
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title)).setText("设置密码");
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);

		mPasswordEt = (ClearEditText) findViewById(R.id.password_et);
		mSurePasswordEt = (ClearEditText) findViewById(R.id.sure_password_et);

		mSaveBtn = (Button) findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(this);
		// Must run after both fields are bound, because each watcher reads both fields, and after
		// setOnClickListener, which makes the button clickable. The save button starts disabled.
		setButtonState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			// 提交资料
			register();
			break;
		case R.id.top_btn_left:
			this.finish();
			break;
		}
	}

	/**
	 * Checks run in order and each stops at its first toast: empty password, then empty
	 * confirmation, then mismatch. Both values are trimmed first, so "  " counts as empty even
	 * though the untrimmed button watchers enabled the button. Only when all three checks pass
	 * does mType pick the request: 0 sends phone and password, 1 sends phone plus both entries,
	 * and anything else sends both entries alone.
	 */
	private void register() {
		String mPas = mPasswordEt.getText().toString().trim();
		String mSurePas = mSurePasswordEt.getText().toString().trim();
		if (TextUtils.isEmpty(mPas)) {
			AlertUtil.showToast(this, "请输入密码");
		} else if (TextUtils.isEmpty(mSurePas)) {
			AlertUtil.showToast(this, "请输入确认密码");
		} else if (!mPas.equals(mSurePas)) {
			AlertUtil.showToast(this, "两次密码不一致");
		} else {

			if (mType == 0) {
				mUserAPI.registerSetPwd(mTel, mPas,
						new YZApplication.YZResponseCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								super.onResponse(response);
								closeProgressDialog();
								// A reply without "code", or with any code other than 0, keeps the
								// user here and shows the server's "msg". If "msg" is also absent,
								// getString throws and the catch only logs the exception.
								try {
									if (response.has("code")
											&& response.getInt("code") == 0) {
										finish();
									} else {
										AlertUtil.showToast(
												SetPasswordActivity.this,
												response.getString("msg"));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
								
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								// This override only closes the dialog and shows no message of its
								// own.
								super.onErrorResponse(error);								
								closeProgressDialog();
							}

							@Override
							public void onLoading() {
								super.onLoading();
								// The dialog opens when loading starts, and both onResponse and
								// onErrorResponse close it again.
								showProgressDialog("", "注册中...");
							}
						});
			} else if (mType == 1) {// 找回密码进来的
				// The reset call also receives the confirmation, which register has already
				// checked equals mPas.
				mUserAPI.userForgetPwdSecond(mTel, mPas, mSurePas,
						new YZApplication.YZResponseCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								super.onResponse(response);
								closeProgressDialog();
								try {
									if (response.has("code")&& response.getInt("code") == 0) 
									{
										finish();
									}else
									{
										AlertUtil.showToast(
												SetPasswordActivity.this,
												response.getString("msg"));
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
								showProgressDialog("", "修改密码中...");
							}

						});
			} else {// 个人中心修改密码
				// No phone number is passed on this path, so mTel plays no part here.
				mUserAPI.shipperUpdatePwd(mPas, mSurePas, new YZApplication.YZResponseCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						closeProgressDialog();
						try {
							if (response.has("code")
									&& response.getInt("code") == 0) {
								finish();
							} else {
								AlertUtil.showToast(
										SetPasswordActivity.this,
										response.getString("msg"));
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
						showProgressDialog("", "修改密码中...");
					}
					
				
				});
				 
			}
		}
	}
	/**
	 * The two watchers run the same test on untrimmed text, so typing in either field re-evaluates
	 * both fields. For example, password "a" with an empty confirmation keeps the button gray and
	 * unclickable. Typing "b" into the confirmation then turns it blue and clickable, even though
	 * the entries differ.
	 */
	private void setButtonState() {
		mSaveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
		mSaveBtn.setClickable(false);
		mPasswordEt.addTextChangedListener(new TextWatcher() {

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
				if (StringUtil.isEmpty(mPasswordEt.getText().toString())
						|| StringUtil.isEmpty(mSurePasswordEt.getText()
								.toString())) {
					mSaveBtn.setClickable(false);
					mSaveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				} else {
					mSaveBtn.setClickable(true);
					mSaveBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				}
			}

		});
		mSurePasswordEt.addTextChangedListener(new TextWatcher() {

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
				if (StringUtil.isEmpty(mPasswordEt.getText().toString())
						|| StringUtil.isEmpty(mSurePasswordEt.getText()
								.toString())) {
					mSaveBtn.setClickable(false);
					mSaveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				} else {
					mSaveBtn.setClickable(true);
					mSaveBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				}
			}

		});
	}

	/**
	 * Runs the same three checks and toasts as register, but sends nothing and returns no result.
	 */
	private void setPas() {
		String mPas = mPasswordEt.getText().toString().trim();
		String mSurePas = mSurePasswordEt.getText().toString().trim();
		if (TextUtils.isEmpty(mPas)) {
			AlertUtil.showToast(this, "请输入密码");
		} else if (TextUtils.isEmpty(mSurePas)) {
			AlertUtil.showToast(this, "请输入确认密码");
		} else if (!mPas.equals(mSurePas)) {
			AlertUtil.showToast(this, "两次密码不一致");
		}
	}
}
