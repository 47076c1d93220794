package app.rate;

import a.k.a.d_2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradalio.newvideo.creator.VideoApplication;

import b.d.b.f.y;

import d.a.c.c_2;

import io.reactivex.internal.operators.observable.ObservableTimer;

import java.util.concurrent.TimeUnit;

/**
 * Base for the rate dialogs: an untitled, transparent window that ignores outside touches and
 * sends the back key to onBackPressed.
 */
public abstract class RateDialog extends d_2 implements Dismissable {

    public interface DismissListener {
        void onDismiss();
    }

    public RateHost presenter;

    public DismissListener dismissListener;

    /**
     * By default the back key is not consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns null; subclasses call this first and then inflate their own view.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must precede any content on the window, or Android throws.
        da.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        da.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        da.setCanceledOnTouchOutside(false);
        da.setOnKeyListener(new BackKeyListener(this));
        return null;
    }

    @Override
    public void dismiss() {
        // The love-it dialog schedules no delayed callback here; it forwards its children's
        // dismissals instead.
        if (!(this instanceof RateLoveItDialog)) {
            if (dismissListener != null) {
                // notify the listener 100 ms later on the main thread
                TimeUnit unit = TimeUnit.MILLISECONDS;
                d.a.f_2 scheduler = d.a.e.a_2.a;
                c_2 schedulerHandler = y.j;
                if (schedulerHandler != null) {
                    y.b(schedulerHandler, scheduler);
                }
                d.a.d.b.b_2.a(unit, "unit is null");
                d.a.d.b.b_2.a(scheduler, "scheduler is null");
                // Math.max keeps the delay non-negative; the delay here is always 100 ms.
                y.a(new ObservableTimer(Math.max(100L, 0L), unit, scheduler))
                        .a(d.a.a.a.b_2.a()).a(new DismissConsumer(this));
            }
        }
        i(false);
        // Anything that reaches presenter after dismissal sees null.
        presenter = null;
    }

    public void logEvent(String event) {
        FirebaseAnalytics.getInstance(VideoApplication.appContext)
                .logEvent(event + y.c(),
                        null);
    }

    public void showToast(String message, int duration) {
        // Skipped when there is no activity or it is finishing.
        if (e() != null && !e().isFinishing()) {
            e().runOnUiThread(new ToastRunnable(this, message, duration));
        }
    }

    public void showInManager(a.k.a.l fragmentManager) {
        // The tag is the runtime class's simple name, for example RateStarDialog.
        a(fragmentManager, getClass().getSimpleName());
    }
}
