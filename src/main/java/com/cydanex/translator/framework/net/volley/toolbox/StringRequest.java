/*
 * A Request that decodes the body as text in parseNetworkResponse and hands it to the optional
 * success listener on the main thread; errors go to the listener passed to super.
 */
package com.cydanex.translator.framework.net.volley.toolbox;

import com.cydanex.translator.framework.net.volley.NetworkResponse;
import com.cydanex.translator.framework.net.volley.Request;
import com.cydanex.translator.framework.net.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * Answer as text, in the charset the server names (UTF-8 when it names none).
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Reached when the named charset is unsupported; the platform default charset decodes
            // instead of failing the request.
            parsed = new String(response.data);
        }
        // The cache metadata may be null when the headers forbid caching.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed; the text is then dropped.
        if (mListener != null) {
            mListener.onResponse(getUrl(), response);
        }
    }
}
