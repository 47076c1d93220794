/*
 * Star-rating dialog. onCreateView binds five star images and a hint image, and wires all stars to
 * one StarClickListener plus the five-star and no-thanks buttons. It then plays an entry highlight
 * on every star and starts a repeating ValueAnimator, kept in the controller, whose frames drive
 * the hint through controller.updateHintImage. A star tap passes the star's tag number to the
 * controller. dismiss runs the base dismissal and then clears the star animations.
 */
package app.rate;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.VideoApplication;

import app.util.FileUtil;

public class RateStarDialog extends RateDialog implements StarView {

    public ImageView star1View;
    public ImageView star2View;
    public ImageView star3View;
    public ImageView star4View;
    public ImageView star5View;
    /**
     * These fields are bound only in onCreateView; hideHint and dismiss dereference them, so they
     * need a created view.
     */
    public ImageView hintView;

    @Override
    public void onStart() {
        super.onStart();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow()
                    .setLayout(FileUtil.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Throwable t) {
            // sizing the window is best effort
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run first because it sets up the window before content is added.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.layout_rate_star_dialog, container);
        star1View = rootView.findViewById(R.id.star_dialog_star1);
        star2View = rootView.findViewById(R.id.star_dialog_star2);
        star3View = rootView.findViewById(R.id.star_dialog_star3);
        star4View = rootView.findViewById(R.id.star_dialog_star4);
        star5View = rootView.findViewById(R.id.star_dialog_star5);
        hintView = rootView.findViewById(R.id.star_dialog_hint);

        // One listener serves all five stars; onStarClicked reads the tapped view's tag to tell
        // which star it was.
        StarClickListener listener = new StarClickListener(this);
        star1View.setOnClickListener(listener);
        star2View.setOnClickListener(listener);
        star3View.setOnClickListener(listener);
        star4View.setOnClickListener(listener);
        star5View.setOnClickListener(listener);
        rootView.findViewById(R.id.five_star).setOnClickListener(new FiveStarClickListener(this));
        rootView.findViewById(R.id.nothanks).setOnClickListener(new NoThanksClickListener(this));
        // Reaches the stars through controller.rateView cast to RateStarDialog, so rateView must
        // be this dialog, with the star fields bound above.
        RateDialogController controller = (RateDialogController) presenter;
        ((RateStarDialog) controller.rateView).animateStar1();
        ((RateStarDialog) controller.rateView).animateStar2();
        ((RateStarDialog) controller.rateView).animateStar3();
        ((RateStarDialog) controller.rateView).animateStar4();
        ((RateStarDialog) controller.rateView).animateStar5();
        // Any animator left from an earlier dialog is cancelled first, so the controller drives a
        // single animator.
        ValueAnimator animator = controller.animator;
        if (animator != null) {
            animator.cancel();
        }
        // repeating animation that drives the star highlight
        controller.animator = ValueAnimator.ofInt(RateDialogController.animationValues);
        // After the first 500 ms delay, the values replay from the start every 1500 ms until
        // cancelled; NoThanksClickListener and the next onCreateView cancel it.
        controller.animator.setDuration(1500L);
        controller.animator.setStartDelay(500L);
        controller.animator.setInterpolator(new LinearInterpolator());
        // Each animation frame calls back into the controller.
        controller.animator.addUpdateListener(animation -> controller.updateHintImage(animation));
        controller.animator.setRepeatCount(ValueAnimator.INFINITE);
        controller.animator.setRepeatMode(ValueAnimator.RESTART);
        controller.animator.start();
        return rootView;
    }

    public void hideHint() {
        hintView.setVisibility(View.GONE);
    }

    public void animateStar1() {
        highlightView(star1View);
    }

    public void animateStar2() {
        highlightView(star2View);
    }

    public void animateStar3() {
        highlightView(star3View);
    }

    public void animateStar4() {
        highlightView(star4View);
    }

    public void animateStar5() {
        highlightView(star5View);
    }

    /**
     * Marks the view selected, then plays a 500 ms entrance: scale from 1.1 down to 1.0 around the
     * view's centre while alpha goes from 0.2 to 1.0. onCreateView calls this for all five stars
     * at once, so they animate together.
     */
    public final void highlightView(View view) {
        view.setSelected(true);

        AnimationSet animationSet = new AnimationSet(false);
        ScaleAnimation scale = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);
        animationSet.addAnimation(scale);
        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
        alpha.setDuration(500);
        animationSet.addAnimation(alpha);
        view.setPivotX(view.getWidth() / 2.0f);
        view.setPivotY(view.getHeight() / 2.0f);
        view.startAnimation(animationSet);
    }

    /**
     * For example, a tag of "3" logs rate_star_3star and passes 3 to the controller; a tag that is
     * not a number throws NumberFormatException.
     */
    public void onStarClicked(View view) {
        logEvent("rate_star_" + view.getTag() + "star");
        ((RateDialogController) presenter).onStarSelected(Integer.parseInt(view.getTag().toString()));
    }

    @Override
    public void dismiss() {
        // super.dismiss schedules the listener and clears presenter before the star animations are
        // cleared below.
        super.dismiss();
        star1View.clearAnimation();
        star2View.clearAnimation();
        star3View.clearAnimation();
        star4View.clearAnimation();
        star5View.clearAnimation();
    }

    @Override
    public boolean onBackPressed() {
        // Only a new press is logged. The result comes from the base, which returns false.
        if (ClickThrottle.isNewClick(getId())) {
            FirebaseAnalytics.getInstance(VideoApplication.appContext)
                    .logEvent("rate_star_back" + FileUtil.eventSuffix(),
                            null);
        }
        return super.onBackPressed();
    }
}
