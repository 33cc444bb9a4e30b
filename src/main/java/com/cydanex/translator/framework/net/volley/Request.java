/*
 * Holds the method, url, headers, retry policy and cancel flag of one request and builds its form
 * body from getParams. Subclasses supply the parsing and delivery of results. Errors go to the
 * listener given to the constructor, together with the url.
 */
package com.cydanex.translator.framework.net.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request. Subclasses parse the answer on a worker thread (parseNetworkResponse) and
 * hand it out on the main thread (deliverResponse).
 */
public abstract class Request<T> {

    /**
     * Only GET and POST exist, as int codes.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String PARAMS_ENCODING = "UTF-8";

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Map<String, String> mHeaders;
    private boolean mShouldCache = true;
    /**
     * volatile so a cancel made on one thread is seen at once by a thread calling isCanceled.
     */
    private volatile boolean mCanceled = false;
    /**
     * Each request gets its own policy instance, which matters because the policy counts its
     * retries.
     */
    private DefaultRetryPolicy mRetryPolicy =
            new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The map is kept as given, not copied.
     */
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    /**
     * The map given to setHeaders, or an empty map.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mHeaders == null) {
            return Collections.emptyMap();
        }
        return mHeaders;
    }

    /**
     * Returns this so setters can be chained.
     */
    public Request<?> setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    /**
     * Timeout and retries of this request; by default 10 s and no retry.
     */
    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * After cancel nothing is delivered for this request.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * POST form params; the url is this request's url.
     */
    protected Map<String, String> getParams(String url) throws AuthFailureError {
        // The default null means no body; the url argument lets an override choose params by url.
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    /**
     * The params form-encoded as UTF-8, or null when there are none.
     */
    public byte[] getBody() throws AuthFailureError {
        // Pairs are joined in the map's iteration order, e.g. q=a b and n=3 give "q=a+b&n=3".
        Map<String, String> params = getParams(mUrl);
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // values are turned into text, a raw Map may hold other types
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), PARAMS_ENCODING));
                sb.append('=');
                // A null value is sent as the text "null".
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), PARAMS_ENCODING));
            }
            return sb.toString().getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    /**
     * With no listener the error is dropped without notice.
     */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(mUrl, error);
        }
    }
}
