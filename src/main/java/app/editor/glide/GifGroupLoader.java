/*
 * Builds the GIF sticker groups for the editor. The constructor first adds one group read from the
 * "gif/Animal" asset folder. It then enqueues a Retrofit request for the online GIF groups, and
 * that request's callback receives this loader. loadGroup walks a category folder's assets in
 * sorted name order, takes icon.png as the group icon, and turns each .gif into a GIFBean that
 * points at asset URLs.
 */
package app.editor.glide;

import android.content.Context;

import app.material.ui.api.ApiClient;
import app.material.ui.api.ApiService;

import app.util.FileUtil;

import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBeanMaterial;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifGroupLoader {

    public GifGroupListener listener;

    public interface GifGroupListener {
        void onReady();
    }

    public List<GIFGroupBean> groups;

    public GifGroupLoader(final Context context, GifGroupListener listener) {

        this.listener = listener;
        groups = new ArrayList<>();

        // load local icon
        try {
            // loadGroup catches IOException itself, so this catch only sees other runtime
            // failures; in that case groups is still empty when the request is enqueued.
            groups.add(loadGroup("Animal", context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // load network icon List
        ApiClient.getInstance(context)
                .getRetrofit().create(ApiService.class).getGifGroups().enqueue(new GifResponseCallback(this));
    }

    public final GIFGroupBean loadGroup(String gifCategory, Context context) {

        GIFGroupBean group = new GIFGroupBean();
        group.setName(gifCategory);

        try {
            String[] icons = context.getAssets().list("gif/" + gifCategory);
            if (icons != null) {
                FileUtil.sortNames(icons);
                ArrayList<GIFBean> conf = new ArrayList<>();

                for (int j = 0; j < icons.length; j++) {
                    String currentIcon = "file:///android_asset/gif/" + gifCategory + "/" + icons[j];

                    // icon.png becomes the group icon. Other .png files are the thumbnails, and
                    // each .gif file becomes a GIF entry.
                    if (icons[j].equals("icon.png")) {
                        group.setIcon(currentIcon);
                    } else if (icons[j].endsWith(".gif")) {
                        GIFBean currentGif = new GIFBean();
                        GIFBeanMaterial material = new GIFBeanMaterial();
                        material.setImage(currentIcon);
                        
                        // 假设所有配套的 缩略图名称本都是对应gif文件名+png
                        String iconUrl = currentIcon.substring(0, currentIcon.lastIndexOf(".gif")) + ".png";
                        material.setIcon(iconUrl);
                        currentGif.setMaterial(material);
                        conf.add(currentGif);
                    }
                }

                // Reached only when list returned names; an IOException from list leaves the group
                // with a name but with no conf and no icon.
                group.setConf(conf);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return group;
    }
}
