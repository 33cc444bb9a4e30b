/*
 * get answers from the ImageCache synchronously on the caller's thread when it can; otherwise it
 * records a new ImageRequest in mRequests and adds it to the RequestQueue. The request decodes on
 * a worker thread; on the main thread its listener fills the cache and calls the ImageListener,
 * which also receives errors.
 */
package com.cydanex.translator.framework.net.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydanex.translator.framework.net.volley.NetworkResponse;
import com.cydanex.translator.framework.net.volley.Request;
import com.cydanex.translator.framework.net.volley.RequestQueue;
import com.cydanex.translator.framework.net.volley.Response;
import com.cydanex.translator.framework.net.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads images through a cache keyed by the plain url. A cached image is answered at once
 * (isImmediate true); otherwise it is fetched, decoded no larger than needed, put in the cache
 * and answered on the main thread. cancel() drops every request this loader made.
 */
public class ImageLoader {

    public interface ImageCache {
        public Bitmap getBitmap(String url);

        public void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        public void onResponse(String url, ImageContainer response, boolean isImmediate);
    }

    /**
     * Inner class; mBitmap is null in the placeholder that get returns on a cache miss.
     */
    public class ImageContainer {
        private final Bitmap mBitmap;
        private final String mRequestUrl;

        public ImageContainer(Bitmap bitmap, String requestUrl) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;
    /**
     * Guarded by itself because get and cancel may run on different threads; only cancel empties
     * it, finished requests included.
     */
    private final List<Request<?>> mRequests = new ArrayList<Request<?>>();
    /**
     * A later setHeaders does not reach requests already built.
     */
    private Map<String, String> mHeaders;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public ImageContainer get(final String requestUrl, final ImageListener listener,
                              int maxWidth, int maxHeight) {
        // The lookup ignores maxWidth and maxHeight, so a bitmap cached at one size answers every
        // size.
        Bitmap cached = mCache.getBitmap(requestUrl);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl);
            listener.onResponse(requestUrl, container, true);
            return container;
        }

        // Passing listener as the error listener works because ImageListener extends
        // Response.ErrorListener.
        ImageRequest request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(String url, Bitmap bitmap) {
                // Cached before the listener runs; two gets for one url before the first answer
                // each start a request.
                mCache.putBitmap(url, bitmap);
                listener.onResponse(url, new ImageContainer(bitmap, url), false);
            }
        }, maxWidth, maxHeight, listener);
        request.setHeaders(mHeaders);
        synchronized (mRequests) {
            mRequests.add(request);
        }
        mRequestQueue.add(request);
        // Not tied to the request; the bitmap arrives only through the listener, with isImmediate
        // false.
        return new ImageContainer(null, requestUrl);
    }

    public void cancel() {
        synchronized (mRequests) {
            for (Request<?> request : mRequests) {
                // Canceled requests stay silent, since perform and deliver both check isCanceled.
                request.cancel();
            }
            mRequests.clear();
        }
    }

    /**
     * Decodes the answer, sampled down by powers of two to fit maxWidth x maxHeight (0: no
     * limit).
     */
    private static class ImageRequest extends Request<Bitmap> {
        private final Response.Listener<Bitmap> mListener;
        private final int mMaxWidth;
        private final int mMaxHeight;

        ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                     Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mListener = listener;
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            byte[] data = response.data;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles the sample while halving once more still meets a limit: 1600x1200 with max
            // 400x300 goes 1, 2, 4 and stops at 4, giving 400x300; limits of 0 leave 1.
            while ((mMaxWidth > 0 && options.outWidth / (sample * 2) >= mMaxWidth)
                    || (mMaxHeight > 0 && options.outHeight / (sample * 2) >= mMaxHeight)) {
                sample *= 2;
            }
            // Fresh options so the second pass decodes pixels; inSampleSize 4 reads every fourth
            // pixel each way.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Null when the bytes are not a decodable image, including an empty body.
            if (bitmap == null) {
                return Response.error(new VolleyError("not an image"));
            }
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Bitmap response) {
            mListener.onResponse(getUrl(), response);
        }
    }
}
