/*
 * Starts Launcher with a launcher intent, advances the main looper by the splash time, and checks
 * that it started HomeActivity and is finishing.
 */
package com.bradalio.newvideo.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensHomeAndFinishes() {
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, start).setup().get();
        // idleFor moves the looper clock forward, so tasks posted with a delay of up to SPLASH_MS
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Launcher.SPLASH_MS));

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
