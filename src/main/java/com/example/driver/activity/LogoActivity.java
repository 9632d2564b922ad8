/*
 * Shows a splash image that fades from half to full opacity over three seconds. When the animation
 * ends it redirects to GetAppStartPageActivity and finishes, so the splash screen does not stay on
 * the back stack. Resume and pause are reported through UMengUtil.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.example.driver.R;

import org.oblavio.lib.AndroidActivity;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.UMengUtil;

public class LogoActivity extends AndroidActivity{
	MainApplication mainapp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		
		mainapp=(MainApplication)getApplication();
		ImageView imageView=(ImageView) findViewById(R.id.logo_bg);
		// Opacity runs from 0.5 to 1.0 over 3000 ms, and that duration sets how long the splash
		// stays up.
		AlphaAnimation aa = new AlphaAnimation(0.5f,1.0f);
		aa.setDuration(3000);
		imageView.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {	}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Navigation happens only in onAnimationEnd, so the next screen opens after the
				// full fade.
				mainapp.redirect(GetAppStartPageActivity.class);
				finish();
			}
		});
		

	}
	@Override
	protected void onResume() {
		super.onResume();
		UMengUtil.uMengOnResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		UMengUtil.uMengOnPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		
	}
	
	
	

	
}
