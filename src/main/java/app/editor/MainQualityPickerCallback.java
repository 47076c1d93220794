/*
 * Handles a pick from the quality dialog. It logs an analytics event whose value is the number
 * followed by P_click, so 720 gives 720P_click, then exports the project at that quality.
 */
package app.editor;

import app.editor.glide.QualityDialog;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.MainActivity;

public class MainQualityPickerCallback implements QualityDialog.OnQualityPickedListener {
    public final MainQualityClickListener holder;

    public MainQualityPickerCallback(MainQualityClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onQualityPicked(int quality) {
        FileUtil.logEvent(holder.activity, "image_quality", "image_quality", quality + "P_click");
        MainActivity.exportProject(holder.activity, quality);
    }
}
