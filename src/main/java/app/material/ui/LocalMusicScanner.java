/*
 * Runnable that reads audio rows from the media store and appends a group of local music beans to
 * the activity's shared groupBeans list. Whether the query succeeds, finds nothing or throws, it
 * ends by posting a ScanDoneRunnable to the activity's handler. That runnable then has the
 * activity request its music groups, so the scan always comes before that request.
 */
package app.material.ui;

import android.database.Cursor;
import android.provider.MediaStore;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.MusicActivity;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicGroupBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicMaterial;
import com.bradalio.newvideo.creator.music.MusicLocal;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicScanner implements Runnable {

    public final MusicActivity activity;

    public LocalMusicScanner(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            // Collects the device's audio files into a "Local" music group
            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicLocal.PROJECTION, null, null, MediaStore.Audio.Media.DATA + " DESC");
            // The group is created and added only when at least one row exists, so a device with
            // no audio gets no extra group.
            if (cursor != null && cursor.getCount() > 0) {
                MusicGroupBean group = new MusicGroupBean();
                group.setId(-123);
                group.setSort_num(1);
                group.setName("Local");
                group.setIcon("file:///android_asset/music/my/music_icon.png");
                List<MusicBean> data = new ArrayList<>();
                // The list is attached to the group and the group is stored before the list is
                // filled, so beans added in the loop land in the stored group.
                group.setConf(data);
                activity.groupBeans.add(group);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    MusicBean bean = new MusicBean();
                    bean.setLocal(true);
                    bean.setG_id(group.getId());
                    MusicMaterial material = new MusicMaterial();
                    material.setName(name);
                    material.setAlbum(activity.getResourceUri(activity, R.mipmap.icon_auido_i_s_1));
                    material.setData_url(path);
                    // Durations from the media store are in milliseconds and are kept in whole
                    // seconds: 215480 ms becomes 215.
                    material.setTime(((int) duration) / 1000);
                    bean.setMaterial(material);
                    data.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Posting from finally means the group request still follows a failed or empty query.
            activity.handler.post(new ScanDoneRunnable(this));
        }
    }
}
