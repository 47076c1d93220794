/*
 * Queries the device's audio and, when it finds any, adds a group with id -123 and sort number 1
 * to the fragment's groups, with one local MusicBean per row. The cursor is then closed and the
 * online request is posted to the fragment's handler, whatever the scan did.
 */
package app.material.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicGroupBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicMaterial;
import com.bradalio.newvideo.creator.music.MusicLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * MusicFragment's twin of LocalMusicScanner: the device's audio becomes the "Local" group, then
 * the online groups are requested on the main thread, in every case.
 */
public class LoadMusicGroupsTask implements Runnable {

    public final MusicFragment fragment;
    public final Context context;

    public LoadMusicGroupsTask(MusicFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            // Rows are sorted by file path, descending.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicLocal.PROJECTION, null, null, MediaStore.Audio.Media.DATA + " DESC");
            // No cursor or no rows means no Local group at all, not an empty one.
            if (cursor != null && cursor.getCount() > 0) {
                MusicGroupBean group = new MusicGroupBean();
                group.setId(-123);
                group.setSort_num(1);
                group.setName("Local");
                group.setIcon("file:///android_asset/music/my/music_icon.png");
                List<MusicBean> data = new ArrayList<>();
                group.setConf(data);
                MusicFragment.getGroups(fragment).add(group);
                while (cursor.moveToNext()) {
                    MusicBean bean = new MusicBean();
                    bean.setLocal(true);
                    // Each track carries the Local group's id, -123.
                    bean.setG_id(group.getId());
                    MusicMaterial material = new MusicMaterial();
                    material.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    material.setAlbum(fragment.getResourceUri(context, R.mipmap.icon_auido_i_s_1));
                    // The duration is cast to int and then divided, e.g. 215487 ms becomes 215 s,
                    // with the fraction dropped.
                    material.setData_url(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    // Milliseconds to whole seconds.
                    material.setTime(((int) cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))) / 1000);
                    bean.setMaterial(material);
                    data.add(bean);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException when audio read permission is missing, is
            // printed and ends the scan.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Posted from finally so the online request follows even when the scan failed or found
            // nothing.
            MusicFragment.getHandler(fragment).post(() -> MusicFragment.loadMusicGroupsOf(fragment));
        }
    }
}
