/*
 * Keeps a list of image caches without duplicates; add and remove are synchronized so several
 * threads can call them. Duplicates are found with equals, which KCImageCache does not override,
 * so it compares identity.
 */
package com.cydanex.translator.framework.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The image caches in use, so they can be found and cleared together.
 */
public class KCCachePool {

    private final List<KCImageCache> mCaches = new ArrayList<KCImageCache>();

    public synchronized void add(KCImageCache cache) {
        if (!mCaches.contains(cache)) {
            mCaches.add(cache);
        }
    }

    public synchronized void remove(KCImageCache cache) {
        mCaches.remove(cache);
    }
}
