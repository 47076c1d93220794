package app.editor.draft;

import android.media.MediaScannerConnection;
import android.net.Uri;

import b.b.a.c_2;
import b.b.a.h_2;

import com.bradalio.newvideo.creator.save.ShareActivity;

/**
 * Loads the scanned video's URI into the activity's thumbnail view. A null URI leaves the
 * thumbnail unchanged.
 */
public class ScanThumbnailListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ShareActivity activity;

    public ScanThumbnailListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public void onScanCompleted(String str, Uri uri) {
        if (uri != null) {
            h_2 request = c_2.a(this.activity).e();
            request.F = uri;
            request.L = true;
            request.a(ShareActivity.getThumbnailView(this.activity));
        }
    }
}
