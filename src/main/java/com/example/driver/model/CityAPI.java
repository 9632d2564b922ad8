/*
 * Fetches the province, city and district tree in one call and parses its array text into a list
 * of AddressEntity roots.
 */
package com.example.driver.model;

import com.example.driver.model.entity.AddressEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;

/**
 * 地区Api. The "data" array is the whole tree: provinces, their cities, and the cities' districts.
 */
public class CityAPI extends BaseAPI {// 接口类

	public CityAPI(MainApplication mainApplication) {
		super(mainApplication);
	}

	// 获取省市区
	public void getGeoVoList(MainApplication.ResponseCallBack<JSONObject> listener) {
		post("/driver/geo/getGeoVoList", null, listener);
	}

	public static ArrayList<AddressEntity> parseAddressEntitys(String jsonAddressEntityArr) {
		// Only the top level is typed here. The lower levels nest through AddressEntity's own
		// children field, so this one call parses all three.
		ArrayList<AddressEntity> arrAddressEntity = JsonUtils.fromJson(jsonAddressEntityArr,
				new TypeToken<ArrayList<AddressEntity>>() {
				}.getType());
		return arrAddressEntity;
	}
}
