package app.editor.glide;

/** A Glide model: the frame of a clip's file at a time (ms into the file; an image has one). */
public class FrameModel {
    public final String path;
    public final long timeMs;

    public FrameModel(String path, long timeMs) {
        this.path = path;
        this.timeMs = timeMs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FrameModel && String.valueOf(path).equals(((FrameModel) o).path)
                && timeMs == ((FrameModel) o).timeMs;
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode() * 31 + Long.hashCode(timeMs);
    }
}
