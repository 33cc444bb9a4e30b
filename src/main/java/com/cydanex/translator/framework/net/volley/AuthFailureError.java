/*
 * A VolleyError subtype with an optional message and no state of its own.
 */
package com.cydanex.translator.framework.net.volley;

/**
 * Thrown by getHeaders, getParams and getBody when a request cannot be authorised.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
