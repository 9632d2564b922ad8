/*
 * Hosts the five bottom tabs of the signed-in app, pairing menu ids "1" to "5" with the icons,
 * labels and fragment classes of getIntentArr in the same order. On creation it registers with
 * ExitUtil, opens the tab named by an optional "menu_id" extra, sets up push alias and tags, and
 * starts an update check. The back key goes to ExitUtil's exit toast, and activity results are
 * forwarded to the fragment tagged "1".
 */
package com.example.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.fragment.Fragment_find_goods;
import com.example.driver.fragment.Fragment_my;
import com.example.driver.fragment.Fragment_notice;
import com.example.driver.fragment.Fragment_service;
import com.example.driver.fragment.Fragment_waybill;
import com.example.driver.model.UserAPI;
import com.example.driver.tools.AppDownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.Set;

import org.oblavio.lib.activity.common.TabFragmentActivity;
import org.oblavio.lib.utils.ExitUtil;
import org.oblavio.lib.utils.LogUtil;
import org.oblavio.lib.utils.StringUtil;

public class MainActivity extends TabFragmentActivity {

	private YZApplication mYZApplication;
	private static final String TAG = "MainActivity";
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Registering with ExitUtil lets its exit handling reach this activity.
		ExitUtil.getInstance().addInstance(this);

		// 底部菜单
		setBottomMenuAndIntent(
				new String[] { "1", "2", "3", "4", "5" },
				new int[] { R.drawable.selector_menu_find_goods,
						R.drawable.selector_menu_waybill,R.drawable.selector_menu_notice,
						R.drawable.selector_menu_service, R.drawable.selector_menu_my },
				new int[] { R.string.main_menu_find_goods, R.string.main_menu_waybill,
						R.string.main_menu_notice,R.string.main_menu_service, R.string.main_menu_my },
				getIntentArr(), R.color.tab_color, 0);
		setTabBackground(R.drawable.bg_bottom_tab);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// The "menu_id" extra lets a caller open a specific tab; without extras this step is
			// skipped.
			String menu_id = bundle.getString("menu_id");
			startIabIntent(menu_id);
		}

		mYZApplication = YZApplication.getInstance();
		initPush(mYZApplication);
		checkUpdate();
	}

	private void initPush(YZApplication mYZApplication) {
		LogUtil.d(TAG, "initPush");
		// The alias is set only when a user id has been stored, which the login screen does after
		// a successful login.
		String userId = UserAPI.getUserId(getApplication());
		if(!StringUtil.isEmpty(userId)) {
			JPushInterface.setAlias(getApplicationContext(),0,userId);
		}

		// 以设备标识作为推送标签
		Set<String> tags = new HashSet<String>();
		tags.add(mYZApplication.terminalIMEI);
		JPushInterface.setTags(getApplicationContext(),0,tags);
    }

	private void checkUpdate() {
		LogUtil.d(TAG, "checkUpdate");
		AppDownloadManager appDownloadManager = new AppDownloadManager(this, false);
		// An update check runs each time this activity is created.
		appDownloadManager.update(mYZApplication);
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
	}

	/**
	 * 底部菜单对应的fragment
	 * **/
	private Class[] getIntentArr() {
		
		// Order must match the menu ids, icons and labels given to setBottomMenuAndIntent, since
		// the tabs are matched by position.
		return new Class[] { Fragment_find_goods.class,Fragment_waybill.class,Fragment_notice.class,Fragment_service.class,Fragment_my.class};
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean stopDispatch = false;
		// Same back-key handling as the login screen: a back press goes to the exit toast and is
		// not passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ExitUtil.getInstance().exitShowToast(this);
		} else {
			stopDispatch = super.dispatchKeyEvent(event);
		}
		return stopDispatch ;
	}

    @Override
    public void onBackPressed() {
        // Stops pending image loads before the default back handling.
        ImageLoader.getInstance().stop();
        super.onBackPressed();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the fragment registered under tag "1", the first menu id, which is
		// Fragment_find_goods in getIntentArr's order.
		Fragment f = getSupportFragmentManager().findFragmentByTag("1");
		f.onActivityResult(requestCode, resultCode, data);
	}
}
