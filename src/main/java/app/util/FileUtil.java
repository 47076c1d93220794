package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;

import app.editor.sticker.res.TextBackgroundRes;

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

    /** Sorts file names in place by the first number in each (2.png before 10.png). */
    public static void sortNames(String[] names) {
        java.util.Arrays.sort(names, new app.editor.timeline.PatternNumberComparator(java.util.regex.Pattern.compile("(\\d+)")));
    }

    public static void log(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A bitmap resource, decoded; null when it is not a bitmap. */
    public static Bitmap decodeBitmap(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    /** A picture from the app's assets; null when it can't be read. */
    public static Bitmap loadAssetBitmap(Resources resources, String path) {
        try (java.io.InputStream in = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** A picture file; null when it can't be read. */
    public static Bitmap loadFileBitmap(Context context, String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Gives a text background that came back from a draft its context again. */
    public static TextBackgroundRes restoreRes(TextBackgroundRes res, Context context) {
        if (res != null) {
            res.context = context;
        }
        return res;
    }
}
