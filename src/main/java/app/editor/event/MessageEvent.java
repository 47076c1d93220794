package app.editor.event;

/**
 * The material screens' one notice event: a type, and the path it concerns when there is one.
 * 17 = a downloaded material was deleted (the store closes), 18 = files changed (GIF list
 * redraws), 33 = music rows redraw.
 */
public class MessageEvent {
    public final int type;
    public final String path;

    public MessageEvent(int type) {
        this(null, type);
    }

    public MessageEvent(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
