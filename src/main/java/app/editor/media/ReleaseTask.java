package app.editor.media;

import android.view.Surface;

import b.d.a.a.D;

import java.util.Collections;

/**
 * Tears down the holder's player, then always sets parent.player to null, including when it was
 * already null.
 */
public class ReleaseTask implements Runnable {

    public final EffectModel.PlayerHolder parent;

    public ReleaseTask ( EffectModel.PlayerHolder parent ) {
        this.parent = parent;
    }

    @Override
    public void run () {
        D player = parent.player;
        if (player != null) {
            player.n.a();
            player.c.h();
            player.i();
            Surface surface = player.o;
            // The surface is released only when p is set, but the reference is cleared either way.
            if (surface != null) {
                if (player.p) {
                    surface.release();
                }
                player.o = null;
            }
            // w is cleared after its call, so running this again skips the call.
            b.d.a.a.j.r callback = player.w;
            if (callback != null) {
                b.d.a.a.a.a_2 resource = player.m;
                ((b.d.a.a.j.k) callback).a(resource);
                player.w = null;
            }
            b.d.a.a.m.d_2 manager = player.l_3;
            b.d.a.a.a.a_2 resource = player.m;
            ((b.d.a.a.m.k) manager).f.a(resource);
            Collections.emptyList();
        }
        parent.player = null;
    }
}
