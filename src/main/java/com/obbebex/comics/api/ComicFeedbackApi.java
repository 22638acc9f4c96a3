package com.obbebex.comics.api;

import android.app.Activity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ComicFeedbackApi extends BaseApi {

    public static void reportCopyrightIssue(Activity ctx, String comicKey, String email, String deviceId, String message, AjaxCallback<JSONObject> cb) {
        AQuery aq = new AQuery(ctx);

        Map<String, String> map = new HashMap<String, String>();
        map.put("apiKey", "YOUR_API_KEY");
        map.put("comicKey", comicKey);
        map.put("email", email);
        map.put("deviceID", deviceId);
        map.put("message", message);

        prepareJsonRequest(map, cb);

        // No Gson transformer is set here, so AQuery parses the reply itself into the requested
        // JSONObject.
        aq.ajax(
                apiUrl("reportCopyrightIssue"),
                JSONObject.class,
                cb);
    }
}
