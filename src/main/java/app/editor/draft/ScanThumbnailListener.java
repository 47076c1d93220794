/*
 * Media-scan callback that, once the scanner gives a Uri for the saved video, loads that Uri with
 * Glide into the activity's thumbnail view. A null Uri, as for a failed scan, leaves the thumbnail
 * unchanged.
 */
package app.editor.draft;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bumptech.glide.Glide;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class ScanThumbnailListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ShareActivity activity;

    public ScanThumbnailListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public void onScanCompleted(String scannedPath, Uri uri) {
        if (uri != null) {
            Glide.with(this.activity).load(uri).into(ShareActivity.getThumbnailView(this.activity));
        }
    }
}
