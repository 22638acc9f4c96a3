/*
 * Builds the endpoint address and the JSON POST setup that every catalogue call shares. A caller
 * passes its parameter map and callback to prepareJsonRequest, then hands the same callback to
 * AQuery's ajax together with apiUrl(method).
 */
package com.obbebex.comics.api;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.crashlytics.android.Crashlytics;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public abstract class BaseApi {

    /**
     * Base URL of the catalogue service, from the system property "comics.api.url". Each call
     * appends "comics.<method>".
     */
    protected static String apiUrl(String method) {
        // No separator is inserted, so a configured base must itself end with a slash.
        return System.getProperty("comics.api.url", "https://service.example/services/") + "comics." + method;
    }

    protected static void prepareJsonRequest(Map<String, String> params, AjaxCallback<?> cb) {
        JSONObject jsonParams = new JSONObject(params);
        HashMap<String, HttpEntity> map = new HashMap<String, HttpEntity>();

        try {
            // AQuery posts an HttpEntity stored under "%entity" as the raw request body instead of
            // form-encoding the map.
            map.put(
                    "%entity",
                    new StringEntity( jsonParams.toString(),
                            HTTP.UTF_8)
            );
        } catch (UnsupportedCharsetException e) {
            // Only logged; cb then gets an empty params map.
            Crashlytics.logException(e);
        }

        cb.header(HTTP.CONTENT_TYPE, "application/json");
        cb.method(AQuery.METHOD_POST);
        cb.params(map);
    }


}
