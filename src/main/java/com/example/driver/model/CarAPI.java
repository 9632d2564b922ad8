/*
 * Fetches the car type and car length option lists. Its static helpers turn the JSON array text of
 * each list into an ArrayList of ModelEntity or CommanderEntity.
 */
package com.example.driver.model;

import com.example.driver.model.entity.CommanderEntity;
import com.example.driver.model.entity.ModelEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;

/**
 * 车辆Api: the car type (车型) and car length (车长) choices. Both lists come back as the "data"
 * array.
 */
public class CarAPI extends BaseAPI {// 接口类

	public CarAPI(MainApplication mainApplication) {
		super(mainApplication);
	}

	// 获取全部车型
	public void getAllCarTypeList(MainApplication.ResponseCallBack<JSONObject> listener) {
		post("/driver/car/getAllCarTypeList", null, listener);
	}

	// 获取全部车长
	public void getAllCarLengthList(MainApplication.ResponseCallBack<JSONObject> listener) {
		post("/driver/car/getAllCarLengthList", null, listener);
	}

	public static ArrayList<ModelEntity> parseModelEntitys(String jsonModelEntityArr) {
		// The anonymous TypeToken subclass carries the full type ArrayList<ModelEntity> at
		// runtime, which a class literal cannot express, so JsonUtils gets the element type.
		ArrayList<ModelEntity> arrModelEntity = JsonUtils.fromJson(jsonModelEntityArr,
				new TypeToken<ArrayList<ModelEntity>>() {
				}.getType());
		return arrModelEntity;
	}

	public static ArrayList<CommanderEntity> parseCommanderEntitys(String jsonCommanderEntityArr) {
		// Same as parseModelEntitys, with CommanderEntity elements; the input must be array text,
		// not the whole reply.
		ArrayList<CommanderEntity> arrCommanderEntity = JsonUtils.fromJson(jsonCommanderEntityArr,
				new TypeToken<ArrayList<CommanderEntity>>() {
				}.getType());
		return arrCommanderEntity;
	}
}
