/*
 * Shows a start-up ad for five seconds, then routes to the login screen or the main screen
 * depending on UserAPI.checkLogin. With no network, an error response, or a response with no
 * usable data, it routes at once and finishes. The countdown timer is shared state: onResume
 * builds a fresh one and starts it only once an ad entity is held, and the response handler starts
 * it when the first entity loads. onPause, skip, an ad tap and onDestroy cancel it. Skipping
 * routes at once, while tapping the ad opens its link and keeps this screen.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.tools.PicUtils;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.UserAPI;
import com.example.driver.model.entity.AppStartPageEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.NetWorkUtil;

public class GetAppStartPageActivity extends ImmersiveActivity implements View.OnClickListener {
	private YZApplication mainApplication;
	private UserAPI mUserAPI;
	private LinearLayout layout_skip;
	private TextView tv_second;
	private AuthCountDownTimer timeCount;
	private ImageView iv_advertising;
	private AppStartPageEntity mAppStartPageEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_app_start_page);
		mainApplication = (YZApplication) this.getApplication();
		mUserAPI = new UserAPI(mainApplication);
		initView();
		// Without a network initView has routed on already, so no ad is asked for.
		if (!isFinishing()) {
			getAppStartPage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Five seconds with one-second ticks. On first launch the ad has not arrived yet, so the
		// response handler starts the timer instead; after returning from the ad link a new full
		// countdown starts.
		timeCount = new AuthCountDownTimer(5000, 1000);
		if (mAppStartPageEntity != null) {
			timeCount.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume builds and starts a new timer, so the running one stops here.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	private void initView() {
		layout_skip = (LinearLayout) findViewById(R.id.layout_skip);
		tv_second = (TextView) findViewById(R.id.tv_second);
		iv_advertising = (ImageView) findViewById(R.id.iv_advertising);

		layout_skip.setOnClickListener(this);
		iv_advertising.setOnClickListener(this);
		// Routing and finishing here makes the isFinishing check in onCreate skip the ad request.
		if (!NetWorkUtil.checkNetworkConnected(this)) {
			if (!UserAPI.checkLogin(this)) {
				mainApplication.redirect(LoginActivity.class);
			} else {
				mainApplication.redirect(MainActivity.class);
			}
			finish();
		}
	}

	private class AuthCountDownTimer extends CountDownTimer {
		public AuthCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates and %3d pads to width three, so 4999 ms shows as "  4秒".
			tv_second.setText(String.format("%3d", millisUntilFinished / 1000) + "秒");
		}

		/***
		 * 结束时回调
		 */
		@Override
		public void onFinish() {
			// Reached only if the countdown runs out uncancelled; it routes the same way as
			// skipping.
			if (!UserAPI.checkLogin(GetAppStartPageActivity.this)) {
				mainApplication.redirect(LoginActivity.class);
			} else {
				mainApplication.redirect(MainActivity.class);
			}
			finish();
		}
	}

	/* 获取启动页广告 */
	private void getAppStartPage() {
		mUserAPI.getAppStartPage(new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				closeProgressDialog();
				try {
					// A response without a code key does nothing, so the screen stays with no
					// timer running.
					if (response.has("code")) {
						if (!response.has("data") || response.isNull("data")) {
							if (!UserAPI.checkLogin(GetAppStartPageActivity.this)) {
								mainApplication.redirect(LoginActivity.class);
							} else {
								mainApplication.redirect(MainActivity.class);
							}
							finish();
						} else {
							ArrayList<AppStartPageEntity> mList = UserAPI
									.parseAppStartPageEntitys(response.getJSONArray("data").toString());
							if (mList.size() == 0) {
								if (!UserAPI.checkLogin(GetAppStartPageActivity.this)) {
									mainApplication.redirect(LoginActivity.class);
								} else {
									mainApplication.redirect(MainActivity.class);
								}
								finish();
							} else {
								// Only the first entity is shown; it is kept so onResume and the
								// ad tap can use it.
								mAppStartPageEntity = mList.get(0);
								PicUtils.loadImageView(GetAppStartPageActivity.this, mAppStartPageEntity.getAdPic(),
										iv_advertising);
								// Relies on the timer that onResume created.
								timeCount.start();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				closeProgressDialog();
				if (!UserAPI.checkLogin(GetAppStartPageActivity.this)) {
					mainApplication.redirect(LoginActivity.class);
				} else {
					mainApplication.redirect(MainActivity.class);
				}
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping a loaded ad stops the countdown and opens its link without finishing this screen.
		case R.id.iv_advertising:
			if (mAppStartPageEntity != null) {
				if (timeCount != null) {
					timeCount.cancel();
					// Cleared so onPause and onDestroy skip it; onResume builds a new one when the
					// user comes back.
					timeCount = null;
				}
				mainApplication.redirectWeb(mAppStartPageEntity.getTitle(), mAppStartPageEntity.getLink());
			}
			break;
		case R.id.layout_skip:
			if (timeCount != null) {
				timeCount.cancel();
				timeCount = null;
			}
			if (!UserAPI.checkLogin(this)) {
				mainApplication.redirect(LoginActivity.class);
			} else {
				mainApplication.redirect(MainActivity.class);
			}
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish from routing and finishing after the screen is gone.
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
	}

}
