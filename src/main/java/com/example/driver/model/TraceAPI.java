/*
 * Sends the driver app's order-trajectory requests and keeps one entity name in local preferences.
 * Each request method fills a TreeMap of form fields and passes it, with the caller's callback, to
 * the post method inherited from BaseAPI, so results arrive through that callback rather than as
 * return values.
 */
package com.example.driver.model;

import android.content.Context;

import com.common.tools.Preference;
import com.example.driver.model.entity.PointsEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;

public class TraceAPI extends BaseAPI {// 接口类

	public TraceAPI(MainApplication mainApplication) {
		super(mainApplication);
	}
	
	// 开启订单轨迹
	public void openTrajectory(String goodsOrderId,
                               MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goodsOrderId", goodsOrderId);
		post("/driver/goodsOrder/openTrajectory", params, listener);
	}

	/**
	 * 获取订单轨迹
	 * 
	 * @param orderNum
	 * @param startTime
	 * @param endTime
	 * @param listener
	 */
	public void getOrderTrajectory(String orderNum, long startTime,
                                   long endTime, MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goodsOrderNum", orderNum);
		// A value of 0 means no bound and the key is left out: with startTime 0 and endTime 5000,
		// the map holds only goodsOrderNum and endTime "5000".
		if (startTime != 0)
			params.put("startTime", "" + startTime);
		if (endTime != 0)
			params.put("endTime", "" + endTime);
		post("/driver/goodsOrder/getOrderTrajectory", params, listener);
	}

	public static ArrayList<PointsEntity> parsePointsEntitys(
			String jsonPointsEntityArr) {
		// The anonymous TypeToken subclass keeps the element type ArrayList<PointsEntity> at
		// runtime, which a plain class literal would lose to erasure.
		ArrayList<PointsEntity> arrPointsEntity = JsonUtils.fromJson(jsonPointsEntityArr,
				new TypeToken<ArrayList<PointsEntity>>() {
			}.getType());
		return arrPointsEntity;
	}

	public static final String FILE = "saveTrace";

	public static final String ENTITY_NAME = "mEntityName";

	/**
	 * Writes through mainApplication, so no Context is needed here; the static getEntityName reads
	 * the same FILE store and ENTITY_NAME key from any Context.
	 */
	public void saveEntityName(String mEntityName) {
		Preference.putString(FILE, mainApplication, ENTITY_NAME, mEntityName);
	}

	public static String getEntityName(Context ctx) {
		return Preference.getString(FILE, ctx, ENTITY_NAME);
	}

}
