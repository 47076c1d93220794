package com.bradalio.newvideo.creator.utils.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A picture resource of a sticker or text background: a path in the app's assets (ASSERT), on the
 * material server (ONLINE) or in a file on the device (CACHE).
 */
public class MvBaseRes {

    public enum LocationType {
        ASSERT, ONLINE, CACHE
    }

    public String name;
    public String path;
    public LocationType locationType = LocationType.ASSERT;
    public Context context;

    /** The picture at path, read from the assets or the file; null when it can't be read. */
    public Bitmap getBitmap() {
        if (path == null) {
            return null;
        }
        if (locationType == LocationType.ASSERT) {
            if (context == null) {
                return null;
            }
            try (InputStream in = context.getAssets().open(path)) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
