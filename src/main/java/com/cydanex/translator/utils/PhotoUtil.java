/*
 * Two bitmap helpers: saveToLocal writes a PNG under the app's own storage using
 * DemoApplication.getInstance() as its Context, and toRoundCorner returns a rounded copy through a
 * Porter-Duff mask.
 */
package com.cydanex.translator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.easemob.chatuidemo.DemoApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像图片处理
 */
public class PhotoUtil {

    /**
     * Saves the bitmap as a PNG file under the app's external files dir (the cache dir when there
     * is none) and returns its path; null on failure.
     */
    public static String saveToLocal(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            Context context = DemoApplication.getInstance();
            // Null when external storage is not available, hence the fallback to the internal
            // cache dir.
            File dir = context.getExternalFilesDir("avatar");
            if (dir == null) {
                dir = new File(context.getCacheDir(), "avatar");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A timestamp name, so every call writes a new file and earlier ones stay.
            File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".png");
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A copy of the bitmap with corners rounded by the given radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 so the cut corners can be transparent; the input bitmap is left untouched.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // Draws the rounded shape as the mask; its color only supplies full opacity.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps the source pixels only where the mask is opaque, clearing the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
