package app.editor.media;

import app.editor.MainPlaybackController;

/** Implemented by the editor: panels that preview on their own hand it their player and ask for frames. */
public interface MediaListener {
    void onPlaybackReady(MainPlaybackController controller);

    void renderFrame(boolean on);
}
