/*
 * Runs the login screen, which switches between phone-plus-password and phone-plus-SMS-code
 * sign-in through mType. Every click goes through onClick. The login button calls appUserLogin or
 * appUserCodeLogin depending on the mode, and the register and forgot-password controls open
 * RegisterOrForgotPasswordActivity with TYPE 0 or 1. Both login paths check the phone number and
 * call UserAPI. When the response code is 0 they store the access token and user id, redirect to
 * MainActivity and finish. The SMS button calls validateSms and, after a successful send, starts a
 * 60-second AuthCountDownTimer that disables the button until it finishes; onDestroy cancels the
 * timer.
 */
package com.example.driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.UserAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.ExitUtil;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.ClearEditText;

public class LoginActivity extends ImmersiveActivity implements View.OnClickListener {
    private YZApplication mainApplication;
    /**
     * mUserNameTv holds the phone number, which every login and SMS path checks with
     * StringUtil.isMobileNo; mInputVerificationTv holds the SMS code used only in code mode.
     */
    private EditText mUserNameTv, mPassWordTv, mInputVerificationTv;
    /**
     * Trimmed password captured by appUserLogin just before the request; no other method writes
     * it.
     */
    private String mPassWord;
    private Button mLoginBtn;
    private TextView mLoginTypeTv,mForgetTv;
    //是否是密码登录(1用户登录 0快速登录)
    private int mType = 1;
    private Button mRegisterBtn;
    /**
     * Root container; tapping empty space on it hides the soft keyboard.
     */
    private View loginAc;
    private UserAPI mUserAPI;
    private Button mSendVerification;
    /**
     * Created once in onCreate, started only after a successful SMS send, and cancelled and set to
     * null in onDestroy.
     */
    private AuthCountDownTimer timeCount;
    /**
     * Exactly one of these two rows is visible at a time, chosen by updateUi from mType.
     */
    private RelativeLayout mRelateCode, mRelatePassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mainApplication = (YZApplication) getApplication();
        mUserAPI = new UserAPI(mainApplication);
        // 60000 ms in total with 1000 ms ticks, so the SMS button counts down about 60 seconds.
        timeCount = new AuthCountDownTimer(60000, 1000);

