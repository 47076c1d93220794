package app.editor.model;

import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

/**
 * One sticker of a group: its picture (path, locationType), the group it belongs to, and, when it
 * comes back from a draft, its saved scale, offset and rotation matrices.
 */
public class StickerRes extends MvBaseRes {
    public String iconFileName;
    public String groupName;
    public float[] offset;
    public float[] scale;
    public float[] rotation;
}
