package org.oblavio.lib.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Maps a Volley error object to a short message meant for display.
 */
public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.<br>
     * 根据volley的error来返回相应的错误信息
     *
     * @param error
     * @return
     */
    public static String getMessage(Object error) {

        String errorMessage;

        // Order matters: the specific subclasses are tested before the general VolleyError branch,
        // which would otherwise catch them all.
        if (error instanceof TimeoutError) {
            errorMessage = "连接或响应超时";
        } else if (error instanceof ParseError) {
            errorMessage = "数据解析错误";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            VolleyError err = (VolleyError) error;
            NetworkResponse response = err.networkResponse;
            if (response == null) {
                errorMessage = "服务器错误：未知";
            } else {
                errorMessage = "服务器错误：" + response.statusCode;
            }
        } else if (error instanceof NetworkError || error instanceof NoConnectionError) {
            errorMessage = "连接服务失败";
        } else if (error instanceof VolleyError) {
            VolleyError err = (VolleyError) error;
            errorMessage = "" + err.getMessage();
        } else
            errorMessage = "其他未知错误";

        return errorMessage;
    }


}
