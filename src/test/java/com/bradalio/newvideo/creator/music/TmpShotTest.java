package com.bradalio.newvideo.creator.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.editor.media.MusicSelection;
import app.editor.media.TimeRange;
import app.editor.timeline.SoundTimeRange;
import com.bradalio.newvideo.creator.view.BgView;
import com.bradalio.newvideo.creator.view.VolumeView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/e2-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LinearLayout col = new LinearLayout(a);
        col.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(col);
        col.addView(new BgView(a, 1f));
        TimeRange clip = new TimeRange();
        clip.volume = 60;
        VolumeView vv = new VolumeView(a, clip);
        vv.init();
        col.addView(vv);
        MusicSelection song = new MusicSelection();
        song.name = "Morning Walk"; song.duration = 60000; song.clipStart = 6000; song.startTime = 2000; song.endTime = 32000; song.totalDuration = 100000;
        MusicView mv = new MusicView(a);
        mv.setShow(new SoundTimeRange(song, 2000, 32000, 0, 0));
        col.addView(mv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shot(a.getWindow().getDecorView(), "panels");
        MusicLocal ml = new MusicLocal(a, null);
        ((ViewGroup) a.getWindow().getDecorView()).addView(ml, new ViewGroup.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shot(a.getWindow().getDecorView(), "local");
        app.editor.dialog.ExitDialog d = new app.editor.dialog.ExitDialog(null, a);
        d.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shot(d.getWindow().getDecorView(), "exit");
        d.dismiss();
        app.editor.glide.QualityDialog q = new app.editor.glide.QualityDialog(a, null);
        q.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shot(q.getWindow().getDecorView(), "quality");
    }
}
