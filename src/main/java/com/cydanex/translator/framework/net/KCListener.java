/*
 * Callback interfaces, each keyed by request URL: Listener for plain results, ImageListener adding
 * onPrepare for an image cache miss, and FileListener for a stored file path and its error.
 */
package com.cydanex.translator.framework.net;

public class KCListener {

    public interface Listener<T> {

        public void onDataReturned(String url, T t);

        public void onRequestError(String url, KCError error);
    }

    public interface ImageListener<T> {

        public void onDataReturned(String url, T bitmap);

        public void onPrepare(String url);

        public void onRequestError(String url, KCError error);
    }

    public interface FileListener<T> {
        public void onFilePathReturned(String url, T t);

        public void onFilePathError(String url, KCError error);
    }
}
