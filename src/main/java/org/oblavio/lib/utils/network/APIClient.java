/*
 * Creates one Volley request queue on first use and shares it across the app. Each request is
 * tagged, given a fixed timeout with no retries, and then queued; cancelRequests drops every
 * request that carries a given tag.
 */
package org.oblavio.lib.utils.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.oblavio.lib.Config;

/**
 * Holds the one Volley request queue of the app. Requests carry a tag so that a screen can
 * cancel what it queued.
 */
public class APIClient {
    private static APIClient instance;
    private final RequestQueue mRequestQueue;

    private APIClient(Context context) {
        // The application context keeps the queue from holding on to whichever screen asked for it
        // first.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized APIClient getInstance(Context context) {
        if (instance == null) {
            instance = new APIClient(context);
        }
        return instance;
    }

    /**
     * Queues the request under the tag. Each request waits up to Config.SO_TIMEOUT and is not
     * sent again on failure, so a form post reaches the server at most once.
     */
    public <T> void addToRequestQueue(Request<T> request, Object tag) {
        request.setTag(tag);
        // With zero retries, a timeout fails the request outright.
        request.setRetryPolicy(new DefaultRetryPolicy(Config.SO_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    public void cancelRequests(Object tag) {
        // Volley does not deliver cancelled requests, so a closing screen can cancel by its tag to
        // stop late callbacks.
        mRequestQueue.cancelAll(tag);
    }
}
