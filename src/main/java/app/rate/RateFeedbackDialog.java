/*
 * Feedback dialog with five option checkboxes, a free-text field, a submit button and a later
 * button. onCreateView binds the views and wires them: the checkboxes share one
 * FeedbackCheckListener that writes options into the controller. SubmitClickListener adds the free
 * text and submits, and LaterClickListener dismisses. Back presses are logged only when
 * ClickThrottle accepts them as new.
 */
package app.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradalio.newvideo.creator.R;

public class RateFeedbackDialog extends RateDialog implements FeedbackView {

    public CheckBox checkBox1;
    public CheckBox checkBox2;
    public CheckBox checkBox3;
    public CheckBox checkBox4;
    public CheckBox checkBox5;
    /**
     * Its tag holds the option number SubmitClickListener uses for the typed text.
     */
    public TextView customFeedbackView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run before inflating so the window feature request comes before any
        // content.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.layout_rate_feedback_dialog, container);
        checkBox1 = rootView.findViewById(R.id.feedback1);
        checkBox2 = rootView.findViewById(R.id.feedback2);
        checkBox3 = rootView.findViewById(R.id.feedback3);
        checkBox4 = rootView.findViewById(R.id.feedback4);
        checkBox5 = rootView.findViewById(R.id.feedback5);
        customFeedbackView = rootView.findViewById(R.id.feedback_custom);

        rootView.findViewById(R.id.submit).setOnClickListener(new SubmitClickListener(this));
        rootView.findViewById(R.id.later).setOnClickListener(new LaterClickListener(this));

        // One listener serves all five boxes; it tells them apart by each box's tag.
        FeedbackCheckListener listener = new FeedbackCheckListener(this);
        checkBox1.setOnCheckedChangeListener(listener);
        checkBox2.setOnCheckedChangeListener(listener);
        checkBox3.setOnCheckedChangeListener(listener);
        checkBox4.setOnCheckedChangeListener(listener);
        checkBox5.setOnCheckedChangeListener(listener);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Only a new press is logged. The base returns false, so back is not consumed.
        if (ClickThrottle.isNewClick(getId())) {
            logEvent("rate_feedback_back");
        }
        return super.onBackPressed();
    }
}
