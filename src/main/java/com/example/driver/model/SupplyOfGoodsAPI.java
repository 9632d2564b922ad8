/*
 * Wraps the goods-hall search, the directed-order list, the subscribed-route list and route
 * adding, and the directed-order switch. Each method fills a TreeMap, posts it through
 * BaseAPI.post and leaves the reply to the listener. The static helpers parse the array text of a
 * page into GoodsOrderEntity or AppointRouteEntity lists. Paged calls take pageNo and send it as
 * text.
 */
package com.example.driver.model;

import com.example.driver.model.entity.AppointRouteEntity;
import com.example.driver.model.entity.GoodsOrderEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;

/**
 * 货源Api: the goods hall, the orders directed at this driver, and the subscribed routes. Lists
 * come back page by page in data.list.
 */
public class SupplyOfGoodsAPI extends BaseAPI {// 接口类

	public SupplyOfGoodsAPI(MainApplication mainApplication) {
		super(mainApplication);
	}

	// 货源大厅. A filter that is null or empty is left out, which means no limit.
	public void goodsOrderList(int pageNo, String staProvinceId, String staCityId,
			String endProvinceId, String endCityId, String carLengthId, String carTypeId,
			boolean isToday, MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Always sent; e.g. pageNo 2 becomes "2". Nothing here checks the range, so the caller
		// decides the first page number.
		params.put("pageNo", "" + pageNo);
		// Each location and car filter is independent, so a start city can be sent without a start
		// province.
		putIfNotEmpty(params, "staProvinceId", staProvinceId);
		putIfNotEmpty(params, "staCityId", staCityId);
		putIfNotEmpty(params, "endProvinceId", endProvinceId);
		putIfNotEmpty(params, "endCityId", endCityId);
		putIfNotEmpty(params, "carLengthId", carLengthId);
		putIfNotEmpty(params, "carTypeId", carTypeId);
		// 只看今天的货源
		params.put("isToday", isToday ? "Y" : "N");
		post("/driver/goodsOrder/goodsOrderList", params, listener);
	}

	// 定向单列表
	public void getGoodsOrderList(int pageNo, MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("pageNo", "" + pageNo);
		// Only the page number is sent, to the getAppointGoodsOrderList path.
		post("/driver/goodsOrder/getAppointGoodsOrderList", params, listener);
	}

	// 订阅路线列表
	public void getAppointRouteList(int pageNo, MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("pageNo", "" + pageNo);
		post("/driver/appointRoute/getAppointRouteList", params, listener);
	}

	// 添加订阅路线
	public void addAppointRoute(String staProvinceId, String staCityId, String endProvinceId,
			String endCityId, MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Unlike the filters of goodsOrderList, all four ids go in with put, so each key is sent
		// even when its value is empty.
		params.put("staProvinceId", staProvinceId);
		params.put("staCityId", staCityId);
		params.put("endProvinceId", endProvinceId);
		params.put("endCityId", endCityId);
		post("/driver/appointRoute/addAppointRoute", params, listener);
	}

	// 定向接单开关状态, data 为 "Y" 或 "N"
	public void getOpenDxjdStatus(MainApplication.ResponseCallBack<JSONObject> listener) {
		post("/driver/user/getOpenDxjdStatus", null, listener);
	}

	// 开关定向接单, status 为 "Y" 或 "N"
	public void switchOpenDxjd(String status, MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// The form key is openDxjd, whatever the parameter is called here.
		params.put("openDxjd", status);
		post("/driver/user/switchOpenDxjd", params, listener);
	}

	public static ArrayList<GoodsOrderEntity> parseGoodsOrderEntitys(String jsonGoodsOrderEntityArr) {
		// Expects the list's array text, so the list must already be pulled out of the reply. The
		// TypeToken keeps the element type for JsonUtils.
		ArrayList<GoodsOrderEntity> arrGoodsOrderEntity = JsonUtils.fromJson(jsonGoodsOrderEntityArr,
				new TypeToken<ArrayList<GoodsOrderEntity>>() {
				}.getType());
		return arrGoodsOrderEntity;
	}

	public static ArrayList<AppointRouteEntity> parseAppointRouteEntitys(String jsonAppointRouteEntityArr) {
		// Same pattern, for the subscribed routes.
		ArrayList<AppointRouteEntity> arrAppointRouteEntity = JsonUtils.fromJson(jsonAppointRouteEntityArr,
				new TypeToken<ArrayList<AppointRouteEntity>>() {
				}.getType());
		return arrAppointRouteEntity;
	}
}
