// Stand-in for the Crashlytics crash-reporting SDK: nothing is sent anywhere, exceptions are only logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
