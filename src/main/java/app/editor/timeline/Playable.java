/*
 * Playback contract: start, pause, and a check of whether playback is running.
 */
package app.editor.timeline;

public interface Playable {

    void start();
    void pause();
    boolean isPlaying();
}
