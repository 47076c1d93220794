package app.editor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.glide.QualityDialog;

/** The editor's exit and export-quality dialogs. */
@RunWith(RobolectricTestRunner.class)
public class EditorDialogsTest {
    private Activity activity;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void exitDialogGivesThreeAnswers() {
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            ExitDialog dialog = new ExitDialog(new ExitDialog.Callback() {
                @Override public void cancel() { answers.add("cancel"); }
                @Override public void onResult(boolean save) { answers.add("save " + save); }
            }, activity);
            dialog.show();
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("save true", "save false", "cancel"), answers);
    }

    @Test
    public void qualityPickIsReported() {
        QualityDialog dialog = new QualityDialog(activity, side -> answers.add("side " + side));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(List.of("side 720"), answers);
        assertFalse(dialog.isShowing());
    }
}
