package app.material.ui;

/** A material page that plays something: refresh() stops it (the store calls it on page change). */
public interface PlaybackCallback {
    void refresh();
}
