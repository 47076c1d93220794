package app.editor.media;

/**
 * Releases the holder's player, then always sets parent.player to null, including when it was
 * already null.
 */
public class ReleaseTask implements Runnable {

    public final EffectModel.PlayerHolder parent;

    public ReleaseTask ( EffectModel.PlayerHolder parent ) {
        this.parent = parent;
    }

    @Override
    public void run () {
        if (parent.player != null) {
            parent.player.release();
        }
        parent.player = null;
    }
}
