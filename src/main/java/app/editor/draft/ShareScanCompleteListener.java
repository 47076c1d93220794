/*
 * Media-scan callback that keeps an activity and a path string. Once the scan yields a Uri, it
 * passes both to sharePackageVideo; with a null Uri, nothing is shared.
 */
package app.editor.draft;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class ShareScanCompleteListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ShareActivity activity;
    public final String path;

    public ShareScanCompleteListener(ShareActivity shareActivity, String path) {
        this.activity = shareActivity;
        this.path = path;
    }

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public void onScanCompleted(String scannedPath, Uri uri) {
        if (uri != null) {
            ShareActivity.sharePackageVideo(this.activity, this.path, uri);
        }
    }
}
