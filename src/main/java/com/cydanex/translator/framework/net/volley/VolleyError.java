/*
 * Only the NetworkResponse constructor fills networkResponse; every other form leaves it null, so
 * callers must test it before reading a status.
 */
package com.cydanex.translator.framework.net.volley;

/**
 * Failure of a request: no answer, or an answer whose status is not 2xx (then networkResponse
 * holds it).
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        // The message holds the status, e.g. "HTTP 503".
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }
}
