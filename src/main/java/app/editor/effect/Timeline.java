package app.editor.effect;

import app.editor.fx.EffectTimer;
import app.editor.model.EffectItem;
import app.editor.video.core.filter.ImageLayer;

import java.util.ArrayList;

/** The effects of the project and the renderer layer that draws them (set by ProjectLoadTask). */
public class Timeline {
    public ArrayList<EffectItem> effects = new ArrayList<>();
    public ImageLayer videoLayer;
    public EffectTimer effectTimer = new EffectTimer(this);

    public void addEffect(EffectItem effect) {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        effects.add(effect);
    }
}
