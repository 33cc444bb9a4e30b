/*
 * Loads bitmaps through one shared Volley queue and one disk-backed image cache, held by a lazily
 * built singleton. Each getKCBitmap or preLoadBitmap call builds a new ImageLoader whose cache
 * adapter reads and writes mImageCache. The call records the caller's listener and the loader
 * under the URL, and both entries are removed when the loader reports success or failure.
 * cancelRequest reaches the loader by URL. The static stop tears down the queue, clears the cache
 * and drops the singleton, so the next getKCImageMgr call builds everything anew; mQueue is static
 * so that onPause and stop can reach it without an instance.
 */
package com.cydanex.translator.framework.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydanex.translator.framework.cache.KCCachePool;
import com.cydanex.translator.framework.cache.KCImageCache;
import com.cydanex.translator.framework.net.volley.RequestQueue;
import com.cydanex.translator.framework.net.volley.VolleyError;
import com.cydanex.translator.framework.net.volley.toolbox.ImageLoader;
import com.cydanex.translator.framework.net.volley.toolbox.Volley;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KCImageMgr {

    /**
     * Newest image listener per URL; the cache adapter reads it to send onPrepare on a cache miss.
     */
    private Map<String, KCListener.ImageListener<Bitmap>> mImageListener;

    private Map<String, KCListener.FileListener<String>> mFilePathListener;

    private static RequestQueue mQueue;

    private static KCImageMgr mKCImageMgr;
    private KCImageCache mImageCache;
    private KCCachePool mCachePool;
    /**
     * Newest loader per URL, used only for cancelling; entries are dropped by URL when a load
     * finishes.
     */
    private Map<String, ImageLoader> mRequestMap;

    /**
     * Set by setHeaders and applied to loaders that getKCBitmap builds afterwards; preLoadBitmap
     * does not apply it.
     */
    private Map<String, String> headerMap;

    private KCImageMgr(Context aContext, KCCachePool aCachePool) {
        mQueue = Volley.newRequestQueue(aContext);
        mImageListener = new ConcurrentHashMap<String, KCListener.ImageListener<Bitmap>>();
        mFilePathListener = new ConcurrentHashMap<String, KCListener.FileListener<String>>();

        // Built with 100, 1024 * 1024 * 5 = 5,242,880 and a "Cache" folder in the app cache
        // directory; when a pool is given, the cache joins it so that clearCache can later remove
        // it.
        mImageCache = new KCImageCache(100, 1024 * 1024 * 5, new File(aContext.getCacheDir(), "Cache"));
        if (aCachePool != null) {
            mCachePool = aCachePool;
            mCachePool.add(mImageCache);
        }

        mRequestMap = new ConcurrentHashMap<String, ImageLoader>();
    }

    /**
     * Not synchronized; only the first call's context and pool are used, and later arguments are
     * ignored until stop clears the instance.
     */
    public static KCImageMgr getKCImageMgr(Context aContext, KCCachePool aCachePool) {
        if (mKCImageMgr == null) {
            mKCImageMgr = new KCImageMgr(aContext, aCachePool);
        }
        return mKCImageMgr;
    }

    public Bitmap getBitmapFromCache(String url) {
        return mImageCache.getBitmap(url);
    }

    public void setHeaders(Map<String, String> map) {
        headerMap = map;
    }

    public void getKCBitmap(final String url, final KCListener.ImageListener<Bitmap> listener,
                            int maxWidth, int maxHeight) {
        // A null or empty URL fails at once with a null error and starts no load.
        if (TextUtils.isEmpty(url)) {
            listener.onRequestError(url, null);
            return;
        }

        if (mImageListener != null) {
            // Stored before the loader runs because the cache adapter below looks the listener up
            // by URL; a second call for the same URL replaces the stored listener, so onPrepare
            // goes to the newest caller.
            mImageListener.put(url, listener);
        }

        ImageLoader mImageLoader = new ImageLoader(mQueue,
                new ImageLoader.ImageCache() {
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        mImageCache.putBitmap(url, bitmap);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        Bitmap cacheBitmap = null;
                        if (mImageCache != null && url != null) {
                            cacheBitmap = mImageCache.getBitmap(url);
                        }
                        // On a miss, the listener stored for this URL is told through onPrepare.
                        if (cacheBitmap == null) {
                            mImageListener.get(url).onPrepare(url);
                        }
                        return cacheBitmap;
                    }
                }
        );

        ImageLoader.ImageListener mListener =
                new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(String url, VolleyError error) {
                        if (listener != null) {
                            listener.onRequestError(url, new KCError());
                        }
                        // Each callback uses the listener captured by its own call but removes map
                        // entries by URL, so it also drops entries that a later call for the same
                        // URL stored.
                        mImageListener.remove(url);
                        mRequestMap.remove(url);
                    }

                    @Override
                    public void onResponse(String url, ImageLoader.ImageContainer response,
                                           boolean isImmediate) {
                        if (listener != null) {
                            listener.onDataReturned(url, response
                                    .getBitmap());
                        }

                        mImageListener.remove(url);
                        mRequestMap.remove(url);
                    }
                };
        // headerMap is read now; a later setHeaders call that assigns a new map does not reach
        // this loader.
        mImageLoader.setHeaders(headerMap);
        mImageLoader.get(url, mListener,
                maxWidth, maxHeight);
        // Registered after get so that cancelRequest can find the loader while the load is
        // pending.
        mRequestMap.put(url, mImageLoader);
    }

    /**
     * Uses the caller's queue, not mQueue. The image is kept in mImageCache, and its file path goes
     * to the listener.
     */
    public void preLoadBitmap(RequestQueue queue, final String url,
                              final KCListener.FileListener<String> listener,
                              int maxWidth, int maxHeight) {
        // Only stored and removed; the cache adapter here does not read it and sends no onPrepare.
        mFilePathListener.put(url, listener);

        ImageLoader mImageLoader = new ImageLoader(queue,
                new ImageLoader.ImageCache() {
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        mImageCache.putBitmap(url, bitmap);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        return mImageCache.getBitmap(url);
                    }
                }
        );

        ImageLoader.ImageListener mListener =
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(String url, VolleyError error) {
                        if (listener != null) {
                            // On failure the listener still gets onFilePathReturned, with an empty
                            // path; onFilePathError is not called here.
                            listener.onFilePathReturned(url, "");
                        }
                        mFilePathListener.remove(url);
                        mRequestMap.remove(url);
                    }

                    @Override
                    public void onResponse(String url, ImageLoader.ImageContainer response,
                                           boolean isImmediate) {
                        if (listener != null) {
                            // Success reports the path that mImageCache gives for the URL rather
                            // than the bitmap.
                            listener.onFilePathReturned(url, mImageCache.getFilePath(url));
                        }
                        mFilePathListener.remove(url);
                        mRequestMap.remove(url);
                    }
                };
        mImageLoader.get(url, mListener,
                maxWidth, maxHeight);
        mRequestMap.put(url, mImageLoader);
    }

    public void cancelRequest(String url) {
        ImageLoader mImageLoader = mRequestMap.get(url);
        if (mImageLoader == null) {
            return;
        }
        // Unknown URLs are ignored, and the entry stays in mRequestMap after cancelling.
        mImageLoader.cancel();
    }

    public void clearCache() {
        if (mImageCache != null) {
            // clearMemoryCache runs first, then the cache is removed from the pool it joined in
            // the constructor.
            mImageCache.clearMemoryCache();
        }
        if (mKCImageMgr.mCachePool != null) {
            mCachePool.remove(mKCImageMgr.mImageCache);
        }
    }

    public static void onPause(boolean pause) {
        if (mQueue != null) {
            // Static, so it works without an instance; it does nothing before the first
            // getKCImageMgr call or after stop.
            mQueue.onPause(pause);
        }
    }

    public static void stop() {
        if (mQueue != null) {
            // Steps run in order: the queue stops first, then the cache is cleared through the
            // current instance, and then both fields are nulled so that getKCImageMgr builds a new
            // queue and cache.
            mQueue.stop();
            mKCImageMgr.clearCache();
            mKCImageMgr = null;
            mQueue = null;
        }
    }

}
