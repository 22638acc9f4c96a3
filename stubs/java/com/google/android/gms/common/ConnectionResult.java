// Stand-in for Google Play services: why connecting failed; nothing here can resolve it (the local Drive folder is missing).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int API_UNAVAILABLE = 16;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Always false here; the real class is true when a resolution PendingIntent is attached.
     */
    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return statusCode;
    }

    /** There is never a resolution here, so nothing is started. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=null}";
    }
}
