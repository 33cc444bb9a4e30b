/*
 * Collects POST form fields in the order they were first put and turns them into an Apache
 * UrlEncodedFormEntity encoded as UTF-8. Putting an existing key replaces its value but keeps its
 * first position.
 */
package com.cydanex.translator.framework.net;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form fields of a POST; getEntity gives them form-encoded as UTF-8.
 */
public class PostMap {

    private final Map<String, String> mFields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mFields.put(key, value);
    }

    /**
     * Builds a new entity from the current fields on each call, e.g. a=1 and b=x y give
     * "a=1&b=x+y"; with no fields the body is empty.
     */
    public HttpEntity getEntity() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : mFields.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return new UrlEncodedFormEntity(pairs, Charset.forName("UTF-8"));
    }
}
