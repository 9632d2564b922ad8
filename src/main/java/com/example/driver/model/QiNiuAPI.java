/*
 * Asks the server for an upload token; the reply reaches the listener as a JSONObject.
 */
package com.example.driver.model;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;

/**
 * 七牛Api. The reply's data.token is the upload token the file upload needs.
 */
public class QiNiuAPI extends BaseAPI {// 接口类

	public QiNiuAPI(MainApplication mainApplication) {
		super(mainApplication);
	}

	// 获取上传token
	public void getToken(MainApplication.ResponseCallBack<JSONObject> listener) {
		post("/driver/qiniu/getUploadToken", null, listener);
	}
}
