/*
 * Reads the title and url extras, sets the title bar and loads the page once; the back button on
 * the title bar finishes the screen.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.driver.R;

import org.oblavio.lib.activity.common.ImmersiveActivity;

/**
 * 网页: shows the page at the extra "url" under the title in the extra "title". Links open in this
 * same view.
 */
public class WebViewActivity extends ImmersiveActivity implements View.OnClickListener {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		findViewById(R.id.top_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Without a client the WebView would hand link taps to another app; an empty client keeps
		// them here.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A missing url leaves the page blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		}
	}
}
