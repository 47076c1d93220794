/*
 * Drives the rate prompt through its dialogs and checks how each one ends: the dialog that follows
 * a tap, the latest toast, the activity started, and the "is_already_rate" preference. The love-it
 * or star dialog is chosen by setting the manager's likeShow chance to 100 or 0 before
 * showRateDialog. After every call or click the main looper is drained so that posted work has
 * landed before anything is asserted. The dismiss callback's counter and the "sp_rate_prefs"
 * preferences file are the state that assertClosedWith reads.
 */
package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rate prompt as the share screen opens it: RateManager.showRateDialog from an activity. */
@RunWith(RobolectricTestRunner.class)
public class RateFlowTest {
    private Application app;
    private FragmentActivity activity;
    /**
     * Bumped by the dismiss callback given to showRateDialog; JUnit makes a new instance per test,
     * so it starts at 0 and each finished flow expects exactly 1.
     */
    private int dismissed;

    @Before
    public void setUp() {
        // The star animation's background work and the dismiss timer run in the calling thread;
        // their results still reach the main thread through its looper.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        // The field is static and outlives a test, so it is zeroed here; without that, a first tap
        // could be matched against the last view tapped in an earlier test.
        ClickThrottle.lastViewId = 0;
        app = RuntimeEnvironment.getApplication();
        // Registers an activity for market: and mailto: intents in the shadow package manager, so
        // those implicit intents resolve to something.
        handler(Intent.ACTION_VIEW, "market");
        handler(Intent.ACTION_SENDTO, "mailto");
        // setup() takes the activity through create, start and resume, so dialogs can be added to
        // its fragment manager at once.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Puts the default schedulers back so the trampoline does not leak into later test
        // classes.
        RxJavaPlugins.reset();
    }

