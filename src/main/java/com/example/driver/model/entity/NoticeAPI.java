/*
 * Requests one page of notices and parses a JSON array into NoticeEntity objects.
 */
package com.example.driver.model.entity;

import com.example.driver.model.BaseAPI;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;

public class NoticeAPI extends BaseAPI {

    public NoticeAPI(MainApplication mainApplication) {
        super(mainApplication);
    }

    public void getNoticeList(int pageNO, MainApplication.ResponseCallBack<JSONObject> responseCallBack) {
        TreeMap<String, String> params = new TreeMap<>();

        // The page number is sent as text, so 3 becomes "3".
        params.put("pageNo", pageNO + "");
        post("/driver/notice/getNoticeList", params, responseCallBack);
    }

    public static ArrayList<NoticeEntity> parseNoticeEntitys(String data) {
        // The anonymous TypeToken subclass keeps the element type NoticeEntity, which a plain
        // class literal would lose to erasure.
        return JsonUtils.fromJson(data, new TypeToken<ArrayList<NoticeEntity>>() {
        }.getType());
    }
}
