/*
 * Each call builds a separate RequestQueue with its own worker pool, so one queue should be shared
 * rather than made per request.
 */
package com.cydanex.translator.framework.net.volley.toolbox;

import android.content.Context;

import com.cydanex.translator.framework.net.volley.RequestQueue;

public class Volley {

    /**
     * A new running queue; the context is not needed since there is no disk cache.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
