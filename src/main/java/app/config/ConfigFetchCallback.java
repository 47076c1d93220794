/*
 * Runs when Firebase Remote Config's fetch-and-activate task finishes, whether it succeeded or
 * failed. It passes the stored activity to the manager's prepareContext, printing and swallowing
 * any exception that call throws.
 */
package app.config;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ConfigFetchCallback implements OnCompleteListener<Boolean> {
    public final RemoteConfigManager manager;
    public final Activity activity;

    public ConfigFetchCallback(RemoteConfigManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        try {
            manager.prepareContext(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
