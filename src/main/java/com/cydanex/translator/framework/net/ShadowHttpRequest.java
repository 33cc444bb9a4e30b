/*
 * Routes GET and POST calls through the shared KCRequestMgr, first installing this object's header
 * map as the static header map, which replaces headers any other caller set. The map starts empty
 * and is not changed here.
 */
package com.cydanex.translator.framework.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShadowHttpRequest {
    private Context mContext;
    private Map<String, String> headMap = new HashMap<String, String>();

    public ShadowHttpRequest(Context context){
        mContext = context;
    }

    public void getHttpRequest(String url, KCListener.Listener<String> listener){
        // Must run before getRequest, which reads the static map when it builds the request.
        KCRequestMgr.setHeader(headMap);
        KCRequestMgr mKcRequestMgr = KCRequestMgr
                .getKCRequestMgr(mContext);
        mKcRequestMgr.getRequest(url, listener);
    }

    public void postHttpRequest(String url, HashMap<String, String> map, KCListener.Listener<String> listener){
        KCRequestMgr.setHeader(headMap);
        KCRequestMgr mKcRequestMgr = KCRequestMgr
                .getKCRequestMgr(mContext);
        mKcRequestMgr.postKCString(url, map, listener);
    }
}
