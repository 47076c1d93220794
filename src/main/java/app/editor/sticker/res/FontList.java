package app.editor.sticker.res;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtil;

/** The fonts the text editor offers: the system font, then the font files in the assets' fonts folder. */
public class FontList {
    public static final String FOLDER = "fonts";
    public List<FontRes> fonts = new ArrayList<>();

    public FontList(Context context) {
        fonts.add(new FontRes("default", null));
        try {
            String[] names = context.getAssets().list(FOLDER);
            if (names != null) {
                FileUtil.sortNames(names);
                for (String name : names) {
                    fonts.add(new FontRes(name, FOLDER + "/" + name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FontRes getFont(int index) {
        return fonts.get(index);
    }
}
