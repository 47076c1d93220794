/*
 * Keeps the list of sticker groups the editor shows. The constructor builds three asset groups,
 * sorts them by their saved order, and then requests the online listing. StickerResponseCallback
 * hands that result to saveStickers, which runs StickerCleanTask on the background executor. The
 * task adds downloaded groups for database entries and online groups for the other beans, then
 * fires listener.onChanged. groups is shared with that task, and only the initial asset groups are
 * ever sorted.
 */
package app.editor.glide;

import android.content.Context;
import android.text.TextUtils;

import app.editor.model.OnlineStickerGroup;
import app.editor.model.StickerRes;
import app.material.ui.api.ApiClient;
import app.material.ui.api.ApiService;

import app.util.FileUtil;

import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerManager {

    public interface StickerGroupListener {
        void onChanged();
    }

    public List<MvStickerGroup> groups;

    public StickerGroupListener listener;

    public StickerManager(final Context context, StickerGroupListener listener) {

        this.listener = listener;
        groups = new ArrayList<>();

        // load local icon
        try {
            // The three loads share one try, so an exception in one, such as a non-numeric saved
            // order, also skips the groups after it: a failing "emoji" leaves out bomb and love as
            // well.
            groups.add(loadAssetGroup("emoji", context));
            groups.add(loadAssetGroup("bomb", context));
            groups.add(loadAssetGroup("love", context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Collections.sort is stable, so groups with equal order keep the sequence emoji, bomb,
        // love; with no saved orders all three are 1 and that sequence stays. Groups added later
        // are appended unsorted.
        Collections.sort(groups, new StickerGroupComparator(this));

        // load network icon List
         ApiClient.getInstance(context)
                .getRetrofit().create(ApiService.class).getStickerGroups()
         .enqueue(new StickerResponseCallback(this, context));
    }

    public final MvStickerGroup loadAssetGroup(String stickerCategory, Context context) {

        MvStickerGroup group = new MvStickerGroup(context);
        group.name = stickerCategory;
        group.groupType = MvStickerGroup.StickerGroupType.ASSERT;

        // The key is "sticker_group" plus the name, for example "sticker_groupemoji", read from
        // the "xlbsticker" preferences.
        String orderId = FileUtil.getPrefString(context, "xlbsticker", "sticker_group" + group.name);
        // A missing preference ("") gives order 1. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException, which the constructor's catch absorbs, dropping that group.
        if (!TextUtils.isEmpty(orderId)) {
            group.order = Integer.valueOf(orderId);
        } else {
            group.order = 1;
        }

        try {
            String[] icons = context.getAssets().list("stickers/" + stickerCategory);
            if (icons != null) {
                FileUtil.sortNames(icons);
                for (int j = 0; j < icons.length; j++) {
                    String currentIcon = "stickers/" + stickerCategory + "/" + icons[j];
                    if (icons[j].equals("icon.png")) {
                        group.iconPath = currentIcon;
                        group.iconType = MvBaseRes.LocationType.ASSERT;
                    } else {
                        StickerRes materialBean = createStickerItem(icons[j], currentIcon, stickerCategory, false);
                        group.stickers.add(materialBean);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 初始化DB之后 填充
     *
     * @param context
     * @param stickers
     */

    public final void saveStickers(Context context, List<StickerBean> stickers) {
        // stickers may be null, as on request failure; the task still adds downloaded groups and
        // notifies the listener, and it removes matched entries from the list it receives.
        BackgroundExecutor.getInstance().execute(new StickerCleanTask(this, stickers, context));
    }

    public final void addOnlineGroup(Context context, StickerBean sticker) {

        OnlineStickerGroup group = new OnlineStickerGroup(context, sticker);
        group.name = sticker.getName();
        group.groupType = MvStickerGroup.StickerGroupType.ONLINE;
        group.iconPath = sticker.getStickerIcon(); // web
        group.iconType = MvBaseRes.LocationType.ONLINE;

        for (int i = 0; i < sticker.getCount(); i++) {
            // Names count from 0 but paths count from 1: a bean named "cat" with count 3 and
            // item-icon prefix P yields cat_0 to cat_2 pointing at P1.png to P3.png. A count of 0
            // gives a group with no stickers.
            StickerRes materialBean = createStickerItem(sticker.getName() + '_' + i,
                    sticker.getStickerItemIcon() + (i + 1) + ".png", sticker.getName(), true);
            group.stickers.add(materialBean);
        }
        if (groups != null){
            groups.add(group);
        }
    }

    public final StickerRes createStickerItem(String name, String path, String groupName, boolean isOnline) {

        StickerRes materialBean = new StickerRes();
        materialBean.name = name;

        materialBean.path = path;
        materialBean.locationType = isOnline ? MvBaseRes.LocationType.ONLINE : MvBaseRes.LocationType.ASSERT;
        materialBean.groupName = groupName;
        return materialBean;
    }

    public void addGroup(MvStickerGroup group) {
        if (group != null && groups != null) {
            groups.add(group);
        }
    }

    /**
     * Adds a group for a downloaded folder unless a group with the folder's name already exists or
     * the path is empty.
     */
    public static void addDownloadedGroup(StickerManager owner, Context context, String path) {

        final List<MvStickerGroup> groups = owner.groups;
        boolean stickerGroupFound = false;
        // First pass: an existing folder whose name equals any group's name counts as already
        // present, whatever that group's type.
        if (groups != null && !TextUtils.isEmpty(path)) {

            File f = new File(path);
            if (f.exists()) {
                String catalog = f.getName();
                for (int i = 0;i<owner.groups.size();i++) {
                    MvStickerGroup group = owner.groups.get(i);
                    if (group != null) {
                        if (catalog.equals(group.name)) {
                            stickerGroupFound = true;
                            break;
                        }
                    }
                }
            }
        }

        // Only an existing directory becomes a group; a missing path or a plain file adds nothing.
        if (!stickerGroupFound && !TextUtils.isEmpty(path)) {

            File f = new File(path);
            if (f.exists() && f.isDirectory()) {

                String stickerCategory = f.getName();
                String rootDirectoryPath = f.getAbsolutePath();

                MvStickerGroup group = new MvStickerGroup(context);
                group.name = stickerCategory;
                group.groupType = MvStickerGroup.StickerGroupType.DOWNLOADED;

                try {
                    File file = new File(rootDirectoryPath);
                    String[] icons = file.list();
                    if (icons != null) {
                        FileUtil.sortNames(icons);
                        for (int j = 0; j < icons.length; j++) {

                            String currentIcon = rootDirectoryPath + File.separator + icons[j];
                            // Subfolders are skipped, so only files become stickers.
                            if (new File(currentIcon).isDirectory()) {
                                continue;
                            }
                            if (icons[j].equals("icon.png")) {
                                group.iconPath = currentIcon;
                                group.iconType = MvBaseRes.LocationType.ONLINE; // 没有ONLINE-DOWNLOADED这种枚举类型
                            } else {
                                // isOnline is true, so locationType is ONLINE even though the path
                                // is a local file; the editor loads every non-asset path as a file.
                                StickerRes materialBean = owner.createStickerItem(icons[j], currentIcon, stickerCategory, true);
                                group.stickers.add(materialBean);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Appended without re-sorting, after the groups already present.
                owner.addGroup(group);
            }
        }
    }
}
