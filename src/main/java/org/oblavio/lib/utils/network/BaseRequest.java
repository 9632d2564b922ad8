/*
 * Base for Volley requests that send either a raw UTF-8 body or form params, with custom headers
 * when given. Volley calls getHeaders and getBody while sending, parseNetworkResponse on a worker
 * thread, and deliverResponse on the main thread. The callback also serves as the error listener.
 * Subclasses can set mParams or mRequestBody before sending; when both are set, the body wins.
 */
package org.oblavio.lib.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.oblavio.lib.MainApplication;

/**
 * Volley request that sends a raw body or form params with optional headers and hands the result
 * to a {@link MainApplication.ResponseCallBack}; errors reach the same callback.
 */
public abstract class BaseRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";

    private final MainApplication.ResponseCallBack<T> mListener;
    private final Map<String, String> mHeaders;
    protected Map<String, String> mParams;
    protected String mRequestBody;

    /**
     * A request with a body is posted; without one it is a GET.
     */
    public BaseRequest(String url, String requestBody, MainApplication.ResponseCallBack<T> listener) {
        this(requestBody == null ? Method.GET : Method.POST, url, null, null, requestBody, listener);
    }

    public BaseRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                       String requestBody, MainApplication.ResponseCallBack<T> listener) {
        // The callback is handed to Volley as the error listener, so failures reach it through
        // Volley's error path.
        super(method, url, listener);
        mListener = listener;
        mHeaders = headers;
        mParams = params;
        mRequestBody = requestBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mHeaders != null) {
            return mHeaders;
        }
        // Without custom headers, Volley's default set is used.
        return super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    /**
     * The raw body when one is set, otherwise the form-encoded params.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mRequestBody != null) {
            try {
                return mRequestBody.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch is not reached; if it were, the
                // request would carry no body.
                return null;
            }
        }
        // Volley form-encodes getParams here, and null or empty params give no body.
        return super.getBody();
    }

    /**
     * Decodes the body as text in the charset of the response headers.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cast is unchecked: the value delivered is the decoded String, whatever T is. The
            // cache headers come from the response.
            return Response.success((T) text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
