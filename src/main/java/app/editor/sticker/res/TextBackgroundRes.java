/*
 * Reads the names in the assets' text_bg folder and makes one background per file, named by the
 * file and pointing at its asset path; the static list holds whatever TextStickerSetup last
 * loaded.
 */
package app.editor.sticker.res;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import app.util.FileUtil;

/** A text background picture, from the assets' text_bg folder. */
public class TextBackgroundRes extends MvBaseRes {
    public static final String FOLDER = "text_bg";
    /** The backgrounds the text editor offers (TextStickerSetup loads them). */
    public static List<TextBackgroundRes> backgrounds = new ArrayList<>();

    public TextBackgroundRes(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Never returns null: when the folder listing is null or throws, the list comes back empty.
     */
    public static List<TextBackgroundRes> list(Context context) {
        List<TextBackgroundRes> list = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(FOLDER);
            if (names != null) {
                FileUtil.sortNames(names);
                for (String name : names) {
                    // The path is relative to the assets, e.g. the file a.png gives text_bg/a.png.
                    TextBackgroundRes res = new TextBackgroundRes(name, FOLDER + "/" + name);
                    res.context = context;
                    list.add(res);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
