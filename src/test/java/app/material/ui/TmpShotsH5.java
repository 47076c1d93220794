package app.material.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.MaterialActivity;
import com.bradalio.newvideo.creator.material.MaterialDownloadedActivity;
import com.bradalio.newvideo.creator.material.StickerDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.material.MaterialServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpShotsH5 {
    @Rule
    public final MaterialServerRule server = new MaterialServerRule();

    static void idle(int ms) throws Exception {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static void shot(View decor, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/h5/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_materials).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MaterialActivity store = Robolectric.buildActivity(MaterialActivity.class, intent).setup().get();
        idle(3000);
        shot(store.getWindow().getDecorView(), "store0");
        ViewPager vp = store.findViewById(R.id.material_vp);
        vp.setCurrentItem(1, false);
        idle(3000);
        shot(store.getWindow().getDecorView(), "store1");
        vp.setCurrentItem(2, false);
        idle(3000);
        shot(store.getWindow().getDecorView(), "store2");
        vp.setCurrentItem(0, false);
        idle(500);
        StickerFragment sf = null;
        for (androidx.fragment.app.Fragment f : store.getSupportFragmentManager().getFragments()) if (f instanceof StickerFragment) sf = (StickerFragment) f;
        sf.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        StickerDetail detail = Robolectric.buildActivity(StickerDetail.class, shadowOf(store).getNextStartedActivity()).setup().get();
        idle(2000);
        shot(detail.getWindow().getDecorView(), "detail");
        detail.download.performClick();
        idle(3000);
        shot(detail.getWindow().getDecorView(), "detail2");
        store.findViewById(R.id.material_setting).performClick();
        MaterialDownloadedActivity d = Robolectric.buildActivity(MaterialDownloadedActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        idle(3000);
        shot(d.getWindow().getDecorView(), "downloaded");
        StickerListFragment lf = (StickerListFragment) d.getSupportFragmentManager().getFragments().get(0);
        lf.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sticker_delete).performClick();
        idle(500);
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        idle(1000);
        shot(d.getWindow().getDecorView(), "downloaded2");
    }
}
