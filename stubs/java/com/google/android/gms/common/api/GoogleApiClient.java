// Stand-in for Google Play services sign-in: no account or server here; connecting succeeds when the local Drive folder exists.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.drive.Drive;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Does nothing while connected or connecting; otherwise reports the outcome on the main looper. */
    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                connecting = false;
                connected = Drive.folder().isDirectory();
                if (connected && callbacks != null) callbacks.onConnected(null);
                if (!connected && failedListener != null)
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API is ignored and never required; the real builder refuses to build when no API was
         * added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The scope is ignored; the real client requests it at sign-in.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Keeps only the last callbacks; the real builder keeps every one added.
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
