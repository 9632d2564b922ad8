/*
 * Holds the process-wide application object and offers navigation and request cancelling through
 * it. onCreate stores the instance, and redirect and redirectAndPrameter start screens with a
 * new-task intent. The last bundle passed is kept for getBundle. ResponseCallBack is the listener
 * type that BaseAPI hands to every request.
 */
package org.oblavio.lib;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.oblavio.lib.utils.network.APIClient;

/**
 * Application base: the app-wide singleton, screen navigation from the application context and
 * request cancelling.
 */
public class MainApplication extends Application {
	private static MainApplication instance;
	/**
	 * The bundle handed to the last redirectAndPrameter call, read back by the opened screen.
	 */
	private Bundle mBundle;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getInstance returns null until the application's onCreate has run.
		instance = this;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	/**
	 * Opens the given screen. The application context has no task of its own, so the intent
	 * starts a new one.
	 */
	public void redirect(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Opens the given screen with the bundle both as intent extras and as the bundle returned by
	 * getBundle().
	 */
	public void redirectAndPrameter(Class<?> cls, Bundle bundle) {
		// Overwritten by every call, so getBundle sees only the latest bundle, even from an
		// earlier screen.
		mBundle = bundle;
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public void cancelRequests(Object tag) {
		// BaseAPI tags its requests with the application context, so passing that context here
		// cancels everything queued through post.
		APIClient.getInstance(this).cancelRequests(tag);
	}

	/**
	 * Listener of a request: onLoading before it is sent, then onResponse or onErrorResponse.
	 */
	public static class ResponseCallBack<T> implements Response.Listener<T>, Response.ErrorListener {

		@Override
		public void onResponse(T response) {
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		public void onLoading() {
		}
	}
}
