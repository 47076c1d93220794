package app.editor.effect;

import com.bradalio.newvideo.creator.view.ColorCoverView;

import java.util.ArrayList;

/** The colour marks of the effect strip; the editor keeps one for the project and exports it. */
public class ColorCoverManager {
    public ArrayList<ColorCoverView.Cover> covers = new ArrayList<>();

    /** Adds the covers, after dropping the present ones when {@code replace}. */
    public void setCovers(ArrayList<ColorCoverView.Cover> covers, boolean replace) {
        if (replace) {
            this.covers.clear();
        }
        if (covers != null) {
            this.covers.addAll(covers);
        }
    }
}
