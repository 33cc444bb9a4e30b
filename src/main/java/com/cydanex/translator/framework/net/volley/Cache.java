/*
 * Entry is a plain holder for a raw body, its ETag and server date and two expiry times in ms; its
 * headers default to an empty map that cannot be changed.
 */
package com.cydanex.translator.framework.net.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Holds only the cache metadata type; this fork keeps no response cache.
 */
public class Cache {

    public static class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        /** Time in ms after which the entry is expired. */
        public long ttl;
        /** Time in ms after which the entry should be refreshed. */
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();
    }
}
