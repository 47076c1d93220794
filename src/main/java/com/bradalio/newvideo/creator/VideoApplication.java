package com.bradalio.newvideo.creator;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.config.RemoteConfigManager;

public class VideoApplication extends Application {
    public static Context appContext;
    /** Id of the notification channel that the saver service posts to. */
    public static final String SAVE_CHANNEL_ID = "video_save";

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Remote config (the rate prompt's settings) from the in-app defaults; no activity yet,
        // so no fetch.
        RemoteConfigManager.getInstance().loadConfig(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(SAVE_CHANNEL_ID,
                    getString(R.string.save_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
