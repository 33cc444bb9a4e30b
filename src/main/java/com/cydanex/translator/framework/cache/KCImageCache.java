package com.cydanex.translator.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.cydanex.translator.framework.net.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image cache keyed by url: at most memCount bitmaps in memory, and PNG files in diskDir up to
 * diskSize bytes (the oldest files go first).
 */
public class KCImageCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskDir;
    private final long mDiskSize;

    public KCImageCache(int memCount, int diskSize, File diskDir) {
        // LruCache with its default sizeOf counts entries, so memCount is a number of bitmaps, not
        // bytes.
        mMemoryCache = new LruCache<String, Bitmap>(memCount);
        mDiskSize = diskSize;
        mDiskDir = diskDir;
        mDiskDir.mkdirs();
    }

    @Override
    public Bitmap getBitmap(String url) {
        // A null url throws here inside LruCache, unlike putBitmap, which returns early on null.
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = fileFor(url);
        if (file.exists()) {
            // A file that cannot be decoded gives null, the same as a miss, and is not put into
            // memory.
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                mMemoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        // Memory is filled first, so later lookups hit even when the disk write below fails.
        mMemoryCache.put(url, bitmap);
        File file = fileFor(url);
        try {
            mDiskDir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed so the disk never keeps half an image.
            file.delete();
        }
        // Trimming runs after every write and counts the new file, so a file larger than diskSize
        // by itself is deleted again.
        trimDisk();
    }

    /**
     * The file the image of this url is kept in on disk.
     */
    public String getFilePath(String url) {
        return fileFor(url).getPath();
    }

    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Sums all file sizes, then keeps deleting the file with the oldest modified time until the
     * total fits: with diskSize 100 and files of 60 (oldest) and 50 bytes, the total 110 drops the
     * 60-byte file and 50 remain. Each round scans the whole list, so work grows with the square
     * of the file count.
     */
    private void trimDisk() {
        File[] files = mDiskDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        while (total > mDiskSize) {
            File oldest = null;
            for (File f : files) {
                if (f.exists() && (oldest == null || f.lastModified() < oldest.lastModified())) {
                    oldest = f;
                }
            }
            // Stops once no listed file remains, so the loop ends even if the sum can fall no
            // further.
            if (oldest == null) {
                return;
            }
            total -= oldest.length();
            oldest.delete();
        }
    }

    /**
     * Names the file by the 32-character lowercase hex of the MD5 digest of the url's UTF-8 bytes,
     * so every url maps to a fixed name that is valid on disk; the & 0xff keeps a byte of -1 as
     * "ff" rather than a sign-extended value.
     */
    private File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(mDiskDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required to exist in every Java platform, so these wrappers should
            // not be reached.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
