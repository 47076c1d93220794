package app.editor.event;

/** A downloaded GIF picked in the material store: its local path. */
public class GifSelectedEvent {
    public final String path;

    public GifSelectedEvent(String path) {
        this.path = path;
    }
}