        // Must run after setContentView, because initView looks up views from activity_login.
        initView();
    }


    /**
     * Uses the window token of the focused view, so nothing happens when no view has focus.
     */
    private void hideKeyboard()
    {
        View view = getCurrentFocus();
        if (view != null)
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initView() {
        // INVISIBLE hides the top bar buttons but keeps their layout space, which keeps the title
        // centred.
        findViewById(R.id.top_btn_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText("登录");

        loginAc=findViewById(R.id.loginAc);

        // The casts require these layout widgets to be ClearEditText, but the fields are typed as
        // plain EditText.
        mPassWordTv = (ClearEditText) findViewById(R.id.password_et);
        mUserNameTv = (ClearEditText) findViewById(R.id.phone_et);
        mLoginBtn = (Button) findViewById(R.id.loginBtn);
        mRegisterBtn= (Button) findViewById(R.id.registerBtn);
        mLoginTypeTv = (TextView) findViewById(R.id.login_type_tv);
        mSendVerification = (Button) findViewById(R.id.getcode_btn);
        mInputVerificationTv = (EditText) findViewById(R.id.verifycode_et);
        mRelateCode = (RelativeLayout) findViewById(R.id.relate_code);
        mRelatePassword = (RelativeLayout) findViewById(R.id.relate_password);

        mForgetTv = (TextView) findViewById(R.id.forget_password);


        // All six controls share this activity as their listener, so onClick tells them apart by
        // view id.
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        loginAc.setOnClickListener(this);
        mLoginTypeTv.setOnClickListener(this);
        mSendVerification.setOnClickListener(this);
        mForgetTv.setOnClickListener(this);

        // mType starts at 1, so the first screen shows the password row and the label offers code
        // login.
        updateUi(mType);
        setButtonState();
    }

    /**
     * Mode 0 shows the code row and hides the password row; any other value does the reverse. The
     * toggle label always offers the other mode. Calling setButtonState first makes the login
     * button reflect the fields that matter for the new mode.
     */
    private void updateUi(int status) {
        setButtonState();
        if (status == 0) {
            mRelateCode.setVisibility(View.VISIBLE);
            mRelatePassword.setVisibility(View.GONE);
            mLoginTypeTv.setText("用密码登录");
        } else {
            mRelateCode.setVisibility(View.GONE);
            mRelatePassword.setVisibility(View.VISIBLE);
            mLoginTypeTv.setText("验证码登录");
        }

    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is made on each click, but only the two navigation cases fill and pass
        // it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.loginAc:
                hideKeyboard();
                break;
            case R.id.forget_password:
                // TYPE 1 opens the shared register/forgot screen in forgot-password mode; the
                // register case below passes 0.
                bundle.putInt("TYPE", 1);
                mainApplication.redirectAndPrameter(RegisterOrForgotPasswordActivity.class, bundle);
                break;
            case R.id.loginBtn:
                // The current mode, not the visible fields, decides which login request is sent.
                if (mType == 0) {
                    appUserCodeLogin();
                } else {
                    appUserLogin();
                }
                break;
            case R.id.registerBtn:
                bundle.putInt("TYPE", 0);
                mainApplication.redirectAndPrameter(RegisterOrForgotPasswordActivity.class, bundle);
                break;
            case R.id.login_type_tv:
                // Toggles between 0 and 1; for example, a click in password mode (1) sets 0 and
                // updateUi then shows the code row.
                if (mType == 0) {
                    mType = 1;
                } else {
                    mType = 0;
                }
                updateUi(mType);
                break;
            case R.id.getcode_btn:
                verifyCode();
                break;
        }
    }

    // 用户登录
    private void appUserLogin() {
        // Trimming lets a number typed with stray spaces still pass the mobile-number check.
        String username = mUserNameTv.getText().toString().trim();
        mPassWord = mPassWordTv.getText().toString().trim();

        // Only the phone format is checked here; an empty password is left to the login button's
        // clickable state set in setButtonState.
        if (!StringUtil.isMobileNo(username)) {
            AlertUtil.showToast(this, "请检查手机号是否输入正确");
        } else {
            // Uses the decor view's token, so the keyboard closes even when no single view has
            // focus, unlike hideKeyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // onLoading shows the progress dialog, and both onResponse and onErrorResponse close
            // it, so the dialog is dismissed on success, server rejection and network failure
            // alike.
            mUserAPI.login(username, mPassWord, new YZApplication.YZResponseCallBack() {

                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    closeProgressDialog();
                    try {
                        // Success requires a "code" key equal to 0; any other response shows the
                        // server's "msg" as a toast and the user stays on this screen.
                        if (response.has("code") && response.getInt("code") == 0) {
                            // Token and user id come from the "data" object; if either key is
                            // missing, the JSONException lands in the catch below and no redirect
                            // happens.
                            mUserAPI.saveToken(response.getJSONObject("data").getString("accessToken"));
                            mUserAPI.saveUserId(response.getJSONObject("data").getString("userId"));
                            // finish after the redirect removes the login screen, so back from
                            // MainActivity does not return here.
                            mainApplication.redirect(MainActivity.class);
                            finish();
                        } else {
                            AlertUtil.showToast(LoginActivity.this, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoading() {
                    super.onLoading();
                    showProgressDialog("", "登录中,请耐心等待...");
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the dialog is closed; no message is shown to the
                    // user.
                    super.onErrorResponse(error);
                    closeProgressDialog();

                }
            });
        }
    }

    // 用户验证码快捷登录
    private void appUserCodeLogin() {
        // Same flow as appUserLogin, except that the second field checked and sent is the SMS code
        // rather than the password.
        String username = mUserNameTv.getText().toString().trim();
        String mCode = mInputVerificationTv.getText().toString().trim();
        // The checks run in order: phone format first, then a non-empty code, and each failure
        // shows its own toast.
        if (!StringUtil.isMobileNo(username)) {
            AlertUtil.showToast(LoginActivity.this, "请检查手机号是否输入正确");
        } else if (StringUtil.isEmpty(mCode)) {
            AlertUtil.showToast(LoginActivity.this, "请输入验证码");
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // Response handling matches the password path: a code of 0 stores the token and user
            // id, then redirects and finishes.
            mUserAPI.appUserCodeLogin(username, mCode, new YZApplication.YZResponseCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    closeProgressDialog();
                    try {
                        if (response.has("code") && response.getInt("code") == 0) {
                            mUserAPI.saveToken(response.getJSONObject("data").getString("accessToken"));
                            mUserAPI.saveUserId(response.getJSONObject("data").getString("userId"));
                            mainApplication.redirect(MainActivity.class);
                            finish();
                        } else {
                            AlertUtil.showToast(LoginActivity.this, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onLoading() {
                    super.onLoading();
                    showProgressDialog("", "登录中,请耐心等待...");
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    closeProgressDialog();

                }
            });
        }
    }

    /**
     * 发送验证码
     */
    private void verifyCode() {
        // The phone number is read again at click time, so the code goes to whatever number is in
        // the field now.
        String telPhone = mUserNameTv.getText().toString().trim();
        // Empty input is rejected explicitly before the mobile-number format check.
        if (TextUtils.isEmpty(telPhone) || !StringUtil.isMobileNo(telPhone)) {
            AlertUtil.showToast(this, "请输入正确的手机号");
        } else {
            // "DRIVER_LOGIN" is passed to validateSms as the SMS purpose for this screen.
            mUserAPI.validateSms(telPhone, "DRIVER_LOGIN", new YZApplication.YZResponseCallBack(){

                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    closeProgressDialog();
                    try {
                        if(response.has("code") && response.getInt("code") == 0) {
                            // The timer starts only on a code of 0; its first onTick disables the
                            // button and shows the remaining seconds.
                            timeCount.start();
                            AlertUtil.showToast(LoginActivity.this, "验证码已发送到你的手机");
                        }else{
                            // On a non-zero code the button goes back to its idle enabled state
                            // and text, without showing the server message.
                            mSendVerification.setEnabled(true);
                            mSendVerification.setTextColor(getResources().getColor(R.color.color_00a3ff));
                            mSendVerification.setText("获取验证码");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure resets the button the same way as a rejected request, so
                    // the user can try again at once.
                    super.onErrorResponse(error);
                    closeProgressDialog();
                    mSendVerification.setEnabled(true);
                    mSendVerification.setTextColor(getResources().getColor(R.color.color_00a3ff));
                    mSendVerification.setText("获取验证码");
                }

                @Override
                public void onLoading() {
                    super.onLoading();
                    showProgressDialog("", "正在发送...");
                }
            });
        }
    }

    // 设置登录按钮是否可点击
    private void setButtonState()
    {
        // The phone-field watcher reads mType each time it fires, so it judges the login button by
        // the fields of whatever mode is current.
        mUserNameTv.addTextChangedListener(new TextWatcher() {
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
                if (mType == 0) {
                    if (StringUtil.isEmpty(mUserNameTv.getText().toString()) || StringUtil.isEmpty(mInputVerificationTv.getText().toString())) {
                        mLoginBtn.setClickable(false);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                    } else {
                        mLoginBtn.setClickable(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_blue_btn);
                    }
                } else {
                    if (StringUtil.isEmpty(mUserNameTv.getText().toString()) ||
                            StringUtil.isEmpty(mPassWordTv.getText().toString())) {
                        mLoginBtn.setClickable(false);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                    } else {
                        mLoginBtn.setClickable(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_blue_btn);
                    }
                }
            }
        });


        // The initial state here looks only at the mode's second field; the phone field is taken
        // into account once a watcher fires.
        if (mType == 0) {
            if (mInputVerificationTv.getText().toString().length() > 0) {
                mLoginBtn.setClickable(true);
                mLoginBtn.setBackgroundResource(R.drawable.shape_blue_btn);
            } else {
                mLoginBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                mLoginBtn.setClickable(false);
            }

            // In code mode, typing in the code field enables the login button only when both phone
            // and code are non-empty.
            mInputVerificationTv.addTextChangedListener(new TextWatcher() {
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
                    if (StringUtil.isEmpty(mUserNameTv.getText().toString()) || StringUtil.isEmpty(mInputVerificationTv.getText().toString())) {
                        mLoginBtn.setClickable(false);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                    } else {
                        mLoginBtn.setClickable(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_blue_btn);
                    }
                }
            });
        } else if (mType == 1) {
            if (mPassWordTv.getText().toString().length() > 0) {
                mLoginBtn.setClickable(true);
                mLoginBtn.setBackgroundResource(R.drawable.shape_blue_btn);
            } else {
                mLoginBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                mLoginBtn.setClickable(false);
            }

            // In password mode, typing in the password field enables the login button only when
            // both phone and password are non-empty.
            mPassWordTv.addTextChangedListener(new TextWatcher() {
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
                    if (StringUtil.isEmpty(mUserNameTv.getText().toString()) || StringUtil.isEmpty(mPassWordTv.getText().toString())) {
                        mLoginBtn.setClickable(false);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                    } else {
                        mLoginBtn.setClickable(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_blue_btn);
                    }
                }
            });
        }
    }

    /**
     * 获取手机验证码倒计时
     */
    private class AuthCountDownTimer extends CountDownTimer {
        public AuthCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mSendVerification.setTextColor(getResources().getColor(R.color.color_999999));
            // Whole seconds left, padded to width 3; for example, 59800 ms gives 59800 / 1000 =
            // 59, shown as " 59".
            mSendVerification.setText("重新获取(" + String.format("%3d", millisUntilFinished / 1000) + "秒)");
            mSendVerification.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Puts the button back into the same idle state used after a failed send.
            mSendVerification.setEnabled(true);
            mSendVerification.setTextColor(getResources().getColor(R.color.color_00a3ff));
            mSendVerification.setText("获取验证码");
        }
    }


    /**
     * A back-key press is passed to ExitUtil's exit toast and never reaches super, so the default
     * back handling does not run; all other key events are dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean stopDispatch = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitUtil.getInstance().exitShowToast(this);
        } else {
            stopDispatch = super.dispatchKeyEvent(event);
        }
        return stopDispatch ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the button after the activity is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }
}
