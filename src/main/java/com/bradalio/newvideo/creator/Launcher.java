package com.bradalio.newvideo.creator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.editor.LauncherHomeRunnable;

/** The splash screen: shows the name, then opens the home screen. */
public class Launcher extends android.app.Activity {
    static final long SPLASH_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        new Handler(Looper.getMainLooper()).postDelayed(new LauncherHomeRunnable(this), SPLASH_MS);
    }
}
