/*
 * Fields are final, but the array and map are kept as passed, so their contents can still change.
 */
package com.cydanex.translator.framework.net.volley;

import java.util.Map;

/**
 * Raw answer of the server: status, body bytes and headers (names compared without case).
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
