package app.config;

import android.app.Activity;

import b.d.a.b.k.c_2;
import b.d.a.b.k.g_2;

public class ConfigFetchCallback implements c_2<Boolean> {
    public final RemoteConfigManager manager;
    public final Activity activity;

    public ConfigFetchCallback(RemoteConfigManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    /**
     * Runs when the fetch task finishes. Exceptions from preparing the context are printed and not
     * rethrown.
     */
    @Override
    public void a(g_2<Boolean> task) {
        task.d();
        try {
            manager.prepareContext(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
