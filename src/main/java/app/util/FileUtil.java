package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.Random;

/** The program's static helpers for files, preferences, units and logging. */
public class FileUtil {

    /** Milliseconds as m:ss, for example 95000 gives "1:35". */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A string from the preferences file {@code file}; "" when the key is unset. */
    public static String getPrefString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putPrefString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** True with a chance of {@code percent} in {@code bound}: a draw uniform over 1..bound. */
    public static Boolean randomChance(int bound, int percent) {
        return new Random().nextInt(bound) + 1 <= percent;
    }

    /** Added to the name of every analytics event; this build adds nothing. */
    public static String eventSuffix() {
        return "";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Records a usage event: category, action and label (for example MainFunc, MUSIC, the group). */
    public static void logEvent(Context context, String category, String action, String label) {
        android.os.Bundle params = new android.os.Bundle();
        params.putString(action, label);
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(category, params);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    /** Sorts file names in place; names that start with a number go by its value (2.png before 10.png). */
    public static void sortNames(String[] names) {
        java.util.Arrays.sort(names, (a, b) -> {
            String na = a.replaceAll("^(\\d*).*$", "$1"), nb = b.replaceAll("^(\\d*).*$", "$1");
            if (!na.isEmpty() && !nb.isEmpty() && na.length() != nb.length()) {
                return na.length() - nb.length();
            }
            return a.compareTo(b);
        });
    }

    public static void log(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
