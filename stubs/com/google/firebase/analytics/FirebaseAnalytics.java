// Stand-in for Firebase Analytics, which Maven Central does not serve: it records each event it is
// given (name and parameters) in the log under the tag "FirebaseAnalytics" instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", params == null ? name : name + " " + params);
    }
}
