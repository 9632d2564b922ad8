/*
 * Wraps the driver and vehicle verification calls. The two submit methods gather their non-empty
 * fields into a key-sorted TreeMap and post them, and the two fetch methods post with no
 * parameters. The static parse helpers turn returned JSON text into a DriverEntity or CarEntity.
 * Every call goes through BaseAPI.post, so the token header and the callback order come from
 * there.
 */
package com.example.driver.model;

import com.example.driver.model.entity.CarEntity;
import com.example.driver.model.entity.DriverEntity;

import java.util.TreeMap;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;

/**
 * 认证Api. The photos are sent as the keys their uploads were stored under. Empty values are left
 * out, so a re-submit without a new photo keeps the one already on record.
 */
public class AuthenticationAPI extends BaseAPI {// 接口类

	public AuthenticationAPI(MainApplication mainApplication) {
		super(mainApplication);
	}

	// 司机身份认证
	public void shipperCompanyInfoAuthen(String trueName, String idCardNo,
			String idCardFrontPhoto, String idCardBackPhoto, String drivingPhoto,
			String qualificationCertificate, String roadTransportLicense,
			MainApplication.ResponseCallBack<JSONObject> listener) {
		// A field passed as empty is simply absent from the request, and TreeMap keeps the keys in
		// sorted order.
		TreeMap<String, String> params = new TreeMap<String, String>();
		putIfNotEmpty(params, "trueName", trueName);
		putIfNotEmpty(params, "idCardNo", idCardNo);
		putIfNotEmpty(params, "idCardFrontPhoto", idCardFrontPhoto);
		putIfNotEmpty(params, "idCardBackPhoto", idCardBackPhoto);
		putIfNotEmpty(params, "drivingPhoto", drivingPhoto);
		putIfNotEmpty(params, "qualificationCertificate", qualificationCertificate);
		putIfNotEmpty(params, "roadTransportLicense", roadTransportLicense);
		// The reply reaches listener as a JSONObject, after listener.onLoading has run inside
		// post.
		post("/driver/authen/driverInfoAuthen", params, listener);
	}

	// 获取司机认证信息
	public void getDriverInfoByUserId(MainApplication.ResponseCallBack<JSONObject> listener) {
		// No parameters are sent; only the token header added by post goes with the request.
		post("/driver/authen/getDriverInfoByUserId", null, listener);
	}

	// 车辆认证 type: YELLOW_CARD 黄牌, BLUE_CARD 蓝牌
	public void carInfoAuthen(String type, String plateNumber, String carTypeId,
			String carLengthId, String travelPhoto, String carFrontPhoto,
			String carSidePhoto, String carBackPhoto,
			MainApplication.ResponseCallBack<JSONObject> listener) {
		// Same shape as the driver submission: eight optional fields, each one left out when
		// empty.
		TreeMap<String, String> params = new TreeMap<String, String>();
		putIfNotEmpty(params, "type", type);
		putIfNotEmpty(params, "plateNumber", plateNumber);
		putIfNotEmpty(params, "carTypeId", carTypeId);
		putIfNotEmpty(params, "carLengthId", carLengthId);
		putIfNotEmpty(params, "travelPhoto", travelPhoto);
		putIfNotEmpty(params, "carFrontPhoto", carFrontPhoto);
		putIfNotEmpty(params, "carSidePhoto", carSidePhoto);
		putIfNotEmpty(params, "carBackPhoto", carBackPhoto);
		post("/driver/authen/carInfoAuthen", params, listener);
	}

	// 获取车辆认证信息
	public void getDriverCarInfoByUserId(MainApplication.ResponseCallBack<JSONObject> listener) {
		post("/driver/authen/getDriverCarInfoByUserId", null, listener);
	}

	public static DriverEntity parseDriverEntity(String jsonDriverEntityStr) {
		// Expects the JSON text of a single driver object, which JsonUtils maps onto
		// DriverEntity's fields. Nothing here checks the input, so whatever fromJson does on bad
		// text reaches the caller.
		DriverEntity entity = JsonUtils.fromJson(jsonDriverEntityStr, DriverEntity.class);
		return entity;
	}

	public static CarEntity parseCarEntity(String jsonCarEntityStr) {
		// Same as parseDriverEntity, for a single car object.
		CarEntity entity = JsonUtils.fromJson(jsonCarEntityStr, CarEntity.class);
		return entity;
	}
}
