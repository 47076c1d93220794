/*
 * Decides which rating prompt to show and keeps rating counters in the "sp_rate_prefs"
 * preferences. The constructor reads a JSON rate configuration from remote config into a
 * RateConfig. showRateDialog then uses its likeShow and startShow chances to pick the love-it
 * dialog, the star dialog wired to a new RateDialogController, or neither. Static helpers read and
 * write values stored as strings, and the show counters are created as "0" when missing.
 */
package app.rate;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;
import app.config.RemoteConfigManager;
import app.util.FileUtil;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradalio.newvideo.creator.VideoApplication;

import org.json.JSONObject;

public class RateManager {

    public static int showCount = 0;
    /**
     * Static, so each new manager overwrites the value for every instance.
     */
    public static boolean enabled = false;
    public static int showIntervalCount = 0;

    public RateConfig config;

    public RateManager(boolean enabled) {
        this.enabled = enabled;

        String json_string = RemoteConfigManager.getInstance().getString(
                "like_rate_json");
        RateConfig config = new RateConfig();
        // Keys are read one by one. A failure such as missing or malformed JSON stops parsing at
        // that point, keeping the values already applied and the defaults for the rest, and config
        // is still assigned.
        try {
            JSONObject root = new JSONObject(json_string);
            if (root.has("rate_time")) {
                config.rateTime = RateConfig.parseIntOrDefault(root.getString("rate_time"),
                        config.rateTime);
            }
            if (root.has("rate_proportion")) {
                config.rateProportion = RateConfig.parseIntOrDefault(root.getString("rate_proportion"),
                        config.rateProportion);
            }
            if (root.has("rate_position")) {
                config.ratePosition = RateConfig.parseIntOrDefault(root.getString("rate_position"),
                        config.ratePosition);
            }
            if (root.has("rate_interval")) {
                config.rateInterval = RateConfig.parseIntOrDefault(root.getString("rate_interval"),
                        config.rateInterval);
            }
            if (root.has("rate_max_times")) {
                config.rateMaxTimes = RateConfig.parseIntOrDefault(root.getString("rate_max_times"),
                        config.rateMaxTimes);
            }
            if (root.has("rate_max_times_pday")) {
                config.rateMaxTimesPerDay = RateConfig.parseIntOrDefault(root.getString("rate_max_times_pday"),
                        config.rateMaxTimesPerDay);
            }
            if (root.has("rate_sharepage_showtime")) {
                config.sharePageShowTime = RateConfig.parseIntOrDefault(root.getString("rate_sharepage_showtime"),
                        config.sharePageShowTime);
            }
            if (root.has("rate_homepage_showtime")) {
                config.homePageShowTime = RateConfig.parseIntOrDefault(root.getString("rate_homepage_showtime"),
                        config.homePageShowTime);
            }
            if (root.has("rate_like_show")) {
                config.likeShow = RateConfig.parseIntOrDefault(root.getString("rate_like_show"),
                        config.likeShow);
            }
            if (root.has("rate_star_show")) {
                config.startShow = RateConfig.parseIntOrDefault(root.getString("rate_star_show"),
                        config.startShow);
            }
            if (root.has("rate_android_version")) {
                // The version and device filters are kept as raw strings.
                config.androidVersion = root.getString("rate_android_version");
            }
            if (root.has("rate_device")) {
                config.device = root.getString("rate_device");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.config = config;
    }

    /**
     * Returns 0 when the stored value is missing, empty or not an integer; unlike the show
     * counters, it writes nothing back.
     */
    public static int getRateTime(Context context) {
        try {
            String times = FileUtil.getPrefString(context,
                    "sp_rate_prefs", "rate_time_user");
            if (null != times && times.length() > 0) {
                return Integer.parseInt(times);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * An empty or missing value is initialised to "0"; a non-numeric one returns 0 but is left as
     * stored.
     */
    public static long getTotalShowCount(Context context) {
        String showCount = FileUtil.getPrefString(context,
                "sp_rate_prefs",
                "total_show_cnt");
        if (!TextUtils.isEmpty(showCount)) {
            try {
                return Long.parseLong(showCount);
            } catch (Exception e) {
            }
        } else {
            FileUtil.putPrefString(context,
                    "sp_rate_prefs",
                    "total_show_cnt",
                    "0");
        }
        return 0;
    }

    public static void markAlreadyRated(Context context) {
        FileUtil.putPrefString(context,
                "sp_rate_prefs",
                "is_already_rate",
                "1");
    }

    /**
     * The constructor always sets config, so the 2 fallback applies only if config is later set to
     * null; the context is not used.
     */
    public final long getRateInterval(Context context) {
        if (this.config != null) {
            return this.config.rateInterval;
        } else {
            return 2L;
        }
    }

    public final void showRateDialog(FragmentActivity activity, RateDialog.DismissListener dismissListener) {
        // FileUtil.randomChance(100, likeShow) decides whether the love-it dialog is shown; with
        // no config it is always chosen.
        final boolean showLoveIt = this.config != null ?
                FileUtil.randomChance(100, this.config.likeShow).booleanValue()
                : true;
        if (showLoveIt) {
            FirebaseAnalytics
                    .getInstance(VideoApplication.appContext)
                    .logEvent("rate_like_show" + FileUtil.eventSuffix(), null);
            RateDialog loveItDialog = new RateLoveItDialog();
            loveItDialog.dismissListener = dismissListener;
            loveItDialog.showInManager(activity.getSupportFragmentManager());
        } else {
            // Reached only when the love-it dialog is not chosen, so the star dialog's overall
            // chance also depends on likeShow.
            final boolean showStar = this.config != null ?
                    FileUtil.randomChance(100, this.config.startShow).booleanValue() : true;
            if (showStar) {
                RateStarDialog rate = new RateStarDialog();
                FirebaseAnalytics
                        .getInstance(VideoApplication.appContext)
                        .logEvent("rate_star_show" + FileUtil.eventSuffix(), null);
                rate.dismissListener = dismissListener;
                // The controller and dialog reference each other: the controller drives rateView,
                // and the dialog reports star choices to its presenter.
                RateDialogController controller = new RateDialogController(null);
                controller.rateView = rate;
                rate.presenter = controller;
                rate.showInManager(activity.getSupportFragmentManager());
            } else {
                // Calling the listener directly lets the caller continue as if a dialog had
                // closed.
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * Same read-or-initialise rule as getTotalShowCount, applied to the show-interval counter.
     */
    public static long getShowIntervalTimes(Context context) {
        String intervalTimes = FileUtil.getPrefString(context,
                "sp_rate_prefs",
                "show_interval_times");
        if (!TextUtils.isEmpty(intervalTimes)) {
            try {
                return Long.parseLong(intervalTimes);
            } catch (Exception e) {
            }
        } else {
            FileUtil.putPrefString(context,
                    "sp_rate_prefs",
                    "show_interval_times",
                    "0");
        }
        return 0;
    }

    public static void updateShowIntervalTimes(Context context,
                                               boolean isReset) {
        if (isReset) {
            FileUtil.putPrefString(context,
                    "sp_rate_prefs",
                    "show_interval_times",
                    "0");
        } else {
            // Read-increment-write: a stored "4" is replaced by the string AppUtils.withSuffix
            // builds from 5, and a missing value is first written as "0" and then counted as 1.
            String intervalTimes = AppUtils.withSuffix("", getShowIntervalTimes(context) + 1);
            FileUtil.putPrefString(context,
                    "sp_rate_prefs",
                    "show_interval_times",
                    intervalTimes);
        }

    }
}
