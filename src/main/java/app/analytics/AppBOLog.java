package app.analytics;

import android.os.Bundle;

import com.bradalio.newvideo.creator.VideoApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/** Logs an analytics event with string parameters. */
public class AppBOLog {

    public static void logEvent(String event, Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        FirebaseAnalytics.getInstance(VideoApplication.appContext).logEvent(event, bundle);
    }
}
