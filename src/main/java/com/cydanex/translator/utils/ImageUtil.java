/*
 * Bitmap helpers: synchronous decoders for a file path and a raw resource, and setThumbnailView,
 * which tags an ImageView with a url, tries KCImageMgr's cache and otherwise fetches
 * asynchronously, rounding corners if asked. The tag tells a late result whether the view has
 * moved on to another url.
 */
package com.cydanex.translator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCImageMgr;
import com.cydanex.translator.framework.net.KCListener;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 图片加载
 */
public class ImageUtil {

    public interface ImageCallback {
        /**
         * Called on the main thread with the bitmap and the url it was loaded from.
         */
        void loadImage(Bitmap bitmap, String imagePath);
    }

    /**
     * Decodes a local file; null when it is missing or cannot be decoded.
     */
    public static Bitmap getLoacalBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Kept outside the try so finally can close it whatever decodeStream does.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // Null when the file is not a decodable image.
            return BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes a drawable resource with RGB_565 to save memory.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 has no alpha channel and uses two bytes per pixel instead of four.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // openRawResource throws for an unknown resId; that exception is not caught here.
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tags the view with the url. A cached bitmap is set on the view at once; otherwise the image
     * is fetched through KCImageMgr and handed to callback (or, without a callback, set on the view
     * if it still carries this url). roundCorner rounds the bitmap's corners first.
     */
    public static void setThumbnailView(final String url, final ImageView imageView, Context context,
                                        final ImageCallback callback, final boolean roundCorner) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Set first, so an earlier fetch for this view now fails the tag check below.
        imageView.setTag(url);
        // The application context, so whatever the manager keeps does not tie it to the caller's
        // Activity.
        KCImageMgr imageMgr = KCImageMgr.getKCImageMgr(context.getApplicationContext(), null);
        Bitmap cached = imageMgr.getBitmapFromCache(url);
        if (cached != null) {
            // A cache hit sets the view directly; callback is not called.
            imageView.setImageBitmap(roundCorner ? PhotoUtil.toRoundCorner(cached, 15) : cached);
            return;
        }
        imageMgr.getKCBitmap(url, new KCListener.ImageListener<Bitmap>() {
            @Override
            public void onDataReturned(String requestUrl, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                if (roundCorner) {
                    bitmap = PhotoUtil.toRoundCorner(bitmap, 15);
                }
                // A callback takes over and the tag is not checked; otherwise the view is set only
                // if no newer url was put on it.
                if (callback != null) {
                    callback.loadImage(bitmap, url);
                } else if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onPrepare(String requestUrl) {
            }

            // Errors are ignored; the view keeps its current image.
            @Override
            public void onRequestError(String requestUrl, KCError error) {
            }
        }, 0, 0);
    }
}
