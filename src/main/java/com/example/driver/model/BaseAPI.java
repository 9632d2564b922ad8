/*
 * Shared by every API class. Each endpoint method builds its parameter map and calls post. post
 * fills in defaults, attaches the token, wraps everything in a JSONRequest and queues it on the
 * APIClient singleton.
 */
package com.example.driver.model;

import com.example.driver.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.utils.network.APIClient;
import org.oblavio.lib.utils.network.JSONRequest;

/**
 * Base of the API classes. post sends the parameters as a form POST to Config.SERVER + path and
 * hands the JSON reply to the callback.
 */
public class BaseAPI {

	/**
	 * Used both to read the token and to reach the request queue and its tag.
	 */
	protected MainApplication mainApplication;

	public BaseAPI(MainApplication mainApplication) {
		this.mainApplication = mainApplication;
	}

	/**
	 * The login token is read here, when the call is made, and sent in the "token" header. The
	 * request is tagged with the application context, which every screen cancels when it pauses.
	 *
	 * @param path     路径, 如 /driver/user/userInfo
	 * @param params   表单参数, null 表示无参数
	 * @param listener 回调, 可为 null
	 */
	protected void post(String path, Map<String, String> params,
			MainApplication.ResponseCallBack<JSONObject> listener) {
		// A null params becomes an empty map, so JSONRequest always gets one.
		if (params == null) {
			params = new TreeMap<String, String>();
		}
		// A null listener is replaced with the base ResponseCallBack, whose methods do nothing, so
		// neither onLoading below nor the request ever sees null.
		if (listener == null) {
			listener = new MainApplication.ResponseCallBack<JSONObject>();
		}
		Map<String, String> headers = new HashMap<String, String>();
		String token = UserAPI.getToken(mainApplication);
		// With no stored token, the header is left out rather than sent empty.
		if (!StringUtil.isEmpty(token)) {
			headers.put("token", token);
		}
		// path is appended as it is, so it must start with a slash, e.g.
		// /driver/qiniu/getUploadToken.
		JSONRequest request = new JSONRequest(Config.SERVER + path, headers, params, listener);
		// onLoading runs before the request is queued, so a progress dialog shows first.
		listener.onLoading();
		APIClient.getInstance(mainApplication).addToRequestQueue(request,
				mainApplication.getApplicationContext());
	}

	/**
	 * Adds the parameter only when it has a value; a null value would break the form encoding.
	 */
	protected static void putIfNotEmpty(Map<String, String> params, String key, String value) {
		// Whatever StringUtil.isEmpty reports as empty is skipped, and any value already stored
		// under key stays.
		if (!StringUtil.isEmpty(value)) {
			params.put(key, value);
		}
	}
}
