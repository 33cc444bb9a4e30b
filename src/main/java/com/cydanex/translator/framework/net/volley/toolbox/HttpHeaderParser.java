/*
 * Turns the header map of a NetworkResponse into a Cache.Entry and a charset name, with parseDate
 * serving both expiry paths. Lookups use exact header names, which match any case only when the
 * map is the case-insensitive one RequestQueue builds.
 */
package com.cydanex.translator.framework.net.volley.toolbox;

import com.cydanex.translator.framework.net.volley.Cache;
import com.cydanex.translator.framework.net.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {

    /**
     * Cache metadata from Date, Cache-Control (max-age, no-cache, no-store), Expires and ETag.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDate(headers.get("Date"));
        long serverExpires = parseDate(headers.get("Expires"));
        long maxAge = 0;
        boolean hasCacheControl = false;

        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            hasCacheControl = true;
            // Tokens match case-sensitively; among several max-age tokens the last parsable one
            // wins.
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    // No entry at all, rather than one with a zero lifetime.
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException e) {
                        // ignored
                    }
                }
            }
        }

        // Times are absolute: max-age=60 gives now + 60000 ms. Cache-Control without max-age gives
        // now, already stale; Expires five minutes after Date gives now + 300000 on the local
        // clock; neither header gives 0.
        long softExpire = 0;
        if (hasCacheControl) {
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            softExpire = now + (serverExpires - serverDate);
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.serverDate = serverDate;
        entry.softTtl = softExpire;
        entry.ttl = softExpire;
        entry.responseHeaders = headers;
        return entry;
    }

    /**
     * The charset of the Content-Type header, or defaultCharset.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            // For "text/html; charset=utf-8" the first part has no '=' and is skipped, and the
            // second gives "utf-8".
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return defaultCharset;
    }

    private static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        // Fresh per call, as SimpleDateFormat is not thread-safe; Locale.US keeps English day and
        // month names parseable on any device.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            // 0 stands for a missing or unparsable date, which parseCacheHeaders treats as absent.
            return 0;
        }
    }
}
