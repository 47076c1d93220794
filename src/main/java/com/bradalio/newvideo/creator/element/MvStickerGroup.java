package com.bradalio.newvideo.creator.element;

import android.content.Context;

import app.editor.model.StickerRes;

import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the sticker bar: its name, where it comes from, its place in the strip, its icon and
 * its stickers.
 */
public class MvStickerGroup {

    /** Bundled in the assets, listed by the material server, or a pack unzipped on the device. */
    public enum StickerGroupType {
        ASSERT, ONLINE, DOWNLOADED
    }

    public Context context;
    public String name;
    public StickerGroupType groupType;
    public int order;
    public String iconPath;
    public MvBaseRes.LocationType iconType;
    public List<StickerRes> stickers = new ArrayList<>();

    public MvStickerGroup(Context context) {
        this.context = context;
    }
}
