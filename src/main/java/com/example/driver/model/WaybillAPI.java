/*
 * Wraps the driver's order endpoints: accepting or refusing an order, marking it delivered or
 * arrived at the unloading place, listing orders by status one page at a time, and fetching one
 * order's details. Every request builds a TreeMap of form fields and passes it, with the caller's
 * callback, to the post method inherited from BaseAPI, so replies arrive asynchronously through
 * that callback. Two static helpers turn the JSON text of a detail or of a list into entity
 * objects.
 */
package com.example.driver.model;

import com.example.driver.model.entity.WaybillDetailEntity;
import com.example.driver.model.entity.WaybillEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;

/**
 * 订单Api
 */
public class WaybillAPI extends BaseAPI {// 接口类

	public WaybillAPI(MainApplication mainApplication) {
		super(mainApplication);
	}

	// 发货（订单配送中）
	public void deliveryGoodsOrder(String goodsOrderId,
                                   MainApplication.ResponseCallBack<JSONObject> listener) {
		// The four status-change calls send only goodsOrderId and differ only in the endpoint
		// path.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goodsOrderId", goodsOrderId);
		post("/driver/goodsOrder/deliveryGoodsOrder", params, listener);
	}

	// 到达卸货地(订单待卸货)
	public void shipmentGoodsOrder(String goodsOrderId,
                                   MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goodsOrderId", goodsOrderId);
		post("/driver/goodsOrder/shipmentGoodsOrder", params, listener);
	}

	// 拒单
	public void refuseGoodsOrder(String goodsOrderId,
                                 MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goodsOrderId", goodsOrderId);
		post("/driver/goodsOrder/refuseGoodsOrder", params, listener);
	}

	// 接单
	public void acceptGoodsOrder(String goodsOrderId,
                                 MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goodsOrderId", goodsOrderId);
		post("/driver/goodsOrder/acceptGoodsOrder", params, listener);
	}

	// 获取司机订单列表
	public void getDriverGoodsOrderListPages(int pageNo, String orderStatus,
			MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Both filters go into one sorted map, and pageNo is turned into text, so page 2 with
		// status s sends orderStatus=s and pageNo="2".
		params.put("orderStatus", orderStatus);
		params.put("pageNo", "" + pageNo);
		post("/driver/goodsOrder/getDriverGoodsOrderListPages", params,
				listener);
	}

	// 获取订单详情
	public void getDriverGoodsOrderInfoById(String goodsOrderId,
			MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goodsOrderId", goodsOrderId);
		post("/driver/goodsOrder/getDriverGoodsOrderInfoById", params, listener);
	}

	public static WaybillDetailEntity parseWaybillDetailEntity(
			String jsonWaybillDetailEntityStr) {
		WaybillDetailEntity entity = JsonUtils.fromJson(
				jsonWaybillDetailEntityStr, WaybillDetailEntity.class);
		return entity;
	}

	public static ArrayList<WaybillEntity> parseWaybillEntityEntitys(
			String jsonWaybillEntityArr) {
		// The TypeToken subclass keeps ArrayList<WaybillEntity> at runtime, so each element is
		// built as a WaybillEntity rather than a generic map.
		ArrayList<WaybillEntity> arrWaybillEntity = JsonUtils.fromJson(
				jsonWaybillEntityArr, new TypeToken<ArrayList<WaybillEntity>>() {
				}.getType());
		return arrWaybillEntity;
	}
}
