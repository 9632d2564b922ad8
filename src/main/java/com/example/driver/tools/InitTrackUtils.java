/*
 * Records the device's position for an order while a trace runs. startTrace registers this object
 * with the GPS and network providers on the main looper. onLocationChanged stores each fix in
 * CurrentLocation and, while an entity name is set, posts it through the nested TracePointAPI.
 * stopTrace unregisters and clears the name. Because startTrace calls stopTrace first, at most one
 * registration and one entity exist at a time.
 */
package com.example.driver.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.example.driver.model.BaseAPI;
import com.example.driver.model.entity.CurrentLocation;

import java.util.List;
import java.util.TreeMap;

import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.LogUtil;

/**
 * 轨迹采集. While a trace runs, every location fix from the GPS and network providers becomes a
 * point of the traced entity (the goods order number) on the trace service, which
 * TraceAPI.getOrderTrajectory reads back. Each fix also updates CurrentLocation.
 */
public class InitTrackUtils implements LocationListener {
	private static final String TAG = "InitTrackUtils";
	// Shortest time between two fixes of one provider, in milliseconds.
	private static final long MIN_TIME = 10 * 1000;
	/**
	 * With zero distance, only MIN_TIME limits how often fixes arrive.
	 */
	private static final float MIN_DISTANCE = 0;

	private final MainApplication mApplication;
	private final TracePointAPI mTracePointAPI;
	/**
	 * The entity being traced, null while no trace runs.
	 */
	private String mEntityName;

	public InitTrackUtils(MainApplication application) {
		mApplication = application;
		mTracePointAPI = new TracePointAPI(application);
	}

	/**
	 * 开始采集. A trace already running is stopped first, so points go to one entity only.
	 *
	 * @param entityName 订单号
	 */
	public void startTrace(String entityName) {
		stopTrace();
		// Set before the manager check, so when no manager is available the name stays set but no
		// fixes arrive.
		mEntityName = entityName;
		LocationManager locationManager = getLocationManager();
		if (locationManager == null) {
			return;
		}
		List<String> providers = locationManager.getAllProviders();
		// Both providers are registered, and every fix from either one is posted separately.
		String[] wanted = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : wanted) {
			if (providers.contains(provider)) {
				try {
					// Passing the main looper makes onLocationChanged run on the main thread,
					// whatever thread called startTrace.
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this,
							Looper.getMainLooper());
				} catch (SecurityException e) {
					// No location permission: this provider gives no points.
					LogUtil.e(TAG, "no permission for " + provider);
				}
			}
		}
	}

	/**
	 * 停止采集
	 */
	public void stopTrace() {
		// Any fix that still arrives after this finds no name and only updates CurrentLocation.
		mEntityName = null;
		LocationManager locationManager = getLocationManager();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	private LocationManager getLocationManager() {
		return (LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Location.getTime is in milliseconds, and the division truncates to seconds, e.g.
		// 1234567890987 becomes 1234567890.
		long locTime = location.getTime() / 1000;
		CurrentLocation.latitude = location.getLatitude();
		CurrentLocation.longitude = location.getLongitude();
		CurrentLocation.locTime = locTime;
		if (mEntityName != null) {
			mTracePointAPI.addPoint(mEntityName, location.getLatitude(), location.getLongitude(), locTime);
		}
	}

	/**
	 * Provider status changes are ignored; updates stay registered until stopTrace.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * 上传轨迹点. Nothing reads the reply, so no callback is given.
	 */
	private static class TracePointAPI extends BaseAPI {

		TracePointAPI(MainApplication mainApplication) {
			super(mainApplication);
		}

		/**
		 * Each value is sent as Java's decimal text of the number, e.g. latitude 31.25 as "31.25".
		 */
		void addPoint(String entityName, double latitude, double longitude, long locTime) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("entityName", entityName);
			params.put("latitude", "" + latitude);
			params.put("longitude", "" + longitude);
			// 秒
			params.put("locTime", "" + locTime);
			// With null, post falls back to the do-nothing callback, so a failed upload goes
			// unreported.
			post("/driver/trace/addPoint", params, null);
		}
	}
}
