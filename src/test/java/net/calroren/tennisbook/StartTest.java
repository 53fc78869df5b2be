package net.calroren.tennisbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsSplashThenErrorScreenWhenNoServerAnswers() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_img));

        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        assertNotNull("no screen followed the splash", next);
        assertEquals(ApplicationErrorActivity.class.getName(), next.getComponent().getClassName());
        Activity error = Robolectric.buildActivity(ApplicationErrorActivity.class, next).setup().get();
        assertTrue(error.getWindow().getDecorView().isShown() || error.findViewById(android.R.id.content) != null);
    }
}
