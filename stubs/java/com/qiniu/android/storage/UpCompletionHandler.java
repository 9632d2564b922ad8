// Stand-in for the Qiniu Android SDK's upload callback (com.qiniu.android.storage.UpCompletionHandler).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Told once per upload, on the main thread.
 */
public interface UpCompletionHandler {

	/**
	 * @param key      the key the file was uploaded under
	 * @param info     the HTTP outcome
	 * @param response the storage's JSON reply, null when it sent none
	 */
	void complete(String key, ResponseInfo info, JSONObject response);
}
