/*
 * A Robolectric test that builds a whole project in the editor, leaves it through the back dialog,
 * and then checks that the project comes back from the draft list. The project holds two clips, a
 * song, a text, a sticker, a gif and an effect. Before each piece is added, the playhead is moved
 * to its own second, so every restored start time shows which step it came from. The draft list
 * starts the editor again with its own intent, and the rebuilt activity's media list and layouts
 * are compared with what was added. `idle()` runs between the steps so that work posted to the
 * main looper finishes before the next action.
 */
package com.bradalio.newvideo.creator.draft;

import static com.bradalio.newvideo.creator.EditorTestSupport.image;
import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.tapMenu;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.editor.event.MusicEvent;
import app.editor.gif.ImageSticker;
import app.editor.media.MusicSelection;
import app.editor.model.StickerRes;
import app.editor.sticker.text.TextSticker;
import app.editor.timeline.SoundTimeRange;
import app.editor.timeline.TimedStickerItem;

import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DraftTest {

    /**
     * Runs every task queued on the main looper, so posted editor work is done before the next
     * step or assertion reads its result.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDraftSavedOnLeavingIsListedAndOpensWithTheWholeProject() throws Exception {
        MainActivity editor = openEditor(video("v", 9000), image("i", 3000));
        // Each piece is added at the current playhead, so the restored start times are expected to
        // be 1000, 2000, 3000, 4000 and 5000.
        editor.playbackController.seekTo(1000);
        MusicSelection song = new MusicSelection();
        song.name = "song";
        song.path = "/sdcard/song.mp3";
        song.duration = 4000;
        // The song reaches the editor as the event that the music picker posts; at 1000 ms with a
        // 4000 ms length, it is expected back with an end of 1000 + 4000 = 5000.
        EventBus.getDefault().post(new MusicEvent(song));
        idle();
        editor.playbackController.seekTo(2000);
        tapMenu(editor, MAINFUNC.TEXT);
        ((EditText) editor.findViewById(R.id.insta_text_edit)).setText("Hello");
        editor.findViewById(R.id.insta_text_done).performClick();
        editor.playbackController.seekTo(3000);
        StickerRes bomb = new StickerRes();
        bomb.path = "stickers/bomb/2.png";
        // The sticker is placed at 3000 ms, and the gif below at 4000 ms; both land in the sticker
        // layout in that order.
        editor.onStickerSelected(bomb, 1, null);
        editor.playbackController.seekTo(4000);
        editor.onGifSelected("file:///android_asset/gif/Animal/cat.gif", "cat", null);
        editor.playbackController.seekTo(5000);
        tapMenu(editor, MAINFUNC.EFFECT);
        ((ViewGroup) editor.effectView.findViewById(R.id.effect_buttons)).getChildAt(0).performClick();
        MainActivity.removeTopOverlay(editor);

        // Back asks before leaving; its positive button is what saves the draft and finishes the
        // editor.
        editor.findViewById(R.id.back_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());

        // A fresh draft screen lists exactly one entry, so exactly one draft was written.
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        ListView list = drafts.findViewById(R.id.draft_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Tapping the entry starts the editor; that intent is replayed into a new activity to load
        // the draft.
        Intent open = shadowOf(drafts).getNextStartedActivity();
        MainActivity back = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();

        assertEquals(2, back.mediaList.size());
        assertEquals(editor.mediaList.get(0).path, back.mediaList.get(0).path);
        assertEquals(9000, back.mediaList.get(0).getDuration());
        assertEquals(3000, back.mediaList.get(1).getDuration());
        List<SoundTimeRange> music = back.musicLayout.getItemsCopy();
        assertEquals(1, music.size());
        assertEquals(1000, music.get(0).startTime);
        assertEquals(5000, music.get(0).endTime);
        assertEquals(0, back.musicLayout.getTrackOf(music.get(0)));
        TimedStickerItem text = back.textLayout.getItemsCopy().get(0);
        assertEquals(2000, text.startTime);
        assertEquals("Hello", ((TextSticker) text.range.sticker).drawer.text);
        List<TimedStickerItem> stickers = back.stickerLayout.getItemsCopy();
        assertEquals(2, stickers.size());
        assertEquals(3000, stickers.get(0).startTime);
        assertEquals(4000, stickers.get(1).startTime);
        // The gif was added from an asset URL, but it is expected back as the path relative to the
        // assets folder.
        assertEquals("gif/Animal/cat.gif", ((ImageSticker) stickers.get(1).range.sticker).path);
        assertEquals(1, back.timeline.effects.size());
        assertEquals(5000, back.timeline.effects.get(0).startTime);
        assertEquals(1, back.colorCovers.covers.size());
    }
}
