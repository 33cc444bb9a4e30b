/*
 * Fetches and posts byte arrays through its own Volley queue, wrapping each call in a
 * KCByteArrayRequest. getByteArray and postByteArray reject an empty URL, then pass through
 * request to sendRequest. sendRequest picks the method from the data type, applies the instance
 * header map and a retry policy, queues the request and records it under the URL for
 * cancelRequest. Listener callbacks do not touch mRequestMap, so an entry stays until a later
 * request for the same URL replaces it.
 */
package com.cydanex.translator.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.cydanex.translator.framework.net.volley.AuthFailureError;
import com.cydanex.translator.framework.net.volley.DefaultRetryPolicy;
import com.cydanex.translator.framework.net.volley.Request;
import com.cydanex.translator.framework.net.volley.RequestQueue;
import com.cydanex.translator.framework.net.volley.Response;
import com.cydanex.translator.framework.net.volley.VolleyError;
import com.cydanex.translator.framework.net.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class KCUploadMgr {

    /**
     * Timeout in milliseconds used by getByteArray: 10,000 ms, that is, ten seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Retry count used by getByteArray; with one retry, a request is tried at most twice.
     */
    private static final int RETRY_TIMES = 1;

    private static KCUploadMgr mKcUploadMgr;

    private RequestQueue mQueue;

    private Map<String, Request<?>> mRequestMap;

    /**
     * Per-instance headers, replaced wholesale by setHeader and attached to each request as it is
     * built.
     */
    private Map<String, String> headMap = new HashMap<String, String>();

    private KCUploadMgr(Context mContext) {
        mQueue = Volley.newRequestQueue(mContext);
        mRequestMap = new HashMap<String, Request<?>>();
    }

    public void setHeader(Map headMap) {
        this.headMap = headMap;
    }
    /**
     * Lazy and unsynchronized; the first context builds the queue.
     */
    public static KCUploadMgr getInstance(Context context) {
        if (mKcUploadMgr == null) {
            mKcUploadMgr = new KCUploadMgr(context);
        }
        return mKcUploadMgr;
    }

    public void getFileRequest(final String url,
                               final KCListener.Listener<Object> listener) {
    }

    public void getByteArray(final String url, Object data,
                             final KCListener.Listener<byte[]> listener) {
        // A null or empty URL fails at once with a null error and queues nothing.
        if (TextUtils.isEmpty(url)) {
            listener.onRequestError(url, null);
            return;
        }
        request(Request.Method.GET, url, data, null, listener, TIMEOUT_MS,
                RETRY_TIMES);
    }

    public void postByteArray(final String url, Object data,
                              final KCListener.Listener<byte[]> listener, int timeoutMs, int retryTimes) {
        if (TextUtils.isEmpty(url)) {
            listener.onRequestError(url, null);
            return;
        }
        // Non-PostMap data is sent as the POST body by KCByteArrayRequest: a String as UTF-8
        // bytes, a Map as params.
        request(Request.Method.POST, url, data, null, listener, timeoutMs,
                retryTimes);
    }

    private void request(int method, String url, Object data,
                         Map<String, String> headers, final KCListener.Listener<byte[]> listener,
                         int timeoutMs, int retryTimes) {
        sendRequest(method, url, data, headers,
                listener, timeoutMs, retryTimes);
    }

    private void sendRequest(int method, String url,
                             Object data, Map<String, String> headers,
                             final KCListener.Listener<byte[]> listener,
                             final int timeoutMs, final int retryTimes) {

        // Fails before anything is built, so no request is queued for a null listener.
        if (listener == null) {
            throw new NullPointerException();
        }

        Request<?> request = null;
        // A PostMap always goes out as a POST with response caching off, whatever method the
        // caller asked for; for example, getByteArray with a PostMap still sends a POST.
        if (data != null && data instanceof PostMap) {
            // PostMap bodies are always sent as an uncached POST
            request = new KCByteArrayRequest(url, Request.Method.POST, data,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(String url, byte[] response) {

                            listener.onDataReturned(url, response);

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(String url, VolleyError error) {
                    listener.onRequestError(url, new KCError());
                }

            });
            request.setShouldCache(false);
        } else {
            // Other data keeps the caller's method; KCByteArrayRequest decides the body from the
            // data's type.
            request = new KCByteArrayRequest(url, method, data,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(String url, byte[] response) {

                            listener.onDataReturned(url, response);

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(String url, VolleyError error) {
                    listener.onRequestError(url, new KCError());
                }

            });
        }
        if (headers != null && !headers.isEmpty()) {
            try {
                Map<String, String> originHeaders = request.getHeaders();
                originHeaders.putAll(headers);
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
        }
        if (mQueue == null) {
            throw new NullPointerException();
        }

        // Applied after any extra headers above; the map reference is read now, so a later
        // setHeader does not change this request.
        request.setHeaders(headMap);
        // With getByteArray's values, the first attempt gets a 10,000 ms timeout and there is one
        // retry, whose timeout is scaled by Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retryTimes,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
        // Overwrites any earlier request for the same URL; nothing removes entries when requests
        // finish.
        mRequestMap.put(url, request);
    }

    public void postStreamRequest(final String url, final KCListener.Listener<Object> listener, final int timeoutMs, final int retryTimes) {
    }

    public void cancelRequest(String url) {
        // Only the newest request per URL is reachable; unknown URLs are ignored, and the entry is
        // kept after cancelling.
        Request<?> mRequest = mRequestMap.get(url);
        if (mRequest == null){
            return;
        }

        mRequest.cancel();
    }
}
