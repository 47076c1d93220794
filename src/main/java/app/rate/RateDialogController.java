/*
 * Drives the star-rating and feedback dialogs. A star choice produces a toast, then the chosen
 * stars are highlighted in order; five stars also open the store listing before the dialog is
 * dismissed. Checked feedback options are turned into analytics events and an email. RateManager
 * creates it with the star dialog assigned to rateView, while feedbackView and loveItView must be
 * set by the caller before their paths run. Feedback choices accumulate in feedbackOptions through
 * setFeedbackOption until submitFeedback reads them, and a star choice cancels any running hint
 * animator.
 */
package app.rate;

import android.animation.ValueAnimator;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.analytics.AppBOLog;
import app.util.AppUtils;
import app.config.RemoteConfigManager;
import app.util.FileUtil;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.VideoApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RateDialogController implements RateHost {

    /**
     * Dialog that submitFeedback toasts on and dismisses; it is cast to RateDialog for the toast.
     */
    public FeedbackView feedbackView;
    public final RateActions rateActions;
    /**
     * Six slots, one per feedback option; a null slot means that option is not selected.
     */
    public final String[] feedbackOptions;

    /**
     * Must be a RateStarDialog, since the star and hint handling casts it.
     */
    public StarView rateView;

    public LoveItView loveItView;

    public RateDialogController(LoveItView loveItView) {
        this.loveItView = loveItView;
        rateActions = new RateActions(this);
        feedbackOptions = new String[6];
    }

    /**
     * Thirty frames, indexed by updateHintImage from the animation's progress.
     */
    public static final int[] hintImages = {
            R.drawable.ratehint1, R.drawable.ratehint2, R.drawable.ratehint3,
            R.drawable.ratehint4, R.drawable.ratehint5, R.drawable.ratehint6,
            R.drawable.ratehint7, R.drawable.ratehint8, R.drawable.ratehint9,
            R.drawable.ratehint10, R.drawable.ratehint11, R.drawable.ratehint12,
            R.drawable.ratehint13, R.drawable.ratehint14, R.drawable.ratehint15,
            R.drawable.ratehint16, R.drawable.ratehint17, R.drawable.ratehint18,
            R.drawable.ratehint19, R.drawable.ratehint20, R.drawable.ratehint21,
            R.drawable.ratehint22, R.drawable.ratehint23, R.drawable.ratehint24,
            R.drawable.ratehint25, R.drawable.ratehint26, R.drawable.ratehint27,
            R.drawable.ratehint28, R.drawable.ratehint29, R.drawable.ratehint30
    };

    /**
     * The hint animator's values; updateHintImage reads the animated fraction, not these.
     */
    public static final int[] animationValues = {0, 30};

    /**
     * Set from outside; onStarSelected cancels it so the hint frames stop changing once stars are
     * chosen.
     */
    public ValueAnimator animator;

    @Override
    public void onStarSelected(final int selectCount) {
        if (animator != null) {
            animator.cancel();
        }
        ((RateStarDialog) rateView).hintView.setVisibility(View.GONE);
        ((RateStarDialog) rateView).star1View.setSelected(false);
        ((RateStarDialog) rateView).star2View.setSelected(false);
        ((RateStarDialog) rateView).star3View.setSelected(false);
        ((RateStarDialog) rateView).star4View.setSelected(false);
        ((RateStarDialog) rateView).star5View.setSelected(false);
        // Only a five-star choice marks the app as rated here; lower choices just get a thank-you
        // toast.
        if (selectCount == 5) {
            rateActions.markAsRated();
            // remote config holds the percentage of users who get the toast
            String showPercent = RemoteConfigManager.getInstance().getString("rate_toast_5star_show");
            // With no remote value, every five-star user sees the toast.
            if (TextUtils.isEmpty(showPercent)) {
                showPercent = "100";
            }
            boolean showToast;
            try {
                // Example: with "30", nextInt(100)+1 gives 1 to 100 and the toast shows when it is
                // at most 30, about 30 percent of the time. A value such as "30%" fails the digit
                // check and turns the toast off, and an overflowing number makes parseInt throw,
                // which is caught.
                showToast = showPercent.matches("^\\d+$")
                        && new Random().nextInt(100) + 1 <= Integer.parseInt(showPercent);
            } catch (Throwable e) {
                e.printStackTrace();
                showToast = false;
            }
            if (showToast) {
                ((RateDialog) rateView).showToast(
                        "Please give us 5 stars in Google Play",
                        Toast.LENGTH_LONG);
                FirebaseAnalytics.getInstance(VideoApplication.appContext).logEvent(
                        "rate_5star_toast" + FileUtil.eventSuffix(), null);
            }
        } else {
            ((RateDialog) rateView).showToast("Thanks for your rate",
                    Toast.LENGTH_SHORT);
        }

        // emits the star numbers one by one, then completes after a pause
        ObservableOnSubscribe<Integer> source = emitter -> {
            // Selecting 3 emits 1, 2, 3, which highlight the first three stars in order.
            for (int i = 1; i <= selectCount; i++) {
                emitter.onNext(i);
            }
            // The one-second sleep runs on the io thread, so the dismiss in onComplete comes about
            // a second after the highlights without blocking the UI.
            Thread.currentThread()
                    .sleep(1000);
            emitter.onComplete();
        };
        // Values are produced on an io thread, but every callback runs on the main thread, where
        // the views may be touched.
        Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        integer -> {
                            switch (integer) {
                                case 1:
                                    ((RateStarDialog) rateView).highlightView(
                                            ((RateStarDialog) rateView).star1View
                                    );
                                    break;
                                case 2:
                                    ((RateStarDialog) rateView).highlightView(
                                            ((RateStarDialog) rateView).star2View
                                    );
                                    break;
                                case 3:
                                    ((RateStarDialog) rateView).highlightView(
                                            ((RateStarDialog) rateView).star3View
                                    );
                                    break;
                                case 4:
                                    ((RateStarDialog) rateView).highlightView(
                                            ((RateStarDialog) rateView).star4View
                                    );
                                    break;
                                case 5:
                                    ((RateStarDialog) rateView).highlightView(
                                            ((RateStarDialog) rateView).star5View
                                    );
                                    break;
                                default:
                                    break;
                            }
                        },
                        e -> {
                            // An error, such as an interrupted sleep, still closes the dialog but
                            // skips the store page.
                            rateView.dismiss();
                        },
                        () -> {
                            // Five stars go to the store listing before the dialog closes.
                            if (selectCount == 5) {
                                rateActions.openMarketPage();
                            }
                            rateView.dismiss();
                        }
                );
    }

    @Override
    public void setFeedbackOption(int option, String optionText) {
        // Options are numbered 1 to 6 and stored at index option - 1; any other number throws
        // ArrayIndexOutOfBoundsException. A later call for the same option replaces its text.
        feedbackOptions[option - 1] = optionText;
    }

    @Override
    public void submitFeedback() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < feedbackOptions.length; ++i) {
            String option = feedbackOptions[i];
            if (null != option) {
                // Each selected option adds a line to the email body in option order. It also logs
                // its own analytics event, whose child value is a fixed label for that slot rather
                // than the stored text.
                builder.append("<br>").append(option);
                Map<String, String> params = new HashMap<>();
                switch (i) {
                    case 0:
                        params.put("child", "Crash unexpected");
                        break;
                    case 1:
                        params.put("child", "Too much ads");
                        break;
                    case 2:
                        params.put("child", "Don't like call theme style");
                        break;
                    case 3:
                        params.put("child", "Poor design experience");
                        break;
                    case 4:
                        params.put("child", "Need more functions");
                        break;
                    case 5:
                        params.put("child", "Other");
                        break;
                    default:
                        break;
                }
                AppBOLog.logEvent("rate_sumbit" + FileUtil.eventSuffix(), params);
            }
        }

        // With nothing selected, the user is asked to pick an option and no email is sent.
        if (builder.toString().length() == 0) {
            ((RateDialog) feedbackView).showToast("Please select the question you want to feedback", Toast.LENGTH_SHORT);
            return;
        }
        // send email feedback
        String deviceInfo = AppUtils.appendToString(
                AppUtils.newBuilder(
                        "<br>App Version: ")
                        .append(Build.VERSION.SDK_INT)
                        .append("<br>Phone: ")
                        .append(Build.MODEL)
                        .append("<br>System Version: "),
                Build.VERSION.RELEASE,
                "<br>");
        String emailContent = AppUtils.newBuilder(
                "What issues,If any,are you having with VLog Maker?<br>")
                .append(builder.toString())
                .append(deviceInfo)
                .toString();
        // sendFeedbackEmail marks the app as rated before launching the mail app.
        rateActions.sendFeedbackEmail(emailContent);
        rateActions.markAsRated();

        feedbackView.dismiss();
    }

    /**
     * Maps animation progress to a frame with index = round(fraction × 30). A fraction of 0.5
     * shows ratehint16 (index 15), while 0.99 rounds to 30, which fails the bound check and leaves
     * the previous frame showing. The hint is made visible on each frame that is shown.
     */
    public void updateHintImage(ValueAnimator valueAnimator) {
        float value = valueAnimator.getAnimatedFraction();
        int percent = Math.round(value * (hintImages.length));
        if (percent < hintImages.length) {
            RateStarDialog starDialog = (RateStarDialog) rateView;
            starDialog.hintView.setVisibility(View.VISIBLE);
            starDialog.hintView.setImageResource(hintImages[percent]);
        }
    }
}
