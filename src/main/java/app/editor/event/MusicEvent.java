package app.editor.event;

import app.editor.media.MusicSelection;

/** A song picked in a music screen, for the editor to add. */
public class MusicEvent {
    public final MusicSelection music;

    public MusicEvent(MusicSelection music) {
        this.music = music;
    }
}
