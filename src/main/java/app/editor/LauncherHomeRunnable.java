/*
 * Moves from the launcher screen to HomeActivity and then finishes the launcher, so pressing Back
 * from home does not return to it.
 */
package app.editor;

import android.content.Intent;

import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.Launcher;

public class LauncherHomeRunnable implements Runnable {
    public final Launcher launcher;

    public LauncherHomeRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.startActivity(new Intent(launcher, HomeActivity.class));
        launcher.finish();
    }
}
