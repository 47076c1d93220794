package app.editor.core.main.material;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.material.ui.GifFragment;
import app.material.ui.MusicFragment;
import app.material.ui.StickerFragment;
import app.material.ui.StickerListFragment;

import com.bradalio.newvideo.creator.R;

/**
 * The pages of the material store (stickers, GIFs, music) or, with downloaded = true, of the
 * downloaded materials (stickers).
 */
public class MaterialPagerAdapter extends FragmentPagerAdapter {
    public final Context context;
    public final boolean downloaded;

    public MaterialPagerAdapter(FragmentManager fm, Context context, boolean downloaded) {
        super(fm);
        this.context = context;
        this.downloaded = downloaded;
    }

    @Override
    public Fragment getItem(int position) {
        if (downloaded) {
            return new StickerListFragment();
        }
        switch (position) {
            case 0:
                return new StickerFragment();
            case 1:
                return new GifFragment();
            default:
                return new MusicFragment();
        }
    }

    @Override
    public int getCount() {
        return downloaded ? 1 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int[] titles = {R.string.material_sticker, R.string.material_gif, R.string.material_music};
        return context.getString(titles[position]);
    }
}
