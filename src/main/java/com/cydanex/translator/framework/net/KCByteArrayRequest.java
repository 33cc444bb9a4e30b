/*
 * Volley request that hands the raw response bytes to a listener together with the request URL,
 * and picks how to encode the body from the runtime type of the post object given at construction.
 * A PostMap supplies an HttpEntity, taken once in the constructor, which then drives both getBody
 * and getBodyContentType. A Map is handed out through getParams, and a String is sent as UTF-8.
 * getHeaders returns a fresh HashMap in place of a null or empty map, so callers get a map they
 * can add to.
 */
package com.cydanex.translator.framework.net;

import com.cydanex.translator.framework.net.volley.AuthFailureError;
import com.cydanex.translator.framework.net.volley.NetworkResponse;
import com.cydanex.translator.framework.net.volley.Request;
import com.cydanex.translator.framework.net.volley.Response;
import com.cydanex.translator.framework.net.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class KCByteArrayRequest extends Request<byte[]> {
    /**
     * May be a String, a PostMap, a Map or anything else; only those three types change the body,
     * and any other object leaves getBody to the base class.
     */
    private Object mPostBody = null;
    /**
     * Non-null only when the post body is a PostMap; it is set once, in the constructor.
     */
    private HttpEntity httpEntity = null;
    private Response.Listener<byte[]> mListener;

    public KCByteArrayRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    /**
     * Argument order differs from the three-argument constructor: here the url comes before the
     * method.
     */
    public KCByteArrayRequest(String url, int method, Object postBody,
                              Response.Listener<byte[]> listener, Response.ErrorListener error) {
        this(method, url, error);
        this.mPostBody = postBody;
        this.mListener = listener;
        if (mPostBody != null
                && mPostBody instanceof PostMap) {
            httpEntity = ((PostMap) mPostBody).getEntity();
        }
    }

    @Override
    protected Map<String, String> getParams(String url)
            throws AuthFailureError {
        // A Map body becomes the params only when no entity was taken from the post object.
        if (httpEntity == null && mPostBody != null
                && (mPostBody instanceof Map)) {
            return (Map<String, String>) mPostBody;
        }
        return null;
    }

    public void stop() {

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // equals compares contents, so any empty map, Collections.emptyMap() included, is swapped
        // for a new HashMap that callers can add to.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        return headers;
    }

    @Override
    public String getBodyContentType() {
        // The content type is read from the entity. With no entity the body is form params.
        return httpEntity != null ? httpEntity.getContentType().getValue()
                : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        byte[] arr = null;

        // String and PostMap bodies never overlap, because String is final, so the entity branch
        // below never sees a String body; an empty string sends no body at all.
        if (mPostBody != null
                && (mPostBody instanceof String)) {
            String postString = (String) mPostBody;
            if (postString.length() == 0) {
                return null;
            }
            try {
                arr = postString.getBytes("UTF-8");
                return arr;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (httpEntity != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // The entity is written into memory on each call; a write failure sends no body
                // (null) rather than a partial one.
                httpEntity.writeTo(baos);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            arr = baos.toByteArray();
        } else {
            // Reached for Map bodies, which arrive through getParams, and for any other post
            // object.
            arr = super.getBody();
        }
        return arr;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(
            NetworkResponse response) {
        // The bytes are passed on unchanged; the cache entry is built from the response headers.
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // The listener receives the request URL alongside the bytes.
        mListener.onResponse(getUrl(), response);
    }

}
