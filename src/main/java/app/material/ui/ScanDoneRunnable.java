/*
 * Posted by the local music scanner when its scan ends; asks the scanner's activity to request its
 * music groups on the handler's thread.
 */
package app.material.ui;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class ScanDoneRunnable implements Runnable {

    public final LocalMusicScanner scanner;

    public ScanDoneRunnable(LocalMusicScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        scanner.activity.requestMusicGroups();
    }
}
