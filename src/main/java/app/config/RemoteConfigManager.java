/*
 * Keeps one lazily created manager that sets up Firebase Remote Config with a one-day minimum
 * fetch interval and in-app defaults. The defaults are read from an XML resource of entry
 * elements, each holding key and value children. loadConfig runs that setup and, when given an
 * activity, starts fetch-and-activate; its completion goes to ConfigFetchCallback and then to
 * prepareContext. getString reads through the Firebase singleton, not the remoteConfig field.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.VideoApplication;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteConfigManager {
    public static RemoteConfigManager instance;
    public FirebaseRemoteConfig remoteConfig;

    /**
     * The outer null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each creating a manager.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every call applies the settings and defaults again. Both Firebase calls are asynchronous,
     * and their tasks are not awaited here.
     */
    public final void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // 86400 s is 24 hours, so a fetch within a day of the previous one is answered from
        // Firebase's cache.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(86400L).build();
        remoteConfig.setConfigSettingsAsync(settings);
        // Resources come from the application context held by VideoApplication, so no activity is
        // needed here.
        Context context = VideoApplication.appContext;
        Map<String, Object> defaultsMap = new HashMap<>();
        // reads the key/value entries of the defaults XML
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                // tagName is the tag whose text is being read. key and value gather the text of
                // the current entry.
                int eventType = xml.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // At the end of an entry, the pair is stored only when both key and value
                        // text were seen. Both are then reset, so half of one entry cannot pair
                        // with half of the next. Example: an entry with key a and value b is
                        // stored as a to b.
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaultsMap.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Every end tag clears tagName, so text between tags is never taken as a
                        // key or a value.
                        tagName = null;
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        // A string switch on tagName: tagIndex is 0 for key, 1 for value and -1
                        // for anything else. Each hash test is paired with an equals check, so
                        // only those exact names match.
                        int tagIndex = -1;
                        int hashCode = tagName.hashCode();
                        if (hashCode != 106079) {
                            if (hashCode == 111972721 && tagName.equals("value")) {
                                tagIndex = 1;
                            }
                        } else if (tagName.equals("key")) {
                            tagIndex = 0;
                        }
                        if (tagIndex != 0) {
                            if (tagIndex != 1) {
                                // Text under any other tag is logged and ignored.
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                            } else {
                                value = xml.getText();
                            }
                        } else {
                            key = xml.getText();
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops reading but keeps the entries gathered so far, and those are
            // still set as defaults below. If resources were null, an empty map is set.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        // Every value is stored as a String, as read from the XML text.
        remoteConfig.setDefaultsAsync(defaultsMap);
    }

    /**
     * Both try blocks print and swallow exceptions, so a failure in setup or fetch never reaches
     * the caller. With a null activity, only the setup runs and nothing is fetched.
     */
    public void loadConfig(Activity activity) {
        try {
            initRemoteConfig();
            if (activity != null) {
                try {
                    // The listener is bound to the activity, so the Tasks API drops it when that
                    // activity stops, and prepareContext is then not called.
                    remoteConfig.fetchAndActivate()
                            .addOnCompleteListener(activity, new ConfigFetchCallback(this, activity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void prepareContext(Context context) {
    }

    /**
     * The active value of {@code key}: the fetched one, else the XML default, else "".
     */
    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
