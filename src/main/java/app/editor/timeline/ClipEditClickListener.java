/*
 * Confirm handler for the clip editor. A TimeRange media is handed to ClipView.applyVideoClip,
 * while a MediaClip takes the duration chosen on the seek bar.
 */
package app.editor.timeline;

import android.view.View;
import android.widget.Toast;

import app.editor.media.MediaClip;
import app.editor.media.TimeRange;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipEditClickListener implements View.OnClickListener {

    public final ClipView clipView;

    public ClipEditClickListener(ClipView clipView) {
        this.clipView = clipView;
    }

    @Override
    public void onClick(View v) {
        if (ClipView.getMedia(clipView) instanceof TimeRange) {
            ClipView.applyVideoClip(clipView);
        } else if (ClipView.getMedia(clipView) instanceof MediaClip) {
            // A zero duration, which means progress below 10, is refused with a toast and the
            // editor stays open.
            if (ClipView.getDurationSeconds(clipView) <= 0) {
                Toast.makeText(clipView.getContext(), "image duration is at least 1s", Toast.LENGTH_SHORT).show();
                return;
            }
            clipView.dismiss();
            // Seconds become milliseconds (3 becomes 3000), and the media is changed in place
            // before any listener hears of it.
            ClipView.getMedia(clipView).duration = ClipView.getDurationSeconds(clipView) * 1000L;
            if (ClipView.getListener(clipView) != null) {
                ClipView.getListener(clipView).onMediaChanged(ClipView.getMedia(clipView));
            }
        }
    }
}
