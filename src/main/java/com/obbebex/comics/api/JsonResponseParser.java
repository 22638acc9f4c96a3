/*
 * AQuery transformer that turns a raw response body into an instance of the requested class with
 * Gson.
 */
package com.obbebex.comics.api;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

public final class JsonResponseParser implements Transformer {

    @Override
    public final <T> T transform(String url, Class<T> cls, String encoding, byte[] buffer, AjaxStatus status) {
        // Fields are matched by JSON key name.
        return new Gson().fromJson(
                new String(buffer),
                cls
        );
    }
}
