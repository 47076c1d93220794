package com.bradalio.newvideo.creator.music;

import android.provider.MediaStore;

/**
 * The editor's panel of the device's music. For now it holds the MediaStore columns that the
 * local music scans read; the panel itself comes with the editor.
 */
public class MusicLocal {
    public static final String[] PROJECTION = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
}
