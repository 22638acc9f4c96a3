// Stand-in for Google Analytics: no hit is sent anywhere, each one is only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", "send " + params);
    }
}
