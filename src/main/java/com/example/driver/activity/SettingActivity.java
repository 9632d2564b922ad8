/*
 * Settings screen that shows the app version and cache size and handles each row tap. The rows
 * check for updates, clear the cache, open an about page or the feedback screen, or log out after
 * confirmation. The cache size is read through FileUtil for the "/temp/" path, both at start and
 * after a successful clear. Clearing runs on a worker thread and reports back through a Handler,
 * which shows the result and refreshes the size label.
 */
package com.example.driver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.UserAPI;
import com.example.driver.tools.AppDownloadManager;

import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.AppUpdateUtil;
import org.oblavio.lib.utils.ExitUtil;
import org.oblavio.lib.utils.FileUtil;

/**
 * 设置
 */
public class SettingActivity extends ImmersiveActivity implements View.OnClickListener {

    private RelativeLayout mRelateAboutUs;
    private RelativeLayout mRelateUpdateSoft;
    private RelativeLayout mRelateClear;
    private TextView mTvVersion;
    private TextView mTvLoginout;
    private TextView mTvCache;
    private RelativeLayout mRelateFeedBack;
    private UserAPI mUserAPI;
    private YZApplication mainApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mainApplication = (YZApplication) getApplication();
        mUserAPI = new UserAPI(mainApplication);
        initView();
    }

    private void initView() {
        findViewById(R.id.top_btn_left).setOnClickListener(this);
        findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText("设置");
        mRelateAboutUs = (RelativeLayout) findViewById(R.id.relate_about_us);
        mRelateUpdateSoft = (RelativeLayout) findViewById(R.id.relate_update_soft);
        mRelateClear = (RelativeLayout) findViewById(R.id.relate_clear);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
        // The label is the installed version name with a "V" prefix, so "1.2.3" becomes "V1.2.3".
        mTvVersion.setText(String.format("V%s",AppUpdateUtil.getAppVersionName(this)));
        mTvLoginout = (TextView) findViewById(R.id.loginoutBtn);
        mTvCache = (TextView) findViewById(R.id.tv_cache);
        // This value is computed once here and refreshed only by the Handler in clearCache after a
        // successful clear.
        mTvCache.setText(FileUtil.getCacheSize(this,"/temp/"));
        mRelateFeedBack = (RelativeLayout) findViewById(R.id.relate_feedback);

        mRelateFeedBack.setOnClickListener(this);
        mRelateClear.setOnClickListener(this);
        mTvLoginout.setOnClickListener(this);
        mRelateAboutUs.setOnClickListener(this);
        mRelateUpdateSoft.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relate_update_soft:
                // 检查更新
                checkUpdate();

                break;

            case R.id.relate_clear:
                //清除缓存
                clearCache();
                break;
            case R.id.relate_about_us:
                // Passes a page title and address to the application's redirectWeb helper.
                mainApplication.redirectWeb("关于我们", "http://h5.cargo-app.example/web_wap/h5/shipper/aboutUs");
                break;
            case R.id.relate_feedback:
                mainApplication.redirect(FeedBackActivity.class);
                break;
            case R.id.loginoutBtn:
                // Logout runs only when the positive button is pressed. The cancel button is given
                // a null listener.
                AlertUtil.showAlert(this, R.string.clear_account_title,
                        R.string.clear_account_msg, R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mUserAPI.logout(SettingActivity.this);
                            }

                        }, R.string.cancle, null);
                break;

            case R.id.top_btn_left:
                this.finish();
                break;
        }
    }

    private void clearCache() {
        String cache = FileUtil.getCacheSize(this,"/temp/");
        // Emptiness is decided by exact string equality with the formatted size "0.00B". Any other
        // text opens the confirmation dialog.
        if ("0.00B".equals(cache)) {
            AlertUtil.showToast(this, "缓存已为空，不需再清除");
        } else {
            AlertUtil.showAlert(this, R.string.clear_cache_title,
                    R.string.clear_cache_msg, R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // It is created inside the dialog click handler, which runs on the UI
                            // thread. The no-argument Handler therefore binds to the main looper,
                            // so handleMessage can update the views.
                            final Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // what is 1 when clearAppCache returned normally and -1 when
                                    // it threw. The size label is re-read only on success.
                                    if (msg.what == 1) {
                                        AlertUtil.showToast(
                                                SettingActivity.this,
                                                "缓存清除成功");
                                        mTvCache.setText(FileUtil.getCacheSize(SettingActivity.this, "/temp/"));
                                    } else {
                                        AlertUtil.showToast(
                                                SettingActivity.this,
                                                "缓存清除失败");
                                    }
                                }
                            };
                            AlertUtil.showToast(SettingActivity.this, "清除中...");

                            // Clearing runs off the UI thread. Any exception is caught, so the
                            // handler still gets a message and the user sees either the success or
                            // the failure toast.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    try {
                                        ExitUtil.getInstance().clearAppCache(SettingActivity.this);
                                        msg.what = 1;
                                    } catch (Exception e) {
                                        msg.what = -1;
                                        e.printStackTrace();
                                    }
                                    handler.sendMessage(msg);
                                }
                            }).start();
                        }
                    }, R.string.cancle, null);
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // A new manager is built on every tap. What the true flag does and how the update proceeds
        // are decided inside AppDownloadManager.
        AppDownloadManager appDownloadManager = new AppDownloadManager(this, true);
        appDownloadManager.update(this.mainApplication);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
