package app.editor.common;

/** The selected position of a list, read when a posted task runs. */
public class IndexHolder {
    public int position;
}
