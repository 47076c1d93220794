/*
 * Media-scan callback that opens the saved video for viewing through viewVideoFor once the scanner
 * returns its content Uri; a null Uri, as for a failed scan, does nothing.
 */
package app.editor.draft;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class ShareUriScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ShareActivity activity;

    public ShareUriScanListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public void onScanCompleted(String scannedPath, Uri uri) {
        if (uri != null) {
            ShareActivity.viewVideoFor(this.activity, uri);
        }
    }
}
