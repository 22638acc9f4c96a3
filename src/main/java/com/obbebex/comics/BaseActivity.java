package com.obbebex.comics;

import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.obbebex.comics.extract.CroutonStyles;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseActivity extends ActionBarActivity {
    public Handler handler = new Handler();

    /**
     * May be called from any thread; the message is shown on the UI thread.
     */
    public void showMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Crouton.makeText(BaseActivity.this, resId, CroutonStyles.createAlertStyle()).show();
            }
        });
    }
}
