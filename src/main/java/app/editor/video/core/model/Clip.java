package app.editor.video.core.model;

import android.graphics.Bitmap;

/** A picture that ImageLayer draws over the video from startTime to endTime (ms). */
public class Clip {
    public final Bitmap image;
    public final long startTime;
    public final long endTime;
    /** The GL texture of image, -1 until ImageLayer uploads it. */
    public int textureId = -1;

    public Clip(Bitmap image, long startTime, long endTime) {
        this.image = image;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
