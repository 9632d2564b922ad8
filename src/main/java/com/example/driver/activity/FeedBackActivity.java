/*
 * Collects a feedback text and submits it through UserAPI, and keeps the submit button grey and
 * unclickable while the text box is empty. onCreate builds the UserAPI from the application and
 * wires the views. A tap on submit trims the text and sends it, with a progress dialog shown from
 * onLoading and closed on response or error. The screen closes itself only when the response has a
 * code of 0.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.UserAPI;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.StringUtil;

public class FeedBackActivity extends ImmersiveActivity implements View.OnClickListener {
	
	private YZApplication mainApplication;
	private UserAPI mUserAPI;
	private EditText mFeedContentEdit;  //反馈内容
	private Button mSubmitBtn;  //提交按钮
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		mainApplication = (YZApplication) this.getApplication();
		mUserAPI = new UserAPI(mainApplication);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		((TextView)findViewById(R.id.top_title)).setText("意见反馈");
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
		mFeedContentEdit = (EditText)findViewById(R.id.feed_content);
		mSubmitBtn = (Button)findViewById(R.id.submitBtn);
		// View.setOnClickListener makes the button clickable again, so setButtonState must run
		// after it for the disabled start state to hold.
		mSubmitBtn.setOnClickListener(this);
		// Both the button and the edit box must be found first, since setButtonState touches both;
		// the button starts disabled because the box starts empty.
		setButtonState();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.submitBtn:
			saveFeedback();
			break;
		}
	}
	
	private void setButtonState() {
		mSubmitBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
		mSubmitBtn.setClickable(false);
		
		mFeedContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluated after every edit, so clearing the box again greys out and disables
				// submit.
				if (StringUtil.isEmpty(mFeedContentEdit.getText().toString())) {
					mSubmitBtn.setClickable(false);
					mSubmitBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
				} else {
					mSubmitBtn.setClickable(true);
					mSubmitBtn.setBackgroundResource(R.drawable.shape_blue_btn);
				}
			}
		});
	}
	
	/* 保存反馈意见 */
	private void saveFeedback() {
		// Trimmed here, so leading and trailing spaces are never sent.
		String fContent = mFeedContentEdit.getText().toString().trim();
		mUserAPI.saveFeedback(fContent, new YZApplication.YZResponseCallBack(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				closeProgressDialog();
				try {
					// A missing code or any value other than 0 leaves the screen open with the
					// text in place, so the user can submit again; a parse error is only logged.
					if (response.has("code") && response.getInt("code") == 0){
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoading() {
				super.onLoading();
				showProgressDialog("", "提交反馈中,请耐心等待...");
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				closeProgressDialog();
			}
		});
	}
	
}
