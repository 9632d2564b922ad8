/*
 * Volley request whose response body is parsed into a JSONObject and logged on the way. Its
 * constructors cover three cases: a raw body string, form parameters with any HTTP method, and a
 * POST carrying headers and form parameters. getBodyContentType then labels the body from
 * whichever of these was supplied.
 */
package org.oblavio.lib.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.LogUtil;

/**
 * Volley adapter for requests whose response is parsed into a {@link JSONObject}.
 */
public class JSONRequest extends BaseRequest<JSONObject> {

    public JSONRequest(String url, String requestBody, MainApplication.ResponseCallBack<JSONObject> listener) {
        super(url, requestBody, listener);
    }

    /**
     * Form parameters with no custom headers and no raw body, so getBodyContentType reports a
     * form-encoded body when params are non-empty.
     */
    public JSONRequest(int method, String url, Map<String, String> params, MainApplication.ResponseCallBack<JSONObject> listener) {
        super(method, url, null, params, null, listener);
    }

    /**
     * Always POST, with both custom headers and form parameters.
     */
    public JSONRequest(String url, Map<String, String> headers, Map<String, String> postParams, MainApplication.ResponseCallBack<JSONObject> callBack) {
        super(Request.Method.POST, url, headers, postParams, null, callBack);
    }


    /**
     * Form parameters win over a raw body: if both are set, the type is form-encoded. An empty
     * params map or an empty body string counts as absent, and with neither present the
     * BaseRequest default is used.
     */
    @Override
    public String getBodyContentType() {
        if (mParams != null && mParams.size() > 0) {
            return "application/x-www-form-urlencoded; charset=utf-8";
        } else if (mRequestBody != null && !"".equals(mRequestBody)) {
            return "application/json; charset=utf-8";
        }

        return super.getBodyContentType();
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        super.parseNetworkResponse(response);
        Response<JSONObject> result;
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The full decoded body is written to the log before parsing, so even malformed JSON
            // shows up there.
            LogUtil.d("JSONRequest", "返回数据:" + json);

            // A body that is not a JSON object, such as a top-level array, throws JSONException
            // here and ends as a ParseError.
            JSONObject ret = new JSONObject(json);
            result = Response.success(
                    ret,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }


}
