/*
 * Reports an offline payment to the server with four form fields.
 */
package com.example.driver.model;

import java.util.TreeMap;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;

/**
 * 支付Api
 */
public class PayAPI extends BaseAPI {// 接口类

	public PayAPI(MainApplication mainApplication) {
		super(mainApplication);
	}

	// 线下支付. orderId is empty for a wallet recharge; amount is in yuan.
	public void offlinePayment(String orderId, String amount, String payType, String bizType,
			MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// The fields go in with put, not putIfNotEmpty, so all four keys are always sent, an empty
		// orderId included.
		params.put("orderId", orderId);
		params.put("amount", amount);
		params.put("payType", payType);
		params.put("bizType", bizType);
		post("/driver/pay/offlinePayment", params, listener);
	}
}
