/*
 * First dialog of the rate flow and the hub the later dialogs report back to. Its constructor
 * creates the RateDialogController, which every child dialog shares. Love it shows the star dialog
 * and no way shows the feedback dialog, each replacing this one. As the child dialogs'
 * DismissListener, it passes their dismissal on to its own listener once.
 */
package app.rate;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.VideoApplication;

import app.util.FileUtil;

public class RateLoveItDialog extends RateDialog implements LoveItView, RateDialog.DismissListener {

    public RateLoveItDialog() {
        super();
        // The controller is created here and handed to each child through createStarDialog or
        // createFeedbackDialog.
        presenter = new RateDialogController(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window to the full screen width with wrap-content height; any failure is
        // printed and the default size kept.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow()
                    .setLayout(FileUtil.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.layout_rate_loveit_dialog, container);
        rootView.findViewById(R.id.love_it).setOnClickListener(new LoveItClickListener(this));
        rootView.findViewById(R.id.noway).setOnClickListener(new NoWayClickListener(this));
        return rootView;
    }

    public void onLoveItClicked() {
        FirebaseAnalytics.getInstance(VideoApplication.appContext)
                .logEvent("rate_like_love" + FileUtil.eventSuffix(),
                        null);
        RateDialogController controller = (RateDialogController) presenter;
        // rateView must be stored before showing, because RateStarDialog.onCreateView reads
        // controller.rateView. The fragment manager is taken from loveItView before loveItView is
        // dismissed and set to null.
        controller.rateView = ((RateLoveItDialog) controller.loveItView).createStarDialog(controller);
        StarView starView = controller.rateView;
        FragmentManager fragmentManager = ((Fragment) controller.loveItView).getFragmentManager();
        ((RateDialog) starView).showInManager(fragmentManager);
        // Logged only after the star dialog has been handed to the fragment manager.
        FirebaseAnalytics.getInstance(VideoApplication.appContext)
                .logEvent("rate_star_show" + FileUtil.eventSuffix(),
                        null);
        // The controller stays reachable through the local variable, so dismiss clearing presenter
        // does not affect the next line.
        controller.loveItView.dismiss();
        controller.loveItView = null;
    }

    public void onNoWayClicked() {
        FirebaseAnalytics.getInstance(VideoApplication.appContext)
                .logEvent("rate_like_noway" + FileUtil.eventSuffix(),
                        null);
        RateDialogController controller = (RateDialogController) presenter;
        // As in onLoveItClicked, the fragment manager is read from the love-it dialog before it is
        // dismissed.
        controller.feedbackView = ((RateLoveItDialog) controller.loveItView).createFeedbackDialog(controller);
        FeedbackView feedbackView = controller.feedbackView;
        FragmentManager fragmentManager = ((Fragment) controller.loveItView).getFragmentManager();
        ((RateDialog) feedbackView).showInManager(fragmentManager);
        FirebaseAnalytics.getInstance(VideoApplication.appContext)
                .logEvent("rate_feedback_show" + FileUtil.eventSuffix(),
                        null);
        controller.loveItView.dismiss();
    }

    @Override
    public void onDismiss() {
        DismissListener listener = dismissListener;
        if (listener != null) {
            listener.onDismiss();
        }
        dismissListener = null;
    }

    /**
     * The new dialog reports its dismissal to this dialog and shares the given presenter.
     */
    public StarView createStarDialog(RateHost presenter) {
        RateStarDialog dialogFragment = new RateStarDialog();
        dialogFragment.dismissListener = this;
        dialogFragment.presenter = presenter;
        return dialogFragment;
    }

    public FeedbackView createFeedbackDialog(RateHost presenter) {
        RateFeedbackDialog dialogFragment = new RateFeedbackDialog();
        dialogFragment.dismissListener = this;
        dialogFragment.presenter = presenter;
        return dialogFragment;
    }

    /**
     * Every press is logged, with no ClickThrottle check; it returns false like the base.
     */
    @Override
    public boolean onBackPressed() {
        FirebaseAnalytics.getInstance(VideoApplication.appContext)
                .logEvent("rate_like_back" + FileUtil.eventSuffix(),
                        null);
        return super.onBackPressed();
    }
}
