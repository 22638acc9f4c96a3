package com.obbebex.comics;

/**
 * Posted when the entered download link is not a valid URL.
 */
public final class UnsupportedUrlRunnable implements Runnable {
    final BaseActivity activity;

    public UnsupportedUrlRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showMessage(R.string.unsupported_url);
    }
}
