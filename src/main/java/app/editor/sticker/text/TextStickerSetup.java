package app.editor.sticker.text;

import android.content.Context;

import app.editor.sticker.res.TextBackgroundRes;

/** Sets up the text stickers' resources: loads the backgrounds the text editor offers. */
public class TextStickerSetup {

    public TextStickerSetup(Context context) {
        TextBackgroundRes.backgrounds = TextBackgroundRes.list(context.getApplicationContext());
    }
}
