/*
 * Base for the rate-flow dialogs. onCreateView only prepares the window (no title, transparent
 * background, no cancel on outside touch) and installs BackKeyListener, then returns null, so
 * subclasses call it first and inflate their own layout. dismiss schedules the DismissListener 100
 * ms later on the main thread and then clears presenter. logEvent, showToast and showInManager are
 * helpers the subclasses and listeners call.
 */
package app.rate;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradalio.newvideo.creator.VideoApplication;

import app.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public abstract class RateDialog extends DialogFragment implements Dismissable {

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Set by whoever creates the dialog and cleared in dismiss, so listener casts of presenter are
     * valid only while the dialog is shown.
     */
    public RateHost presenter;

    public DismissListener dismissListener;

    /**
     * Returning false leaves the back key to the dialog's default handling; subclasses override
     * this to log.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new BackKeyListener(this));
        return null;
    }

    @Override
    public void dismiss() {
        // A RateLoveItDialog never schedules this on its own dismiss; it is itself the listener
        // its child dialogs notify.
        if (!(this instanceof RateLoveItDialog)) {
            if (dismissListener != null) {
                // notify the listener 100 ms later on the main thread
                Observable.timer(100L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new DismissConsumer(this));
            }
        }
        super.dismiss();
        // Cleared after super.dismiss; the pending DismissConsumer reads dismissListener, not
        // presenter.
        presenter = null;
    }

    public void logEvent(String event) {
        FirebaseAnalytics.getInstance(VideoApplication.appContext)
                .logEvent(event + FileUtil.eventSuffix(),
                        null);
    }

    public void showToast(String message, int duration) {
        // The toast is posted only while the dialog has an activity that is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new ToastRunnable(this, message, duration));
        }
    }

    public void showInManager(FragmentManager fragmentManager) {
        // The simple class name serves as the fragment tag.
        show(fragmentManager, getClass().getSimpleName());
    }
}
