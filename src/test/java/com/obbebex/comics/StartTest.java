package com.obbebex.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.obbebex.comics.screens.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the host launches the manifest's MAIN/LAUNCHER activity and its main screen comes up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentBringsUpTheMainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obbebex.comics");
        assertNotNull(launch);
        assertEquals(CatalogActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<CatalogActivity> controller =
                Robolectric.buildActivity(CatalogActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CatalogActivity activity = controller.get();

        assertNotNull(activity.getSupportActionBar());
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.findViewById(R.id.menu_layout));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.content));
        System.out.println("Comics started: " + activity.getSupportActionBar().getTitle());
    }
}
