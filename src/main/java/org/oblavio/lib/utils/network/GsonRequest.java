/*
 * Volley request that decodes the response body as text and hands it to JsonUtils to build an
 * object of a caller-chosen class. Constructor arguments pass straight to BaseRequest, except the
 * target class, which is kept for parsing.
 */
package org.oblavio.lib.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by
 * Gson.
 */
public class GsonRequest<T> extends BaseRequest<T> {
    /**
     * Target type given to JsonUtils.fromJson for each response.
     */
    private final Class<T> mClazz;


    public GsonRequest(String url, String requestBody, Class<T> clazz, MainApplication.ResponseCallBack<T> listener) {

        super(url, requestBody, listener);
        this.mClazz = clazz;
    }

    /**
     * Only encoding and JSON-syntax failures become a ParseError result; any other exception
     * thrown by JsonUtils propagates out of this method.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // The body is decoded with the charset named in the response headers, not a fixed one.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // Cache headers are kept with the parsed object, so Volley can cache this result like
            // any other response.
            result = Response.success(
                    JsonUtils.fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
