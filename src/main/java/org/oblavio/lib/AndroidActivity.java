/*
 * Base activity that registers itself with ExitUtil on create and unregisters on destroy, and
 * reports resume and pause to UMengUtil. Network calls go through APIClient with this activity as
 * the tag, so onPause can cancel them together with the application's own requests. onPause also
 * closes the shared progress dialog, which back key presses close too. Permission results are
 * passed to PictureActivityUtil.
 */
package org.oblavio.lib;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.oblavio.lib.utils.ExitUtil;
import org.oblavio.lib.utils.PictureActivityUtil;
import org.oblavio.lib.utils.UMengUtil;
import org.oblavio.lib.utils.network.APIClient;
import org.oblavio.lib.utils.network.BaseRequest;
import org.oblavio.lib.utils.network.JSONRequest;

/**
 * 基类 
 * 
 */
public class AndroidActivity extends FragmentActivity {
	private static final String TAG = AndroidActivity.class.getSimpleName();
	protected ProgressDialog progressDialog;
	protected MainApplication mainApplication;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The cast throws ClassCastException unless the manifest's application class is
		// MainApplication or a subclass.
		mainApplication = (MainApplication) getApplication();
		ExitUtil.getInstance().addInstance(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtil.uMengOnPause(this);
		closeProgressDialog();
		// executeRequest passes this activity as the tag, so this cancels every request queued
		// through it.
		APIClient.getInstance(this).cancelRequests(this);
		// Also cancels requests the application holds under its application context.
		mainApplication.cancelRequests(mainApplication.getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengUtil.uMengOnResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitUtil.getInstance().finishActivity(this);
	}

	public void showProgressDialog(String title, String msg) {
		// Nothing is shown once the activity is finishing.
		if (!isFinishing()) {
			// A dialog is built once and kept, also after the user cancels it with back, so the
			// message is set on every call.
			if (progressDialog == null) {
				// When this activity is embedded in a parent activity, the dialog is attached to
				// the parent's window instead.
				progressDialog = new ProgressDialog(
						(getParent() != null) ? getParent() : this);
				progressDialog.setCancelable(true);
			}
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		// Also dismissed while finishing, so the dialog's window does not outlive the screen. The
		// field is cleared only after a dismiss.
		if (progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes the dialog, then lets the default back handling run.
			closeProgressDialog();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 加载网络请求
	 * @param actionUrl
	 * @param jsonRequest
	 * @param resposneCallBack
	 */
	public <T> void executeRequest(String actionUrl, JSONObject jsonRequest,
			MainApplication.ResponseCallBack<JSONObject> resposneCallBack) {
		// The body is the JSON object's string form; a null jsonRequest throws
		// NullPointerException here.
		APIClient.getInstance(this).addToRequestQueue(
				new JSONRequest(actionUrl, jsonRequest.toString(),
						resposneCallBack), this);
	}

	public <T> void executeRequest(BaseRequest<T> request) {
		APIClient.getInstance(this).addToRequestQueue(request, this);
	}
	/**
	 * 适配权限管理 
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The requestCode is handed on unchanged, so PictureActivityUtil must recognise its own
		// codes.
		PictureActivityUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
