/*
 * Local broadcast receiver owned by one PreviewFragment, which registers it on attach; it reads
 * and writes that fragment's fields directly.
 */
package com.obbebex.comics.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the image once extraction has finished and reapplies the
 * HSV color filter when new HSV values are broadcast.
 */
final class PreviewImageReceiver extends BroadcastReceiver {

    final PreviewFragment fragment;

    PreviewImageReceiver(final PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obbebex.comics.ACTION_IMAGE_EXTRACT_FINISHED".equals(action)) {
            // Only a fragment still waiting for its page reloads; one that already shows a bitmap
            // ignores the broadcast.
            if (fragment.bitmap == null) {
                fragment.loadImage();
            }
        } else if ("com.obbebex.comics.ACTION_HSV_CHANGED".equals(action)) {
            // HSV changes are dropped until a bitmap exists; after that the new values replace the
            // fragment fields, and any missing extra becomes 0.
            if (fragment.bitmap != null) {
                fragment.hue = intent.getIntExtra("extra_hue", 0);
                fragment.saturation = intent.getIntExtra("extra_saturation", 0);
                fragment.brightness = intent.getIntExtra("extra_brightness", 0);
                PreviewFragment.applyColorFilter(fragment, fragment.photoView);
            }
        }
    }
}
