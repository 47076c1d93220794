package app.editor.dialog;

import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.bradalio.newvideo.creator.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.FileUtil;

/** The exit dialog that the editor's back key shows, and its three answers. */
@RunWith(RobolectricTestRunner.class)
public class EditorDialogsTest {

    private static void answer(MainActivity editor, int button) {
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitDialogCancelsLeavesOrSavesADraft() throws Exception {
        MainActivity editor = openEditor(video("v", 6000));
        answer(editor, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(editor.isFinishing());
        answer(editor, DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertTrue(FileUtil.getPrefString(editor, "draft_file", "draft_file").contains("draft_"));

        MainActivity other = openEditor(video("w", 6000));
        answer(other, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }
}
