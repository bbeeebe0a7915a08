/*
 * Checks that the manifest's launcher intent resolves to MainActivity, and that building the
 * activity from that intent under Robolectric brings it to the resumed stage.
 */
package com.ralnovio.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsMainActivityResumed() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is null when no activity is declared as launcher, so this line fails
        // with an exception rather than an assertion in that case.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives create, start, post-create, resume and visible, so a passing test means
        // no lifecycle callback throws.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    }
}
