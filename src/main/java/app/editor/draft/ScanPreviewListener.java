/*
 * Media-scan callback that shares the video through the activity held by the MoreShareListener
 * once the scanner returns a content Uri for the file; a null Uri, as given for a failed scan,
 * does nothing.
 */
package app.editor.draft;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class ScanPreviewListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ShareActivity.MoreShareListener holder;

    public ScanPreviewListener(ShareActivity.MoreShareListener moreShareListener) {
        this.holder = moreShareListener;
    }

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public void onScanCompleted(String scannedPath, Uri uri) {
        if (uri != null) {
            ShareActivity.shareVideoFor(this.holder.activity, uri);
        }
    }
}
