package app.editor.glide;

/** A Glide model: the first picture of a clip's file (a video's first frame, or the image). */
public class ThumbModel {
    public final String path;

    public ThumbModel(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThumbModel && String.valueOf(path).equals(((ThumbModel) o).path);
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }
}
