/*
 * Checks the server's version info and, when the reported version differs from the installed
 * version name, offers an update that streams the APK to a fixed file on external storage and then
 * opens the package installer. update must run first, because the prompt and the download both
 * read the mUpdateInfo it stores. A background thread does the download. It shares curProgress,
 * isCancel and dialog with the UI and signals through the handler: UPDARE_TOKEN refreshes the
 * progress bar and INSTALL_TOKEN starts installation. Download failures are reported with a toast.
 */
package com.example.driver.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.UserAPI;
import com.example.driver.model.entity.VersionInfoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.ExitUtil;

/**
 * 系统升级类
 * 
 */
public class AppDownloadManager {
	/* 下载中 */
	private static final int UPDARE_TOKEN = 0x29;
	/* 下载完成 */
	private static final int INSTALL_TOKEN = 0x31;
	/* 下载保存路径 */
	private static final String FILE_SEPARATOR = "/";
	/**
	 * Built once at class load from the external storage root; the trailing separator lets
	 * FILE_NAME append the file name directly.
	 */
	private static final String FILE_PATH = Environment.getExternalStorageDirectory() + FILE_SEPARATOR + "autoupdate" + FILE_SEPARATOR;
	private static final String FILE_NAME = FILE_PATH + "driver.apk";
	private Context mContext;
	/* 下载进度 */
	private ProgressBar progressBar;
	/* 更新进度条 */
	private Dialog dialog;
	/* 当前进度 */
	private int curProgress;
	// 是否取消更新
	private boolean isCancel;
	private Activity mActivity;
	private YZApplication mainApplication;
	private UserAPI mUserAPI;
	/**
	 * Null until update() parses a successful response; the prompt and the download thread both
	 * dereference it.
	 */
	private VersionInfoEntity mUpdateInfo;
	/* 是否需要弹出对话框 */
	private boolean mShowDialog = false;
	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param showDialog
	 */
	public AppDownloadManager(Context context, boolean showDialog) {
		this.mContext = context;
		this.mShowDialog = showDialog;
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * manager, so that thread must have a looper. Progress updates and installApp then run there
	 * instead of on the download thread.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDARE_TOKEN:
				// curProgress is written by the worker thread and read only when the message is
				// handled, so the bar may show a later value than the one current when the message
				// was sent.
				progressBar.setProgress(curProgress);
				break;
			case INSTALL_TOKEN:
				installApp();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示软件下载进度条Dialog
	 */
	private void showDownloadDialog() {
		// 构建软件下载Dialog
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress_bar, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download loop checks this flag before each write. Nothing here resets it, so
				// it stays true for the life of this manager.
				isCancel = true;
			}
		});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 下载文件
		downloadApp();
	}

	/**
	 * 下载APP
	 */
	private void downloadApp() {
		// The network and file work runs off the calling thread; this thread only reports back
		// through the handler.
		Thread downLoadThread = new Thread(new Runnable() {

			public void run() {
				URL url;
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					url = new URL(mUpdateInfo.getDownloadUrl());
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// getContentLength is -1 when the size is not known, and that value selects
					// the finish path after the loop.
					long length = conn.getContentLength();
					in = conn.getInputStream();
					File filePath = new File(FILE_PATH);
					if (!filePath.exists()) {
						// mkdir creates only the last directory level, under the storage root.
						filePath.mkdir();
					}
					// Opening the stream truncates any APK left by an earlier download.
					out = new FileOutputStream(new File(FILE_NAME));
					byte[] buffer = new byte[1024];
					int len;
					long readedLength = 0l;
					while ((len = in.read(buffer)) != -1) {
						if (isCancel)
							break;
						out.write(buffer, 0, len);
						readedLength += len;
						// A length of -1 is unknown: no progress is shown, and the whole stream is read.
						curProgress = length > 0 ? (int) (((float) readedLength / length) * 100) : 0;
						handler.sendEmptyMessage(UPDARE_TOKEN);
						// With a known length the install starts here. For example, with length
						// 2048 and 1024-byte reads, progress goes 50 then 100, and the second
						// chunk meets the length.
						if (length > 0 && readedLength >= length) {
							dialog.dismiss();
							handler.sendEmptyMessage(INSTALL_TOKEN);
							break;
						}
					}
					out.flush();
					// With an unknown length the install waits for the end of the stream, and a
					// cancelled download never installs.
					if (length < 0 && !isCancel) {
						dialog.dismiss();
						handler.sendEmptyMessage(INSTALL_TOKEN);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					// The toast is posted through the handler so it runs on the handler's thread,
					// not the worker thread.
					handler.post(new Runnable() {
						public void run() {
							AlertUtil.showToast(mContext, "下载失败");
						}
					});
				} finally {
					// Closing in the finally block releases the file, the stream and the
					// connection on success, cancel and failure alike.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
		downLoadThread.start();
	}

	/**
	 * 安装APP
	 */
	private void installApp() {
		File file = new File(FILE_NAME);
		// A missing file makes this return silently.
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type hands the file to the system package installer.
		intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * 与服务器交互获取更新信息
	 */
	public void update(YZApplication mainApplication) {
		mUserAPI = new UserAPI(mainApplication);
		mUserAPI.versionInfo(new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					if (response.has("code")) {
						// Only code 0 is acted on; any other code, or a missing code, leaves the
						// user without feedback.
						if (response.getInt("code") == 0) {
							mUpdateInfo = UserAPI.parseVersionInfoEntity(response.getJSONObject("data").toString());
							// This is a plain string inequality, not an ordering, so any different
							// server version prompts. For example, "1.2" against an installed
							// "1.2.0" would prompt.
							if (!mUpdateInfo.getVersion().equals(PackageUtils.getVersionName())) {
								// 版本不一致时弹出升级对话框
								showUpdataDialog();
							} else if (mShowDialog) {
								// The "already latest" toast appears only when the manager was
								// built with showDialog true.
								AlertUtil.showToast(mContext, "已是最新版本");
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
				// Network errors show the Volley error message as a toast.
				AlertUtil.showToast(mContext, error.getMessage());
			}
		});

	}

	/**
	 * 界面提示升级
	 */
	private void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		builer.setTitle("版本更新");
		builer.setMessage(mUpdateInfo.getUpdateDesc());
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog();
			}
		});
		// 非强制更新时可取消
		if (mUpdateInfo.getIsMust().equals("N")) {
			// Only "N" adds a cancel button; any other value leaves confirm as the only button.
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		AlertDialog dialog = builer.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// For a forced update the back key goes to ExitUtil, and returning true consumes it, so
		// back never closes the dialog; other keys pass through.
		if (mUpdateInfo.getIsMust().equals("Y")) {
			// 监听返回键
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean isFinishState = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						ExitUtil.getInstance().exitShowToast(mContext);
						isFinishState = true;
					}
					return isFinishState;
				}
			});
		}
	}

}