    @Test
    public void loveItOpensStarsAndFewStarsThankWithoutMarking() {
        RateDialog loveIt = show(true, RateLoveItDialog.class);
        // Tapping love-it must close that dialog and add the star dialog in its place.
        click(loveIt, R.id.love_it);
        assertFalse(loveIt.isAdded());
        RateStarDialog star = shown(RateStarDialog.class);

        // Three stars are expected to thank, keep the first three stars selected and the fourth
        // not, close unrated, and start no activity at all.
        click(star, R.id.star_dialog_star3);
        assertEquals("Thanks for your rate", ShadowToast.getTextOfLatestToast());
        assertTrue(star.star3View.isSelected());
        assertFalse(star.star4View.isSelected());
        assertClosedWith(star, false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fiveStarsMarkRatedAndOpenTheStorePage() {
        RateStarDialog star = show(false, RateStarDialog.class);
        // Five stars mark the prompt rated and start a view intent on the store's details page for
        // this package.
        click(star, R.id.five_star);
        assertEquals("Please give us 5 stars in Google Play", ShadowToast.getTextOfLatestToast());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertClosedWith(star, true);
    }

    @Test
    public void noThanksCloses() {
        RateStarDialog star = show(false, RateStarDialog.class);
        click(star, R.id.nothanks);
        assertClosedWith(star, false);
    }

    @Test
    public void noWayOpensFeedbackThatNeedsAChoiceThenMails() {
        click(show(true, RateLoveItDialog.class), R.id.noway);
        RateFeedbackDialog feedback = shown(RateFeedbackDialog.class);

        // With no box checked, submit only shows a toast: the dialog stays added and nothing is
        // marked rated.
        click(feedback, R.id.submit);
        assertEquals("Please select the question you want to feedback",
                ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isAdded());
        assertRated(false);

        ((CheckBox) feedback.getView().findViewById(R.id.feedback2)).setChecked(true);
        ((TextView) feedback.getView().findViewById(R.id.feedback_custom)).setText("Slow export");
        ClickThrottle.lastViewId = 0; // a second tap, later
        click(feedback, R.id.submit);
        // The second submit starts a sendto intent; its data string is percent-encoded, so it is
        // decoded before the text checks.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = Uri.decode(mail.getDataString());
        assertTrue(uri, uri.startsWith("mailto:feedback@mail.example?subject="));
        // The body joins the checked option's label and the typed text with <br>; checking
        // feedback2 yields "Too much ads".
        assertTrue(uri, uri.contains("<br>Too much ads<br>Slow export<br>"));
        assertClosedWith(feedback, true);
    }

    @Test
    public void laterCloses() {
        click(show(true, RateLoveItDialog.class), R.id.noway);
        RateFeedbackDialog feedback = shown(RateFeedbackDialog.class);
        click(feedback, R.id.later);
        assertClosedWith(feedback, false);
    }

    @Test
    public void chancesComeFromTheDefaultsAndZeroShowsNothing() {
        // Built with its default config, which the test expects to give 100 for rateTime and
        // likeShow.
        RateManager manager = new RateManager(false);
        assertEquals(100, manager.config.rateTime);
        assertEquals(100, manager.config.likeShow);
        // With both chances at 0 no dialog is added, yet the dismiss callback still runs once.
        manager.config.likeShow = 0;
        manager.config.startShow = 0;
        manager.showRateDialog(activity, () -> dismissed++);
        idle();
        assertEquals(1, dismissed);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void countersInPreferences() {
        // A missing count reads as 0 and is stored as "0"; a non-numeric stored value also reads
        // as 0 but is left as it is.
        assertEquals(0, RateManager.getTotalShowCount(app));
        assertEquals("0", pref("total_show_cnt")); // written on first read
        prefs().edit().putString("total_show_cnt", "x").commit();
        assertEquals(0, RateManager.getTotalShowCount(app));
        assertEquals("x", pref("total_show_cnt")); // kept

        // false adds one to the interval count, true resets it to "0".
        RateManager.updateShowIntervalTimes(app, false);
        RateManager.updateShowIntervalTimes(app, false);
        assertEquals(2, RateManager.getShowIntervalTimes(app));
        RateManager.updateShowIntervalTimes(app, true);
        assertEquals("0", pref("show_interval_times"));

        // The rate time reads 0 when absent and parses a stored string such as "7" as 7.
        assertEquals(0, RateManager.getRateTime(app));
        prefs().edit().putString("rate_time_user", "7").commit();
        assertEquals(7, RateManager.getRateTime(app));
        RateManager.markAlreadyRated(app);
        assertRated(true);
    }

    /**
     * likeShow 100 leads to the love-it dialog; at 0, with the other chances at their defaults,
     * the star dialog shows instead.
     */
    private <T extends RateDialog> T show(boolean loveIt, Class<T> expected) {
        RateManager manager = new RateManager(false);
        manager.config.likeShow = loveIt ? 100 : 0;
        manager.showRateDialog(activity, () -> dismissed++);
        idle();
        return shown(expected);
    }

    private <T extends RateDialog> T shown(Class<T> type) {
        // Dialogs are looked up by their simple class name used as tag; if none was added, dialog
        // is null and the isShowing check throws.
        T dialog = type.cast(activity.getSupportFragmentManager()
                .findFragmentByTag(type.getSimpleName()));
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static void click(RateDialog dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    private void assertClosedWith(RateDialog dialog, boolean rated) {
        assertFalse(dialog.isAdded());
        assertEquals(1, dismissed);
        assertRated(rated);
    }

    private void assertRated(boolean rated) {
        // Rated is stored as the string "1"; when not rated the key is absent, so the lookup
        // returns null.
        assertEquals(rated ? "1" : null, pref("is_already_rate"));
    }

    private String pref(String key) {
        return prefs().getString(key, null);
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("sp_rate_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The local name hides the app field, which is why the package manager is reached through
     * this.app.
     */
    private void handler(String action, String scheme) {
        ComponentName app = new ComponentName("org.example." + scheme, "org.example.Handler");
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // startActivity resolves implicit intents only to activities whose filters have the
        // default category, so the filter needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void idle() {
        // Runs whatever is queued on the main looper for the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
