/*
 * Sends string GET and POST requests on one Volley queue and keeps the newest request per URL in
 * mRequestMap for cancelRequest. Both success and error callbacks forward to the caller's listener
 * and then remove the URL's entry. Headers live in a static map that setHeader replaces wholesale.
 * GET requests receive that map when they are built, while POST requests return the field from
 * getHeaders, so they carry whichever map is installed when the queue asks.
 */
package com.cydanex.translator.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.cydanex.translator.framework.net.volley.AuthFailureError;
import com.cydanex.translator.framework.net.volley.Request;
import com.cydanex.translator.framework.net.volley.RequestQueue;
import com.cydanex.translator.framework.net.volley.Response;
import com.cydanex.translator.framework.net.volley.VolleyError;
import com.cydanex.translator.framework.net.volley.toolbox.StringRequest;
import com.cydanex.translator.framework.net.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for string GET and POST requests. Each request keeps its own listener and POST
 * params; the latest request for each URL is tracked for cancelRequest.
 */
public class KCRequestMgr {

    private static KCRequestMgr mKCRequestMgr;

    private RequestQueue mQueue;

    /**
     * Shared by every request; setHeader replaces it and never merges into it.
     */
    private static Map<String, String> headMap = new HashMap<String, String>();

    /**
     * Plain HashMap keyed by URL; a second request for the same URL overwrites the first, and the
     * first one's later completion still removes the newer entry.
     */
    private Map<String, StringRequest> mRequestMap;

    private KCRequestMgr(Context context) {
        mQueue = Volley.newRequestQueue(context);
        mRequestMap = new HashMap<String, StringRequest>();
    }

    /**
     * Lazy and unsynchronized; the first caller's context builds the queue, and later contexts are
     * ignored.
     */
    public static KCRequestMgr getKCRequestMgr(Context mContext) {
        if (mKCRequestMgr == null) {
            mKCRequestMgr = new KCRequestMgr(mContext);
        }

        return mKCRequestMgr;
    }

    public static void setHeader(Map head) {
        headMap = head;
    }
    public void getRequest(String url, final KCListener.Listener<String> listener) {
        // A null or empty URL reports an error with a null KCError and queues nothing.
        if (TextUtils.isEmpty(url)) {
            listener.onRequestError(url, null);
            return;
        }

        StringRequest mRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String url, String response) {
                        // Each response goes to the listener of its own request, also when
                        // another request for the same URL was made meanwhile.
                        if (listener != null) {
                            listener.onDataReturned(url, response);
                        }
                        mRequestMap.remove(url);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(String url, VolleyError error) {
                        if (listener != null) {
                            listener.onRequestError(url, new KCError());
                        }
                        mRequestMap.remove(url);
                    }
                });
        // The current static map is passed at build time; a later setHeader does not affect this
        // request.
        mRequest.setHeaders(headMap);
        mQueue.add(mRequest);

        // Recorded after queueing; it replaces any earlier request for the same URL.
        mRequestMap.put(url, mRequest);
    }

    public void postKCString(final String url, final Map map,
                             final KCListener.Listener<String> listener) {

        // Unlike getRequest, no URL check is made before queueing.
        StringRequest mPostRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String url, String response) {
                        if (listener != null) {
                            listener.onDataReturned(url, response);
                        }
                        mRequestMap.remove(url);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(String url, VolleyError error) {
                        if (listener != null) {
                            listener.onRequestError(url, new KCError());
                        }
                        mRequestMap.remove(url);
                    }
                }) {
            @Override
            protected Map<String, String> getParams(String url)
                    throws AuthFailureError {
                // this request's own map: a later POST to the same URL does not replace it
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Reads the static field on every call, unlike getRequest's one-time setHeaders,
                // so the map installed when headers are requested is the one that is sent.
                return headMap;
            }
        };

        mQueue.add(mPostRequest);
        mRequestMap.put(url, mPostRequest);
    }

    /**
     * Cancelling leaves the request entry for the URL in place.
     */
    public void cancelRequest(String url) {
        // Only the newest request for a URL can be reached; earlier ones for the same URL cannot
        // be cancelled here.
        StringRequest mRequest = mRequestMap.get(url);
        if (mRequest == null){
            return;
        }

        mRequest.cancel();
    }
}
