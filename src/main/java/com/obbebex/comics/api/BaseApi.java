package com.obbebex.comics.api;

import com.androidquery.callback.AjaxCallback;
import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public abstract class BaseApi {

    /**
     * Makes cb a JSON POST with params as its UTF-8 body. It must run before ajax sends the
     * request.
     */
    protected static void prepareJsonRequest(Map<String, String> params, AjaxCallback<?> cb) {
        JSONObject jsonParams = new JSONObject(params);
        HashMap<String, HttpEntity> map = new HashMap<String, HttpEntity>();

        try {
            // The %entity key passes this entity as the raw body. If encoding throws, the request
            // goes out without a body.
            map.put(
                    "%entity",
                    new StringEntity( jsonParams.toString(),
                            HTTP.UTF_8)
            );
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
        }

        cb.header(HTTP.CONTENT_TYPE, "application/json");
        // request method code 1 (POST)
        cb.p = 1;
        cb.params(map);
    }


}
