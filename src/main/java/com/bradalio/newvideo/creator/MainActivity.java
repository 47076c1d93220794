/*
 * Runs the video editing screen. It loads clips either from the picker's static selection or from
 * a parcelled draft, and drives a GL preview through a MainPlaybackController that also feeds the
 * renderer. A horizontal thumbnail timeline scrolls with playback, and four track layouts (effect,
 * music, text, sticker) sit under it, all placed by the same mapping of milliseconds to pixels and
 * the same scroll offset. Editing panels are built on demand from the function menu, pinned into
 * bottomContainer and tracked in fields and currentOverlay; the back key closes them one at a
 * time. exportProject gathers clips, effects, covers, music and sticker images into a ShareParam,
 * then either opens the share screen or, when saveMode is false, writes a Base64 draft file and
 * lists its name in preferences. restoreDraft replays a draft through the same add methods used
 * for live edits.
 */
package com.bradalio.newvideo.creator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtil;
import app.editor.MainAdBanner;
import app.editor.MainBindPositionRunnable;
import app.editor.MainBindRunnable;
import app.editor.MainDialogCallback;
import app.editor.MainNoOpClickListener;
import app.editor.MainBackClickListener;
import app.editor.MainPlayPauseClickListener;
import app.editor.MainQualityClickListener;
import app.editor.MainRefreshRunnable;
import app.editor.MainLayoutRunnable;
import app.editor.MainScrollListener;
import app.editor.MainScrollRunnable;
import app.editor.MainSwapRunnable;
import app.editor.MainTabOneClickListener;
import app.editor.MainTabThreeClickListener;
import app.editor.MainTabTwoClickListener;
import app.editor.MainUnbindRunnable;
import app.editor.ads.AdBannerLoader;
import app.editor.common.DraftNamesReadToken;
import app.editor.common.DraftNamesWriteToken;
import app.editor.common.TextDrawerHolder;
import app.editor.dialog.ExitDialog;
import app.editor.draft.ShareParam;
import app.editor.effect.ColorCoverManager;
import app.editor.effect.Timeline;
import app.editor.event.MusicEvent;
import app.editor.fx.EffectTimer;
import app.editor.gif.ImageSticker;
import app.editor.glide.FrameLoader;
import app.editor.glide.FrameModel;
import app.editor.glide.StickerAnchor;
import app.editor.glide.StickerCanvasController;
import app.editor.glide.ThumbLoader;
import app.editor.glide.ThumbModel;
import app.editor.media.AudioMixer;
import app.editor.media.ClipItem;
import app.editor.MainPlaybackController;
import app.editor.media.MediaListener;
import app.editor.media.MusicSelection;
import app.editor.media.TimeRange;
import app.editor.model.EffectItem;
import app.editor.model.FilterItem;
import app.editor.model.GifFrame;
import app.editor.model.StickerRes;
import app.editor.model.StickerFrame;
import app.editor.model.TimedSticker;
import app.editor.preview.PreviewAdapter;
import app.editor.preview.PreviewDecoration;
import app.editor.sticker.canvas.export.StickerBrief;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.sticker.res.FontList;
import app.editor.sticker.res.FontRes;
import app.editor.sticker.res.TextBackgroundRes;
import app.editor.sticker.text.TextInvalidateCallback;
import app.editor.sticker.text.TextSticker;
import app.editor.sticker.text.TextStickerSetup;
import app.editor.timeline.Playable;
import app.editor.timeline.SoundTimeRange;
import app.editor.timeline.TimedEffectItem;
import app.editor.timeline.TimedStickerItem;
import app.editor.util.UnitConverter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.google.gson.Gson;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter;
import com.bradalio.newvideo.creator.crop.CropView;
import com.bradalio.newvideo.creator.draft.DraftActivity;
import com.bradalio.newvideo.creator.gif.MvGifStickerCanvasView;
import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;
import com.bradalio.newvideo.creator.lib.text.MvInstaTextView3;
import com.bradalio.newvideo.creator.lib.text.MvTextDrawer;
import com.bradalio.newvideo.creator.material.MusicActivity;
import com.bradalio.newvideo.creator.music.MusicLocal;
import com.bradalio.newvideo.creator.music.MusicView;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.save.ShareActivity;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;
import com.bradalio.newvideo.creator.view.BgView;
import com.bradalio.newvideo.creator.view.ClipView;
import com.bradalio.newvideo.creator.view.ColorCoverView;
import com.bradalio.newvideo.creator.view.EffectLayout;
import com.bradalio.newvideo.creator.view.EffectView;
import com.bradalio.newvideo.creator.view.FilterView;
import com.bradalio.newvideo.creator.view.SingleView;
import com.bradalio.newvideo.creator.view.VideoEffect;
import com.bradalio.newvideo.creator.view.VideoGifBar;
import com.bradalio.newvideo.creator.view.VideoMusic;
import com.bradalio.newvideo.creator.view.VideoSticker;
import com.bradalio.newvideo.creator.view.VideoStickerBar;
import com.bradalio.newvideo.creator.view.VideoTxt;
import com.bradalio.newvideo.creator.view.VolumeView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import video.render.SkipDrawTask;
import video.render.VideoRenderer;

/**
 * A single activity implements every panel's listener interface, so each panel, the playback
 * controller and the timeline adapter report back here. State such as the current clip list, the
 * scroll offset and the open panel fields is therefore kept in one place.
 */
public class MainActivity extends BaseActivity implements MainPlaybackController.Callback, MvInstaTextView3.OnFinishAddTextListener, MainFuncAdapter.OnFuncClickListener, EffectLayout.IEffectInterface, CropView.Listener, BgView.Listener,
        ClipView.Listener, SingleView.Listener, PreviewAdapter.Listener, VolumeView.Listener, MusicView.Listener, MusicLocal.Listener, VideoMusic.Listener, MediaListener,
        FilterView.Listener, EffectView.Listener, VideoStickerBar.Listener, VideoGifBar.Listener {
    /**
     * This is a horizontal list of clip thumbnails. Its scroll position, mirrored in scrollOffset,
     * sets where the playhead sits on the time axis and where every track layout starts.
     */
    public RecyclerView timelineRecycler;
    /**
     * glSurfaceView, renderer and playbackController are created in initViews only when at least
     * one clip is present, so they stay null on the early-exit path.
     */
    public ViewGroup glParent;
    public GLSurfaceView glSurfaceView;
    public VideoRenderer renderer;
    public View playHomeButton;
    public View effectOpButton;
    /**
     * Created once per activity and bound to the renderer through bindPlayback. Several callbacks
     * (onKeyDown with no overlay, onCropClosed, onBgViewClosed, onRatioSelected and others) use it
     * without a null check, so they expect clips to have been loaded.
     */
    public MainPlaybackController playbackController;

    /**
     * Holds the panel most recently opened that can play on its own (volume, clip, single, filter
     * or music). The back key pauses it instead of the main controller. Each close callback clears
     * it only when it still holds that panel's type, so a newer panel is not dropped.
     */
    public Playable currentOverlay;

    public ConstraintLayout bottomContainer;
    public ConstraintLayout previewContainer;
    public ViewGroup rootView;
    public CropView cropView;
    public FilterView filterView;
    public ClipView clipView;
    public SingleView singleView;
    public BgView bgView;
    public VideoStickerBar stickerBar;
    public VideoGifBar gifBar;
    public VideoMusic musicLayout;
    public VideoEffect effectLayout;
    public VideoTxt textLayout;
    public VideoSticker stickerLayout;
    public EffectView effectView;
    public VolumeView volumeView;
    public MusicView musicView;
    public MusicLocal musicLocal;
    /**
     * The editable clip order. deleteMedia, insertMediaAfter and swapMedia change it in place and
     * then give the timeline a fresh PreviewAdapter built from it. exportProject places this same
     * list in ShareParam.media.
     */
    public ArrayList<ClipItem> mediaList;
    /**
     * Created lazily when the effects panel opens or a draft brings effects. Its effect list goes
     * to the renderer through setProject and is copied into the export.
     */
    public Timeline timeline;
    /**
     * Created lazily in the same way as the timeline. Its covers are copied into the export and
     * restored from a draft with setCovers.
     */
    public ColorCoverManager colorCovers;
    public MvInstaTextView3 textView;
    /**
     * The controller wraps the sticker canvas. The anchor lists every TimedSticker by id with its
     * start and end times; renderFrame uses it to show and hide stickers, and exportProject uses
     * it to match exported images back to their timing.
     */
    public StickerCanvasController stickerCanvasController;
    public StickerAnchor stickerAnchor;
    /**
     * aspectRatio is width divided by height, for example 0.5625 for a 1080x1920 frame.
     * originalAspect keeps the ratio found at load time, so export can tell whether the frame was
     * reshaped.
     */
    public float aspectRatio = 1.0f;
    public float originalAspect = 1.0f;
    /**
     * draft is non-null only when the screen was opened from a saved draft. draftLoaded is raised
     * by restoreDraft and lowered by the first idle onProgress, which pauses playback once.
     */
    public ShareParam draft;
    public boolean draftLoaded = false;
    /**
     * When true, export opens the share screen. When false, it saves a draft and finishes. The
     * draft branch sets it back to true before finishing.
     */
    public boolean saveMode = true;
    /**
     * Set when export releases the player before opening the share screen, so onResume can feed
     * every music range on the music track back to the controller.
     */
    public boolean needsRefresh = false;
    /** A layout pass has asked for a render that has not been issued yet. */
    public boolean renderPending = false;

    /**
     * Makes the "share" analytics event fire at most once for each activity instance.
     */
    public boolean rateShown = false;
    /**
     * Half the screen width in pixels. The playhead line is drawn at this x, so time zero sits
     * here when the timeline is not scrolled.
     */
    public int halfWidth;
    /**
     * Pixels the timeline has been scrolled from its start. toScreenX and toTimelineX convert
     * between screen x and timeline x with it.
     */
    public int scrollOffset = 0;
    public TextView currentMsText;
    public TextView totalTimeText;

    /**
     * Static forwarders, one per field or method, that read, write or call into the given activity
     * with no checks of their own. The setters return the value they stored.
     */
    public static void refreshIndicator(MainActivity activity) {
        activity.refreshIndicator();
    }

    public static VideoMusic getMusicLayout(MainActivity activity) {
        return activity.musicLayout;
    }

    public static VideoTxt getTextLayout(MainActivity activity) {
        return activity.textLayout;
    }

    public static VideoSticker getStickerLayout(MainActivity activity) {
        return activity.stickerLayout;
    }

    // Sum of the heights of the visible track layouts
    public static int getTracksHeight(MainActivity activity) {
        // Each visible layout's float height is added to the int total and then truncated, so
        // fractions are lost per layout: heights 50.6 and 40.7 give 50, then 90, not 91. The
        // effect layout is counted here as well, unlike in hideEmptyLayouts.
        int height = 0;
        if (activity.effectLayout != null && activity.effectLayout.getVisibility() == View.VISIBLE) {
            height = (int) (activity.effectLayout.getLayoutHeight(activity) + height);
        }
        if (activity.musicLayout != null && activity.musicLayout.getVisibility() == View.VISIBLE) {
            height = (int) (activity.musicLayout.getLayoutHeight(activity) + height);
        }
        if (activity.textLayout != null && activity.textLayout.getVisibility() == View.VISIBLE) {
            height = (int) (activity.textLayout.getLayoutHeight(activity) + height);
        }
        if (activity.stickerLayout != null && activity.stickerLayout.getVisibility() == View.VISIBLE) {
            height = (int) (activity.stickerLayout.getLayoutHeight(activity) + height);
        }
        return height;
    }

    public static ConstraintLayout getBottomContainer(MainActivity activity) {
        return activity.bottomContainer;
    }

    public static float getAspectRatio(MainActivity activity) {
        return activity.aspectRatio;
    }

    public static ViewGroup getGlParent(MainActivity activity) {
        return activity.glParent;
    }

    public static RecyclerView getTimelineRecycler(MainActivity activity) {
        return activity.timelineRecycler;
    }

    public static MainPlaybackController getPlaybackController(MainActivity activity) {
        return activity.playbackController;
    }

    public static boolean removeTopOverlay(MainActivity activity) {
        return activity.removeTopOverlay();
    }

    public static GLSurfaceView getGlSurfaceView(MainActivity activity) {
        return activity.glSurfaceView;
    }

    public static int getScrollOffset(MainActivity activity) {
        return activity.scrollOffset;
    }

    public static TextView getCurrentMsText(MainActivity activity) {
        return activity.currentMsText;
    }

    public static VideoEffect getEffectLayout(MainActivity activity) {
        return activity.effectLayout;
    }

    /**
     * Both this method and exportProjectFrom lead to the same instance method. sideLength becomes
     * the shorter side of the output frame.
     */
    public static void exportProject(MainActivity activity, int sideLength) {
        activity.exportProject(sideLength);
    }

    public static Playable getCurrentOverlay(MainActivity activity) {
        return activity.currentOverlay;
    }

    public static boolean setSaveMode(MainActivity activity, boolean saveMode) {
        activity.saveMode = saveMode;
        return saveMode;
    }

    public static int setScrollOffset(MainActivity activity, int scrollOffset) {
        activity.scrollOffset = scrollOffset;
        return scrollOffset;
    }

    /**
     * Sets renderPending and returns the value that was set.
     */
    public static boolean setRenderPending(MainActivity activity, boolean flag) {
        activity.renderPending = flag;
        return flag;
    }

    /**
     * Sets up the screen in a fixed order: Glide loaders and fonts, the clip source, size
     * constants, the player, buttons and menu, the track layouts, the timeline list and the
     * sticker canvas. If neither picker clips nor a draft are present, it shows a toast, finishes
     * and returns before any view is looked up.
     */
    public final void initViews() {
        try {
            // Registers loaders so ThumbModel and FrameModel requests decode to Bitmaps for
            // thumbnails and frames. Any failure here, or in loadFonts, is only logged and setup
            // continues.
            Registry registry = Glide.get(this).getRegistry();
            ThumbLoader.Factory thumbFactory = new ThumbLoader.Factory(getApplicationContext());
            registry.append(ThumbModel.class, Bitmap.class, thumbFactory);

            Registry frameRegistry = Glide.get(this).getRegistry();
            FrameLoader.Factory frameFactory = new FrameLoader.Factory(getApplicationContext());
            frameRegistry.append(FrameModel.class, Bitmap.class, frameFactory);
            loadFonts();
        } catch (Exception w) {
            w.printStackTrace();
        }

        // Clips from the picker take priority over a draft. They are copied into a new list, and
        // the static list is cleared and set to null so a later launch of this screen does not
        // pick them up again.
        if (MediaPickerActivity.selectedMedia != null && MediaPickerActivity.selectedMedia.size() > 0) {
            mediaList = new ArrayList<>();
            mediaList.addAll(MediaPickerActivity.selectedMedia);
            MediaPickerActivity.selectedMedia.clear();
            MediaPickerActivity.selectedMedia = null;
        } else {
            Intent intent = getIntent();
            // The draft arrives as the parcelable extra "draft". A draft whose media is null
            // leaves an empty list, so the player block below is skipped while the rest of the
            // screen is still built.
            draft = intent.getParcelableExtra("draft");
            if (draft != null) {
                mediaList = new ArrayList<>();
                if (draft.media != null) {
                    mediaList.addAll(draft.media);
                }
            }else{
                Toast.makeText(this, "please select Video or Image", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        /**
         * 工具类的初始化
         */
        new TextStickerSetup(this);
        // unitWidth is static, so it is computed once per process, with -1 meaning not yet set. It
        // is the number of timeline pixels for 3000 ms: a 20 px pointer and a 100 px preview
        // height give 20 + 150 = 170 px per 3 seconds.
        if (UnitConverter.unitWidth == -1) {
            PreviewAdapter.pointerHeight = (int) getResources().getDimension(R.dimen.preview_pointer_height);
            UnitConverter.unitWidth = PreviewAdapter.pointerHeight + (int) (1.5f * (getResources().getDimension(R.dimen.preview_height)));
        }
        halfWidth = getResources().getDisplayMetrics().widthPixels / 2;

        playHomeButton = findViewById(R.id.play_bth_home);
        effectOpButton = findViewById(R.id.effect_op_p);

        //创建并绑定播放器
        try {
            // The player is built only for a non-empty clip list. bindPlayback needs the renderer
            // to exist, and setMedia runs last so the listener and render sources are in place
            // before clips load.
            if (mediaList != null && mediaList.size() != 0) {
                glSurfaceView = findViewById(R.id.video_surface);
                glParent = findViewById(R.id.gl_parent);
                renderer = new VideoRenderer(glSurfaceView);
                playbackController = new MainPlaybackController(this);
                bindPlayback(playbackController);
                if (draft != null) {
                    // A draft keeps its own output size, so 1080x1920 gives 0.5625. A zero height
                    // gives 0, and a zero or negative ratio from either source falls back to 1.0
                    // (square).
                    aspectRatio = draft.height > 0 ? (float) draft.width / draft.height : 0;
                } else {
                    aspectRatio = mediaList.get(0).getRatio();
                }
                if (aspectRatio <= 0) {
                    aspectRatio = 1.0f;
                }
                // Recorded after the fallback, so exportProject later compares against the ratio
                // actually used at load.
                originalAspect = aspectRatio;
                //调整预览容器的比例
                refreshIndicator();

                playbackController.setMedia(mediaList);
            }

        } catch (Exception w) {
            w.printStackTrace();
        }

        previewContainer = findViewById(R.id.preview_p);

        // The save button opens the quality choice that leads to exportProject. The back button
        // uses its own listener rather than onKeyDown.
        View btn = findViewById(R.id.save_btn);
        btn.setOnClickListener(new MainQualityClickListener(this));

        btn = findViewById(R.id.back_btn);
        btn.setOnClickListener(new MainBackClickListener(this));
        try {
            if (glSurfaceView != null) {
                //给surfaceview添加单击播放暂停事件
                glSurfaceView.setOnClickListener(new MainPlayPauseClickListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 主功能菜单
         */
        RecyclerView recyclerView = findViewById(R.id.home_main_func);
        // Horizontal function menu. MainFuncAdapter reports taps to onFuncClick.
        LinearLayoutManager llm_main = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm_main);
        MainFuncAdapter mainFuncAdapter = new MainFuncAdapter(this);
        recyclerView.setAdapter(mainFuncAdapter);

        //底部视频、音乐、字幕、贴纸
        timelineRecycler = findViewById(R.id.vp_rv); //水平列表

        effectLayout = findViewById(R.id.EffectLayout); //视频效果
        // The effect track gets its height from getLayoutHeight. The other tracks keep the height
        // set in the layout file.
        ViewGroup.LayoutParams par = effectLayout.getLayoutParams();
        if (par != null) {
            par.height = (int) effectLayout.getLayoutHeight(this);
            effectLayout.setLayoutParams(par);
        }
        // All four track layouts are given the same recycler, so they can follow its scrolling.
        // The text and sticker tracks report back through IEffectInterface, and the music track
        // through its own listener.
        effectLayout.setTimelineList(timelineRecycler);

        musicLayout = findViewById(R.id.musicLayout);//音乐
        musicLayout.setTimelineList(timelineRecycler);
        musicLayout.setListener(this);

        textLayout = findViewById(R.id.txtLayout);//文本
        textLayout.setTimelineList(timelineRecycler);
        textLayout.setIEffectInterface(this);

        stickerLayout = findViewById(R.id.stickerLayout);//贴纸
        stickerLayout.setTimelineList(timelineRecycler);
        stickerLayout.setIEffectInterface(this);

        // Each track layout gets its own click listener object; the effect track's listener is the
        // no-op one.
        effectLayout.setOnClickListener(new MainNoOpClickListener(this));
        musicLayout.setOnClickListener(new MainTabOneClickListener(this));
        textLayout.setOnClickListener(new MainTabTwoClickListener(this));
        stickerLayout.setOnClickListener(new MainTabThreeClickListener(this));

        // Widths depend on the controller's total duration, and this call does nothing when no
        // player was built.
        syncLayoutWidths();

        timelineRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        //水平居中绘制线和标识
        timelineRecycler.addItemDecoration(new PreviewDecoration(halfWidth, (int) getResources().getDimension(R.dimen.preview_pointer_height)));
        // The adapter gets this activity as its listener, so a thumbnail tap reaches onMediaClick.
        // The scroll listener keeps the playhead and track offsets in step while the user drags.
        PreviewAdapter videoListAdp = new PreviewAdapter(mediaList);
        videoListAdp.listener = this;
        timelineRecycler.setAdapter(videoListAdp);
        timelineRecycler.addOnScrollListener(new MainScrollListener(this));

        MvGifStickerCanvasView mvGifStickerCanvasView = findViewById(R.id.sticker_canvas);

        stickerCanvasController = new StickerCanvasController(mvGifStickerCanvasView);
        // The anchor is a shared singleton, so its sticker lists and id index are emptied to drop
        // any stickers left from an earlier editing session before this canvas uses it.
        StickerAnchor anchor = StickerAnchor.Holder.INSTANCE;
        List<TimedSticker> items = anchor.items;
        if (items != null) {
            items.clear();
        }
        List<TimedSticker> removedItems = anchor.removedItems;
        if (removedItems != null) {
            removedItems.clear();
        }
        anchor.idIndex.clear();
        stickerAnchor = anchor;
        stickerCanvasController.anchor = stickerAnchor;
        textView = findViewById(R.id.insta_text_view);
        // Text and image stickers share one canvas. The text view draws into it, the controller
        // syncs both kinds, and the text and sticker tracks receive the same controller.
        // setFinishAddTextCall routes new and edited text to onTextAdded and onTextEdited.
        textView.getShowTextView().setStickerCanvasView(mvGifStickerCanvasView);
        stickerCanvasController.bindTextView(textView.getShowTextView());
        if (textLayout != null) {
            textLayout.setStickerControl(stickerCanvasController);
        }
        if (stickerLayout != null) {
            stickerLayout.setStickerControl(stickerCanvasController);
        }
        textView.setFinishAddTextCall(this);

        currentMsText = findViewById(R.id.main_current_ms);
        totalTimeText = findViewById(R.id.main_total_ms);
    }

    /**
     * Does nothing if the volume panel is already attached. The player is paused for editing
     * first. Only clips that are TimeRange instances can change volume, so an image, or no current
     * clip at all, shows the toast and no panel is opened.
     */
    public void showVolume() {
        if (volumeView != null && volumeView.getParent() != null) {
            return;
        }
        if (playbackController != null) {
            playbackController.pauseForEdit();
            ClipItem clip = this.playbackController.getCurrentMedia();
            if (!(clip instanceof TimeRange)) {
                Toast.makeText(this, "Image can not adjust volume", Toast.LENGTH_SHORT).show();
                return;
            }
            volumeView = new VolumeView(this, clip);
            volumeView.setListener(this);
            currentOverlay = volumeView;
            volumeView.init();
            volumeView.setId(View.generateViewId());
            ConstraintSet set = new ConstraintSet();
            set.clone(bottomContainer);
            // The panel's bottom is pinned to the container's bottom and its top to the bottom of
            // the main function menu. The constraints are applied before addView, keyed by the
            // generated id. Every bottom panel below follows the same pattern.
            set.connect(volumeView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(volumeView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
            set.applyTo(bottomContainer);
            bottomContainer.addView(volumeView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The thumbnail preview is hidden while a bottom panel is open, and the matching close
            // callback shows it again. refreshIndicator then lays the screen out again for the new
            // space.
            if (previewContainer != null) {
                previewContainer.setVisibility(View.GONE);
            }
            refreshIndicator();
        }
    } //显示音量

    /**
     * Collects every font whose Typeface loads into a fresh list and publishes it as
     * MvInstaTextView3.fonts. Any exception is swallowed and leaves the previous list in place,
     * which the text menu entry checks before opening the editor.
     */
    public final void loadFonts() {
        List<Typeface> tmpFonts = new LinkedList<>();
        try {
            FontList fr = new FontList(this);
            for (int i = 0; i < fr.fonts.size(); i++){
                FontRes f = fr.getFont(i);
                if (f.getTypeface(getApplicationContext()) != null){
                    tmpFonts.add(f.getTypeface(getApplicationContext()));
                }
            }
            MvInstaTextView3.fonts = tmpFonts;
        } catch (Exception e){

        }

    }

    /**
     * Every track gets the pixel length of the whole video plus one screen width. That is half a
     * screen of padding before time zero, matching the halfWidth start offset, and half a screen
     * after the end, so the last moment can still reach the centre line. A negative total leaves
     * the widths unchanged.
     */
    public final void syncLayoutWidths() { //同步音量、音效等控件的最大宽度
        if (playbackController != null) {
            long total = playbackController.totalDuration; //视频总的播放时间
            if (total >= 0) {
                int length = (int) (UnitConverter.toPixels(total) + getResources().getDisplayMetrics().widthPixels);
                setViewWidth(length, effectLayout);
                setViewWidth(length, musicLayout);
                setViewWidth(length, textLayout);
                setViewWidth(length, stickerLayout);
            }
        }
    }

    /**
     * Looks up bottomContainer on first use. The layout work is posted rather than run at once, so
     * it happens after the views added or hidden in the current call have been attached.
     */
    public final void refreshIndicator() {
        if (bottomContainer == null) {
            bottomContainer = findViewById(R.id.b_indi);
        }
        bottomContainer.post(new MainLayoutRunnable(this));
    }

    /**
     * The controller is the listener for playback events and also supplies the renderer's texture,
     * coordinates, frame callbacks and cube data. The close callbacks call this again to put that
     * binding back after a panel has been shown.
     */
    public final void bindPlayback(MainPlaybackController e) {
        e.listener = this;
        renderer.textureSource = e;
        renderer.coordsSource = e;
        renderer.frameListener = e;
        renderer.cubeSource = e;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            initViews();
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            restoreDraft();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileUtil.logEvent(this, "CommonRate", "Edit2Share", "edit");

        FrameLayout adContainer = findViewById(R.id.ad_banner);
        AdBannerLoader banner = new MainAdBanner(this, this, adContainer, true);
        banner.load(false);
        for (int count = 0; count < banner.retryCount; count++) {
            banner.load(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playbackController != null) {
            playbackController.release();
        }
        EventBus.getDefault().unregister(this);
        FileUtil.logD("jdoe MainActivity", "Main onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (removeTopOverlay()) {
                return true;
            }
            if (currentOverlay != null) {
                if (currentOverlay.isPlaying()) {
                    currentOverlay.pause();
                }
            } else {
                if (playbackController.isPlaying()) {
                    playbackController.pause();
                }
            }
            ExitDialog dialog = new ExitDialog(new MainDialogCallback(this), this);
            dialog.show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicMsg(MusicEvent event) {
        if (event != null) {
            MusicSelection music = event.music;
            if (music != null) {
                addMusic(music);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackController != null) {
            playbackController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            if (playbackController != null && musicLayout != null && musicLayout.getCount() > 0) {
                List<SoundTimeRange> items = musicLayout.getItemsCopy();
                for (SoundTimeRange item : items) {
                    playbackController.addMusic(item.sound);
                }
            }
        }
    }

    @Override
    public void flipMedia() { //水平翻转
        MainPlaybackController controller = playbackController;
        if (controller == null) {
            return;
        }
        ClipItem clip = controller.getCurrentMedia();
        if (clip == null) {
            return;
        }
        clip.flipped = !clip.flipped;
        RectF rect = clip.getBounds(clip.cropPoints);
        if (rect != null) {
            Matrix matrix = new Matrix();
            if (clip.rotation == 90 || clip.rotation == 270) {
                matrix.postScale(1, -1, rect.centerX(), rect.centerY());
            } else {
                matrix.postScale(-1, 1, rect.centerX(), rect.centerY());
            }
            matrix.mapPoints(clip.cropPoints);

            // Texture points are in the 0..1 range, like the crop points, and are mirrored about
            // the crop's centre, so that the same part of the frame is shown. This is applied in
            // both rotation cases.
            matrix = new Matrix(); //x轴以中心翻转
            matrix.postScale(-1, 1, rect.centerX(), 0.5f);
            matrix.mapPoints(clip.texturePoints);
        }
        // A paused player does not draw new frames by itself, so one render is requested to show
        // the change; while playing, the next frame shows it.
        if (!playbackController.isPlaying() && glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void showCropView() { //裁剪界面
        if (cropView != null && cropView.getParent() != null) {
            return;
        }
        if (playbackController != null) {
            playbackController.pauseForEdit();
            ClipItem clip = playbackController.getCurrentMedia();
            if (clip == null && mediaList.size() > 0) {
                clip = mediaList.get(mediaList.size() - 1);
            }
            if (clip == null) {
                Toast.makeText(this, "Please select a Media", Toast.LENGTH_SHORT).show();

                return;
            }
            glSurfaceView.setVisibility(View.GONE);

            cropView = new CropView(this);
            cropView.setListener(this);
            if (rootView == null) {
                rootView = findViewById(R.id.video_root);
            }
            if (rootView != null) {
                rootView.addView(cropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            List<ClipItem> medias = new ArrayList<>();
            medias.add(clip);
            cropView.setMedia(medias);
        }
    }

    @Override
    public void onCropClosed() { //关闭裁剪界面
        cropView = null;
        glSurfaceView.setVisibility(View.VISIBLE);
        playbackController.restart();
    }

    @Override
    public void pausePlayer() {
        if (playbackController != null && playbackController.isPlaying()) {
            playbackController.pause();
        }
    }

    @Override
    public void onStickerBarClosed() {
        if (playbackController.isPlaying()) {
            playbackController.pause();
        }
        stickerBar = null;
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
    }

    @Override
    public void rotateMedia() {
        MainPlaybackController controller = playbackController;
        if (controller == null) {
            return;
        }
        ClipItem clip = controller.getCurrentMedia();
        if (clip == null) {
            return;
        }
        if (clip.flipped) {
            clip.setRotation(clip.rotation + 270);
        } else {
            clip.setRotation(clip.rotation + 90);
        }
        if (!playbackController.isPlaying() && glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void onSingleViewClosed() {
        singleView = null;
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
        bindPlayback(playbackController);
        playbackController.seekTo(playbackController.currentPosition);
        if (currentOverlay instanceof SingleView) {
            currentOverlay = null;
        }
    }

    @Override
    public void onPlayStarted() {
        if (playHomeButton != null) {
            playHomeButton.setVisibility(View.GONE);
        }
    }

    public static void exportProjectFrom(MainActivity activity, int sideLength) {
        activity.exportProject(sideLength);
    }

    @Override
    public float toScreenX(float real) {
        return halfWidth + real - scrollOffset;
    }

    @Override
    public float toTimelineX(float pos) {
        return pos + scrollOffset - halfWidth;
    }

    /**
     * Callers first scroll the recycler to position 0, and this brings the shared offset and every
     * track's start offset back to match: each track starts at halfWidth. The diffX argument is
     * not read.
     */
    public final void resetScroll(float diffX) {
        scrollOffset = 0;
        if (effectLayout != null) {
            effectLayout.setStartOffset(halfWidth - scrollOffset);
        }
        if (musicLayout != null) {
            musicLayout.setStartOffset(halfWidth - scrollOffset);
        }
        if (textLayout != null) {
            textLayout.setStartOffset(halfWidth - scrollOffset);
        }
        if (stickerLayout != null) {
            stickerLayout.setStartOffset(halfWidth - scrollOffset);
        }
    }

    @Override
    public void seekToMedia(int index) {
        if (playbackController != null) {
            playbackController.seekToIndex(index);
        }
    }

    @Override
    public float hideEmptyLayouts() {
        if (textLayout.getVisibility() == View.VISIBLE && textLayout.getCount() <= 0) {
            textLayout.setVisibility(View.GONE);
            refreshIndicator();
        }
        if (musicLayout.getVisibility() == View.VISIBLE && musicLayout.getCount() <= 0) {
            musicLayout.setVisibility(View.GONE);
            refreshIndicator();
        }
        if (stickerLayout.getVisibility() == View.VISIBLE && stickerLayout.getCount() <= 0) {
            stickerLayout.setVisibility(View.GONE);
            refreshIndicator();
        }
        return 0;
    }

    /**
     * Closes all three tracks first, so at most one is open afterwards: 1 opens music, 2 opens
     * text and 3 opens sticker. Any other id leaves all of them closed.
     */
    public void setEffectOpen(int id) {
        if (musicLayout != null) {
            musicLayout.setOpen(false);
        }
        if (textLayout != null) {
            textLayout.setOpen(false);
        }
        if (stickerLayout != null) {
            stickerLayout.setOpen(false);
        }

        if (id == 1) {
            if (musicLayout != null) {
                musicLayout.setOpen(true);
            }
        } else if (id == 2) {
            if (textLayout != null) {
                textLayout.setOpen(true);
            }
        } else if (id == 3) {
            if (stickerLayout != null) {
                stickerLayout.setOpen(true);
            }
        }
    }

    @Override
    public void onFilterViewClosed() {
        filterView = null;
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
        bindPlayback(playbackController);
        playbackController.restart();
        if (currentOverlay instanceof FilterView) {
            currentOverlay = null;
        }
    }

    @Override
    public void onPlayPaused() {
        if (playHomeButton != null) {
            playHomeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void seekToCurrent() {
        if (playbackController != null) {
            playbackController.seekTo(playbackController.currentPosition);
        }
    }

    /**
     * The background and GIF panels only pause playback and restore the preview. They do not
     * rebind the renderer or clear currentOverlay, since neither becomes the overlay when opened.
     */
    @Override
    public void onBgViewClosed() {
        if (playbackController.isPlaying()) {
            playbackController.pause();
        }
        bgView = null;
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
    }

    @Override
    public void onGifBarClosed() {
        if (playbackController.isPlaying()) {
            playbackController.pause();
        }
        gifBar = null;
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
    }

    /**
     * Analytics failures are logged and never reach the calling menu handler.
     */
    public void trackEvent(String funName) {
        try {
            FileUtil.logEvent(this, "MainFunc", "MainFunc", funName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the output description in this order: folder, size, media, effects, covers, music and
     * sticker images. It then branches on saveMode, either opening ShareActivity with the
     * description or storing it as a draft and finishing.
     */
    public final void exportProject(int sideLength) {
        Intent intent = new Intent(this, ShareActivity.class);
        ShareParam shareParam = new ShareParam();

        // Output goes to a folder named after the app under external storage. If mkdirs reports
        // failure the export stops without a message. An exception while checking leaves success
        // true and the export goes on.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.app_name));
        boolean success = true;
        try {
            if (!dir.exists()) {
                success = dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!success) {
            return;
        }
        if (playbackController != null) {
            shareParam.duration = playbackController.totalDuration;
        }

        // The file name is the current time in milliseconds plus ".mp4", so exports started in
        // different milliseconds do not share a name.
        shareParam.outputPath = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
        shareParam.media = mediaList;
        // Effects and covers are copied into new lists, so edits made after this point do not
        // change the list held by shareParam. Empty or missing lists leave the fields unset.
        if (timeline != null && timeline.effects != null && timeline.effects.size() > 0) {
            shareParam.effects = new ArrayList<>();
            shareParam.effects.addAll(timeline.effects);
        }
        if (colorCovers != null && colorCovers.covers != null && colorCovers.covers.size() > 0) {
            shareParam.colorCovers = new ArrayList<>();
            shareParam.colorCovers.addAll(colorCovers.covers);
        }

        // The shorter side is sideLength and the longer side is derived, then raised to an even
        // number. For example, 720 with ratio 1.3333 gives (int) 959.98 = 959, and then 960. A
        // ratio of 0.5625 gives a height of (int) 1280.0 = 1280, already even.
        if (aspectRatio > 1.0f) {
            shareParam.height = sideLength;
            shareParam.width = (int) (sideLength * aspectRatio);
            if (shareParam.width % 2 != 0) {
                shareParam.width += 1;
            }
        } else {
            shareParam.width = sideLength;
            shareParam.height = (int) (sideLength / aspectRatio);
            if (shareParam.height % 2 != 0) {
                shareParam.height += 1;
            }
        }

        // Music is added only when the music track holds items and getMusics returns a non-empty
        // list.
        if (musicLayout != null && musicLayout.getCount() > 0) {
            List<MusicSelection> mms = musicLayout.getMusics();
            if (mms != null && mms.size() > 0) {
                shareParam.musics = mms;
            }
        }

        int count = 0;
        if (stickerCanvasController != null && stickerCanvasController.canvasView != null) {
            count = stickerCanvasController.canvasView.getStickersCount();
        }
        // Sticker images are exported only when the canvas holds stickers. They are written into a
        // hidden temporary folder named after the app, which is recreated before use.
        if (count > 0) {
            final String tmpName = "tmp";
            String bpath = String.format("%s/.%s/" + tmpName, Environment.getExternalStorageDirectory().toString(),
                    getResources().getString(R.string.app_name));
            File file = new File(bpath);
            try {
                if (!file.exists()) {
                    file.mkdirs();
                } else {
                    file.delete();
                    file.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // The capture size is the GL surface size. It falls back to screen width by width /
            // aspectRatio when the surface has no layout yet or reports zero, for example 1080 /
            // 0.5625 = 1920.
            int imGw = getResources().getDisplayMetrics().widthPixels;
            int imGh = (int) (imGw / aspectRatio);
            if (glSurfaceView != null && glSurfaceView.getLayoutParams() != null) {
                imGw = glSurfaceView.getWidth();
                imGh = glSurfaceView.getHeight();
            }

            if (imGw <= 0 || imGh <= 0) {
                imGw = getResources().getDisplayMetrics().widthPixels;
                imGh = (int) (imGw / aspectRatio);
            }
            List<StickerBrief> briefs = null;
            if (stickerCanvasController != null && stickerCanvasController.canvasView != null) {
                // The canvas writes each sticker image into bpath and returns one brief per
                // sticker. Each brief carries its id, file path, placement and transform, and the
                // capture size and output width are passed in.
                briefs = stickerCanvasController.canvasView.exportStickers(getApplicationContext(), bpath, "video_sticker",
                        imGw, imGh, shareParam.width, null);
            }
            if (briefs != null) {
                shareParam.stickers = new ArrayList<>();
                for (int x = 0; x < briefs.size(); x++) {
                    StickerBrief v = briefs.get(x);
                    if (v != null){
                        // A brief is used only if its file exists and the anchor still knows its
                        // id. The anchor entry gives the start and end times that the canvas brief
                        // lacks.
                        if (new File(v.path).exists()) {
                            TimedSticker te = stickerAnchor.findById(v.id);
                            if (te == null) {
                                continue;
                            }

                            // Type 3 marks GIF stickers, as set in onGifSelected. They are
                            // exported as a GifFrame that points at the original animation source
                            // rather than the exported still image.
                            if (te.type == 3) {
                                if (shareParam.gifs == null) {
                                    shareParam.gifs = new ArrayList<>();
                                }
                                GifFrame static_text = new GifFrame();
                                ImageSticker target = (ImageSticker) te.sticker;
                                static_text.path = target.path;
                                static_text.sourceType = target.sourceType;

                                static_text.startTime = te.startTime;
                                static_text.endTime = te.endTime;
                                int width = te.sticker.getWidth();
                                int height = te.sticker.getHeight();
                                // These are the sticker's corners in its own pixels, in the order
                                // bottom-left, bottom-right, top-left, top-right, as x,y pairs.
                                // The sticker's matrix maps them to view pixels.
                                float[] mapPoints = new float[]{0, height, width, height, 0, 0, width, 0};
                                te.sticker.matrix.mapPoints(mapPoints);
                                static_text.rotation = v.rotation;
                                static_text.offset = v.offset;
                                static_text.scale = v.scale;
                                if (glSurfaceView != null) {
                                    static_text.viewWidth = glSurfaceView.getWidth();
                                    static_text.viewHeight = glSurfaceView.getHeight();
                                }
                                if (stickerLayout != null) {
                                    static_text.trackPosition = stickerLayout.getTrackPosition(v.id);
                                }
                                if (glSurfaceView != null) {
                                    // Converts view pixels to GL clip space: x runs from -1 at the
                                    // left to 1 at the right, and y runs from 1 at the top to -1
                                    // at the bottom. The extra i++ makes each pass handle one x,y
                                    // pair. In a 1080x1920 view, the point (540, 480) becomes (0,
                                    // 0.5).
                                    for (int i = 0; i < mapPoints.length; i++) {
                                        mapPoints[i] /= glSurfaceView.getWidth();
                                        mapPoints[i] = 2 * mapPoints[i] - 1;
                                        mapPoints[i + 1] /= glSurfaceView.getHeight();
                                        mapPoints[i + 1] = -(2 * mapPoints[i + 1] - 1);
                                        i++;
                                    }
                                }
                                static_text.vertices = mapPoints;
                                shareParam.gifs.add(static_text);
                            } else {
                                // Image and text stickers are exported as still frames placed by
                                // the brief's left, top and size, and keep the transform parts
                                // needed to rebuild them from a draft.
                                StickerFrame item = new StickerFrame();
                                item.path = v.path;
                                item.left = 0;
                                item.top = 0;
                                item.startTime = te.startTime;
                                item.endTime = te.endTime;
                                item.left += v.left;
                                item.top += v.top;
                                item.width = v.width;
                                item.height = v.height;
                                item.rotation = v.rotation;
                                item.offset = v.offset;
                                item.scale = v.scale;
                                if (glSurfaceView != null) {
                                    item.viewWidth = glSurfaceView.getWidth();
                                    item.viewHeight = glSurfaceView.getHeight();
                                }
                                StickerItem ort = te.sticker;
                                // A text sticker keeps its drawer in a TextDrawerHolder, so
                                // restoreDraft can rebuild editable text, and takes its track row
                                // from the text track. All other stickers take their row from the
                                // sticker track.
                                if (ort instanceof TextSticker) {
                                    item.textHolder = new TextDrawerHolder(((TextSticker) ort).drawer);
                                    if (textLayout != null) {
                                        item.trackPosition = textLayout.getTrackPosition(v.id);
                                    }
                                } else {
                                    if (stickerLayout != null) {
                                        item.trackPosition = stickerLayout.getTrackPosition(v.id);
                                    }
                                }
                                shareParam.stickers.add(item);
                            }
                        }
                        // The bitmap field is cleared before recycling, so the brief no longer
                        // holds the recycled bitmap once its data has been copied out.
                        if (v.bitmap != null) {
                            Bitmap bit = v.bitmap;
                            v.bitmap = null;
                            if (!bit.isRecycled()) {
                                bit.recycle();
                            }

                        }
                    }
                }
            }
        }
        // needsCrop becomes 1 when the ratio moved by more than 0.01 from the original, for
        // example 0.5625 against 1.0. It also becomes 1 when any clip has a crop coordinate not
        // within 0.01 of 0 or 1; a crop point at 0.25 sets it. Otherwise it stays 0.
        if (saveMode) {
            shareParam.needsCrop = 0;
            double si = originalAspect - aspectRatio;
            if (si > 0.01 || si < -0.01) {
                shareParam.needsCrop = 1;
            }
            if (shareParam.needsCrop == 0) {
                // The outer check leaves the clip loop once an inner scan has found a cropped
                // coordinate.
                for (int x = 0; x < shareParam.media.size(); x++) {
                    if (shareParam.needsCrop == 1) {
                        break;
                    }
                    ClipItem v = shareParam.media.get(x);
                    float[] ma = v.cropPoints;
                    for (int y = 0; y < ma.length; y++) {
                        float value = ma[y];
                        if ((value > -0.01 && value < 0.01) || (value > 0.99 && value < 1.01)) {
                            continue;
                        }
                        shareParam.needsCrop = 1;
                        break;
                    }
                }
            }
            intent.putExtra("param", shareParam);

            // The player is released before the share screen opens, and needsRefresh makes
            // onResume add the music back. System.gc is only a request to the runtime.
            if (playbackController != null) {
                needsRefresh = true;
                playbackController.release();
                System.gc();
            }
            if (!rateShown) {
                rateShown = true;
                FileUtil.logEvent(this, "CommonRate", "Edit2Share", "share");
            }
            startActivity(intent);
        } else {
            // The draft name is "draft_" plus the current time in milliseconds, and the same time
            // is passed as the draft's timestamp.
            DraftActivity.DraftItem draftParam = new DraftActivity.DraftItem(shareParam, "draft_" + System.currentTimeMillis(), System.currentTimeMillis());
            String fileName = draftParam.fileName;
            if (TextUtils.isEmpty(fileName)) {
                saveMode = true;
                finish();
                return;
            }
            boolean oppOk = false;
            try {
                // Drafts live in a "draft" folder under external storage named after the package.
                // An existing path is accepted only if it is a directory, and any failure leaves
                // oppOk false so nothing is written.
                File filesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getPackageName() + File.separator + "draft");
                if (!filesDir.exists()) {
                    oppOk = filesDir.mkdirs();
                } else {
                    oppOk = filesDir.isDirectory();
                }
            } catch (Exception exception) {
            }
            if (oppOk) {
                BufferedWriter bw = null;
                try {
                    // The draft is written through a Parcel into raw bytes, then stored in the
                    // file as Base64 text. The parcel is recycled as soon as its bytes have been
                    // taken.
                    Parcel parcel = Parcel.obtain();
                    parcel.setDataPosition(0);
                    draftParam.writeToParcel(parcel, 0);
                    byte[] draft = parcel.marshall();
                    parcel.recycle();
                    String str = Base64.encodeToString(draft, Base64.DEFAULT);
                    File saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getPackageName() + File.separator + "draft" + File.separator + fileName);
                    FileOutputStream fos = new FileOutputStream(saveFile);
                    bw = new BufferedWriter(new OutputStreamWriter(fos));
                    bw.write(str);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                    oppOk = false;
                } finally {
                    // A failed close also counts as a failed save, because buffered text may not
                    // have reached the file.
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            oppOk = false;
                        }
                    }
                }
                // A draft whose file could not be written is not listed.
                if (oppOk) {
                    try {
                        // The preference value is a JSON list of draft file names. An empty value
                        // starts a new list; otherwise the list is read, the new name is added at
                        // the end, and the list is written back. An error here is logged and
                        // leaves the file saved but not listed.
                        String names = FileUtil.getPrefString(this, "draft_file", "draft_file");
                        List<String> ns = new ArrayList<>();
                        if (!TextUtils.isEmpty(names)) {
                            Gson g = new Gson();
                            Type type = new DraftNamesReadToken().getType();
                            ns = g.fromJson(names, type);
                        }
                        ns.add(fileName);
                        Gson g = new Gson();
                        Type type = new DraftNamesWriteToken().getType();
                        String newStrs = g.toJson(ns, type);
                        FileUtil.putPrefString(this, "draft_file", "draft_file", newStrs);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            // Whether or not the draft was stored, the mode returns to sharing and the screen
            // closes.
            saveMode = true;
            finish();
        }
    }

    @Override
    public void onMediaClick(ClipItem newItem, int pos) { //添加单视频编辑页面
        if (singleView != null && singleView.getParent() != null) {
            return;
        }
        if (playbackController != null) {
            if (playbackController.isPlaying()) {
                playbackController.pause();
            }
            playbackController.seekToIndex(pos);
            singleView = new SingleView(this, findViewById(R.id.single_edit));
            currentOverlay = singleView;
            singleView.setListener(this);
            singleView.setMedia(mediaList, pos);

            singleView.setId(View.generateViewId());
            ConstraintSet set = new ConstraintSet();
            set.clone(bottomContainer);
            set.connect(singleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(singleView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
            set.applyTo(bottomContainer);
            bottomContainer.addView(singleView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (previewContainer != null) {
                previewContainer.setVisibility(View.GONE);
            }
            refreshIndicator();
        }
    }

    @Override
    public void onInsertMedia(ClipItem oldItem, ClipItem newItem) {
        insertMediaAfter(oldItem, newItem);
    }

    @Override
    public void onClipViewClosed() {
        clipView = null;
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
        bindPlayback(playbackController);
        playbackController.restart();
        if (currentOverlay instanceof ClipView) {
            currentOverlay = null;
        }
    }

    @Override
    public void onRenderRequest(boolean on) {
        renderFrame(on);
    }

    @Override
    public void showClipView() { //裁剪页面
        if (clipView != null && clipView.getParent() != null) {
            return;
        }
        if (playbackController != null) {
            playbackController.pauseForEdit();
            ClipItem clip = playbackController.getCurrentMedia();
            if (clip == null && mediaList.size() > 0) {
                clip = mediaList.get(mediaList.size() - 1);
            }
            if (clip == null) {
                Toast.makeText(this, "Please select a Media", Toast.LENGTH_SHORT).show();
                return;
            }
            clipView = new ClipView(this, clip);
            currentOverlay = clipView;
            clipView.setListener(this);
            clipView.init();
            clipView.setId(View.generateViewId());
            ConstraintSet set = new ConstraintSet();
            set.clone(bottomContainer);
            set.connect(clipView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(clipView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
            set.applyTo(bottomContainer);
            bottomContainer.addView(clipView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (previewContainer != null) {
                previewContainer.setVisibility(View.GONE);
            }
            refreshIndicator();
        }
    }

    @Override
    public void onMusicLocalClosed() {
        musicLocal = null;
    }

    @Override
    public void renderFrame(boolean on) {
        if (renderer != null) {
            renderer.queueTask(new SkipDrawTask(renderer, !on));
        }
        if (glSurfaceView != null) { //执行一次绘制。
            glSurfaceView.requestRender();
        }
        if (stickerCanvasController != null) {
            if (stickerCanvasController.canvasView instanceof MvGifStickerCanvasView) {
                MvGifStickerCanvasView loc_view = (MvGifStickerCanvasView) stickerCanvasController.canvasView;
                // playbackController is read here without a check, so this path runs only once a
                // player exists.
                loc_view.setTime((int) playbackController.currentPosition);
                stickerCanvasController.currentTime = (int) playbackController.currentPosition;//设置时间显示贴纸
                if (stickerCanvasController.anchor != null && stickerCanvasController.anchor.getCount() > 0) {
                    if (stickerCanvasController.anchor != null && stickerCanvasController.canvasView != null) {
                        for (int c_index = 0; c_index < stickerCanvasController.anchor.getCount(); c_index++) {
                            TimedSticker item = stickerCanvasController.anchor.getAt(c_index);
                            if (stickerCanvasController.currentTime >= item.startTime && stickerCanvasController.currentTime <= item.endTime) {
                                stickerCanvasController.canvasView.showSticker(item.id);
                            } else {
                                stickerCanvasController.canvasView.hideSticker(item.id);
                                if (item.id == stickerCanvasController.selectedIndex) {
                                    stickerCanvasController.canvasView.clearSelection();
                                }
                            }
                        }
                        stickerCanvasController.canvasView.invalidate();
                    }
                }
            }
        }
        FileUtil.logD("jdoe MainActivity", "playerRequestRender  draw?" + on);
    }

    @Override
    public void onProgress(long currentMs, long totalMs) {
        FileUtil.logD("jdoe MainActivity", "currentMs:" + currentMs + "  totalMs:" + totalMs);
        //在滑动播放时不触发UI变化
        if (timelineRecycler != null && timelineRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            int x = (int) (currentMs / 3000f * UnitConverter.unitWidth);
            FileUtil.logD("jdoe MainActivity", "cur x:" + x + " cur y:" + scrollOffset);
            if (x < 0) {
                return;
            }
            // The timeline scrolls by the gap to the target. At x 255 with a scrollOffset of 200,
            // it scrolls 55 px.
            timelineRecycler.scrollBy(x - scrollOffset, 0);/////////////////////这是播放后引起的滑动
            if (effectView != null) {
                effectView.scrollToX(x);
            }
            if (currentMsText != null) {//同步UI显示
                currentMsText.setText(FileUtil.formatTime(currentMs));
            }
            if (totalTimeText != null) {
                totalTimeText.setText(FileUtil.formatTime(totalMs));
            }
            if (effectView != null) {
                // Total and current times are passed as int milliseconds to the effect panel and
                // the effect timer.
                effectView.updateProgress((int) totalMs, (int) currentMs);
            }
            if (timeline != null) {
                EffectTimer effectTimer = timeline.effectTimer;
                if (effectTimer != null) {
                    effectTimer.update((int) totalMs, (int) currentMs);
                }
            }

            // After a draft loads, the first idle progress pauses playback once, so the restored
            // project waits for the user.
            if (draftLoaded && draft != null) {
                if (playbackController != null) {
                    playbackController.pause();
                }
                draftLoaded = false;
            }

        } else {
            if (timelineRecycler != null) {
                FileUtil.logD("jdoe MainActivity", "uptaateTime erroe scroll state:" + timelineRecycler.getScrollState());
            }
        }


    }

    @Override
    public void onMusicViewClosed() {
        musicView = null;
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
        bindPlayback(playbackController);
        if (currentOverlay instanceof MusicView) {
            currentOverlay = null;
        }
    }

    @Override
    public void onVolumeViewClosed() {
        volumeView = null;
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
        bindPlayback(playbackController);
        playbackController.restart();
        if (currentOverlay instanceof VolumeView) {
            currentOverlay = null;
        }
    }

    @Override
    public void onEffectViewClosed(int loc) {
        if (playbackController.isPlaying()) {
            playbackController.pause();
        }
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
        timelineRecycler.post(new MainScrollRunnable(this, loc));
        if (effectOpButton != null) {
            effectOpButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteMedia(ClipItem item) {
        if (item == null) {
            return;
        }
        if (mediaList.size() == 1) {
            Toast.makeText(this, "can not delete media any more", Toast.LENGTH_SHORT).show();
            return;
        }
        int li = mediaList.indexOf(item);
        int ti = playbackController.indexOf(item);
        if (li >= 0 && ti >= 0) {
            mediaList.remove(item);
        } else {
            return;
        }
        timelineRecycler.scrollToPosition(0);
        resetScroll(scrollOffset);
        PreviewAdapter videoListAdp = new PreviewAdapter(mediaList);
        videoListAdp.listener = this;
        timelineRecycler.setAdapter(videoListAdp);
        timelineRecycler.post(new MainUnbindRunnable(this, item));
        timelineRecycler.post(this::syncLayoutWidths);
    }

    @Override
    public void insertMediaAfter(ClipItem item, ClipItem newItem) {
        if (item == null || newItem == null || timelineRecycler == null || playbackController == null) {
            return;
        }
        int li = mediaList.indexOf(item);
        int ti = playbackController.indexOf(item);
        if (li < 0 || ti < 0) {
            return;
        }
        mediaList.add(li + 1, newItem);
        timelineRecycler.scrollToPosition(0);
        resetScroll(scrollOffset);

        PreviewAdapter videoListAdp = new PreviewAdapter(mediaList);
        videoListAdp.listener = this;
        timelineRecycler.setAdapter(videoListAdp);
        timelineRecycler.post(new MainBindPositionRunnable(this, newItem, ti));
        timelineRecycler.post(this::syncLayoutWidths);
    }

    @Override
    public void onCurrentMediaChanged(ClipItem item) {
        if (item == null) {
            return;
        }
        if (renderer != null) {
            renderer.addFilter(item.filter);
        }
    }

    @Override
    public void swapMedia(int src, int dst) {
        if (src < 0 || dst < 0 || src >= mediaList.size() || dst >= mediaList.size() || playbackController == null) {
            return;
        }

        ClipItem tmp = mediaList.set(src, mediaList.get(dst));
        mediaList.set(dst, tmp);
        timelineRecycler.scrollToPosition(0);
        resetScroll(scrollOffset);
        PreviewAdapter videoListAdp = new PreviewAdapter(mediaList);
        videoListAdp.listener = this;
        timelineRecycler.setAdapter(videoListAdp);

        timelineRecycler.post(new MainSwapRunnable(this, src, dst));
    }

    @Override
    public void onMediaChanged(ClipItem clip) {
        if (timelineRecycler == null || playbackController == null) {
            return;
        }
        timelineRecycler.scrollToPosition(0);
        resetScroll(scrollOffset);
        PreviewAdapter videoListAdp = new PreviewAdapter(mediaList);
        videoListAdp.listener = this;
        timelineRecycler.setAdapter(videoListAdp);
        timelineRecycler.post(new MainBindRunnable(this, clip));
        timelineRecycler.post(this::syncLayoutWidths);
    }

    @Override
    public void showMusicLocal() {
        if (musicLocal != null && musicLocal.getParent() != null) {
            return;
        }
        if (playbackController != null) {
            if (playbackController.isPlaying()) {
                playbackController.pause();
            }
            musicLocal = new MusicLocal(this, this);
            musicLocal.setListener(this);
            if (getWindow().getDecorView() instanceof ViewGroup) {
                ((ViewGroup) getWindow().getDecorView()).addView(musicLocal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void onFilterSelected(FilterItem item) {
        if (item != null) {
            if (renderer != null) {
                renderer.addFilter(item.filter);
                if (playbackController != null && !playbackController.isPlaying() && glSurfaceView != null) {
                    glSurfaceView.requestRender();
                }
                FileUtil.logEvent(this, "MainFunc", "FILTER", item.name);
            }
        }
    }

    @Override
    public void onEffectSelected(EffectItem item) {
        if (playbackController.isPlaying()) {
            playbackController.pause();
        }
        if (item != null) {
            timeline.addEffect(item);
            FileUtil.logEvent(this, "MainFunc", "EFFECT", item.name);
        }
        if (renderer != null) {
            renderer.setProject(timeline);
        }
    }

    @Override
    public void onStickerSelected(MvBaseRes value, int which, StickerFrame frame) {
        if (!(value instanceof StickerRes)) {
            return;
        }
        if (playbackController.isPlaying()) {
            playbackController.pause();
        }
        StickerRes res = (StickerRes) value;
        Bitmap bitmap;
        if (res.locationType == MvBaseRes.LocationType.ASSERT) {
            bitmap = FileUtil.loadAssetBitmap(getResources(), res.path);
        } else {
            bitmap = FileUtil.loadFileBitmap(this, res.path);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            if (stickerCanvasController != null && stickerAnchor != null) {
                StickerItem s;
                if (frame != null) {
                    s = stickerCanvasController.addBitmapStickerWithMatrix(bitmap, (int) frame.viewWidth, (int) frame.viewHeight, res.offset, res.rotation, res.scale);
                } else {
                    s = stickerCanvasController.addBitmapSticker(bitmap, glSurfaceView.getWidth(), glSurfaceView.getHeight());
                }
                if (s != null && stickerAnchor != null && s.id > 0) {
                    TimedSticker te = new TimedSticker();
                    te.id = s.id;
                    te.sticker = s;
                    stickerAnchor.add(te);
                    stickerCanvasController.syncSticker(te.sticker);
                    addTimedSticker(te, frame);
                    if (stickerBar != null) {
                        stickerBar.dismiss();
                    }
                }
                if (which != -1) {
                    try {
                        FileUtil.logEvent(this, "MainFunc", "STICKER", res.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void onGifSelected(String path, String gifid, GifFrame frame) { //添加gif贴纸

        if (playbackController.isPlaying()) {
            playbackController.pause();
        }
        StickerItem stick = null;
        int from = 1;
        if (path.contains("file:///android_asset/")) {
            from = 0;
            path = path.replace("file:///android_asset/", "");
        }
        if (frame != null) {
            stick = stickerCanvasController.addStickerWithMatrix(this, from, path, (int) frame.viewWidth, (int) frame.viewHeight, frame.offset, frame.rotation, frame.scale);
        } else {
            stick = stickerCanvasController.addAssetSticker(this, from, path, glSurfaceView.getWidth(), glSurfaceView.getHeight());
        }
        // A GIF sticker is type 3, which exportProject uses to export it as an animated frame.
        // After adding it, the GIF panel is dismissed and then the first panel still attached, if
        // any, is closed.
        if (stickerAnchor != null && stick != null && stick.id > 0) {
            TimedSticker te = new TimedSticker();
            te.id = stick.id;
            te.sticker = stick;
            te.type = 3;
            /*添加StickItem2并保存位置信息等*/
            stickerAnchor.add(te);
            /*给画布同步信息*/
            stickerCanvasController.syncSticker(stick);
            /*使用时间轴管理时添加*/
            addTimedSticker(te, frame);
            if (gifBar != null) {
                gifBar.dismiss();
            }
            removeTopOverlay();
        }
        if (gifid != null) {
            try {
                FileUtil.logEvent(this, "MainFunc", "GIF", gifid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMusicItemClick(SoundTimeRange music) {
        showMusicView(music);
    }

    /**
     * A null range means a new track item. It is refused once three or more items cover the
     * playhead; otherwise the music picker screen opens. An existing range opens the edit panel
     * for that range. A second call while the panel is attached is ignored.
     */
    public final void showMusicView(SoundTimeRange music) {
        if (musicView != null && musicView.getParent() != null) {
            return;
        }
        if (playbackController != null) {
            if (playbackController.isPlaying()) {
                playbackController.pause();
            }
            if (music == null && musicLayout != null && musicLayout.getItemCountAt(playbackController.currentPosition) >= 3) {
                Toast.makeText(this, "can not add item in this position", Toast.LENGTH_SHORT).show();
                return;
            }
            if (music != null) {
                musicView = new MusicView(this);
                currentOverlay = musicView;
                musicView.setListener(this);
                musicView.setShow(music);
                musicView.setId(View.generateViewId());
                ConstraintSet set = new ConstraintSet();
                set.clone(bottomContainer);
                set.connect(musicView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                set.connect(musicView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
                set.applyTo(bottomContainer);
                bottomContainer.addView(musicView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (previewContainer != null) {
                    previewContainer.setVisibility(View.GONE);
                }
                refreshIndicator();
            } else {
                startActivity(new Intent(this, MusicActivity.class));
            }
        }
    }

    @Override
    public void addMusic(MusicSelection music) {
        if (playbackController != null && musicLayout != null && music != null) {
            if (playbackController.isPlaying()) {
                playbackController.pause();
            }
            if (musicLayout.getVisibility() == View.GONE) {
                musicLayout.setVisibility(View.VISIBLE);
            }
            if (!musicLayout.isOpen()) {
                setEffectOpen(1);
                musicLayout.postDelayed(new MainRefreshRunnable(this), 100L);
                musicLayout.showItems();
            }
            MusicSelection copy = music.copy();
            if (!copy.positioned) {
                copy.startTime = playbackController.currentPosition;
            }
            playbackController.addMusic(copy);
            long start = copy.startTime;
            long end = copy.getDuration() + start;
            float x = copy.startTime / 3000f * UnitConverter.unitWidth + halfWidth - scrollOffset;
            // A placed copy, such as one from a draft, keeps its saved track row and width. An
            // unplaced one uses -1 as its row and is given the pixel length of its duration.
            float track = copy.positioned ? copy.trackPosition : -1.0f;
            SoundTimeRange range = new SoundTimeRange(copy, start, end, x, track);
            if (copy.positioned) {
                musicLayout.addItem(range);
            } else {
                musicLayout.addItem(range, range.speed, UnitConverter.toPixels(range.endTime - range.startTime));
            }
        }
    }

    /**
     * Changes only the layout width. A view with no layout params yet is left unchanged.
     */
    public final void setViewWidth(int width, View view) {
        if (view != null) {
            ViewGroup.LayoutParams pa = view.getLayoutParams();
            if (pa != null) {
                pa.width = width;
                view.setLayoutParams(pa);
                view.invalidate();
            }
        }
    }

    @Override
    public void onMusicChanged() {
        if (musicLayout != null) {
            musicLayout.invalidate();
        }
        if (playbackController != null) {
            playbackController.seekTo(playbackController.currentPosition);
        }
    }

    @Override
    public void deleteMusic(SoundTimeRange item) {
        if (playbackController != null) {
            boolean res = false;
            AudioMixer mixer = playbackController.audioMixer;
            if (mixer != null && item.sound != null) {
                res = mixer.removeMusic(item.sound);
            }
            if (res && musicLayout != null) {
                musicLayout.removeItem(item); //刷新layout中的内容
                musicLayout.invalidate(); //刷新视图
                this.hideEmptyLayouts();
            }
        }
    }

    @Override
    public void onRatioSelected(float ratio) {
        if (playbackController.isPlaying()) {
            playbackController.pause();
        }
        if (ratio == -1) {
            if (playbackController != null && playbackController.getCurrentMedia() != null) {
                aspectRatio = playbackController.getCurrentMedia().getRatio();
            } else {
                aspectRatio = 1;
            }
        } else {
            aspectRatio = ratio;
        }
        try {
            FileUtil.logEvent(this, "MainFunc", "SCALE", ratio == -1 ? "ori" : ("w:h = " + ratio));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshIndicator();
    }

    @Override
    public void onPlaybackReady(MainPlaybackController c) {
        if (c != null) {
            bindPlayback(c);
        }
    }

    /**
     * Text stickers are type 2 in the anchor. Their bitmaps are collected in the controller's list
     * so onTextEdited can drop old ones. A saved frame keeps its times and track row. A new text
     * starts at the playhead and runs to the end: at 4000 ms of a 10000 ms video, it spans 4000 to
     * 10000.
     */
    public final void addTextSticker(StickerItem item, StickerFrame frame) {
        /**
         * StickItem2绑定图片和其在时间轴控制视频中的位置关系
         */
        TimedSticker te = new TimedSticker();
        te.id = item.id;
        te.type = 2;
        te.sticker = item;

        stickerAnchor.add(te);

        /*给画布同步信息*/
        if (stickerCanvasController != null) {
            stickerCanvasController.syncSticker(item);
            Bitmap bitmap = item.getBitmap();
            if (bitmap != null) {
                if (stickerCanvasController.bitmaps != null) {
                    stickerCanvasController.bitmaps.add(bitmap);
                }
            }
        }

        //有视频数据再做操作
        if (playbackController != null) {
            if (textLayout != null) {
                if (textLayout.getVisibility() == View.GONE) {
                    textLayout.setVisibility(View.VISIBLE);
                }
                if (!textLayout.isOpen()) {
                    setEffectOpen(2);
                    refreshIndicator();
                }
                if (frame != null) {
                    float x = (float) frame.startTime / 3000 * UnitConverter.unitWidth + halfWidth - scrollOffset;
                    TimedEffectItem timedItem = new TimedEffectItem(te, frame.startTime, frame.endTime, x, frame.trackPosition);
                    textLayout.addItem(timedItem);
                } else {
                    long duration = playbackController.currentPosition;
                    long total = playbackController.totalDuration;
                    float x = duration / 3000f * UnitConverter.unitWidth + halfWidth - scrollOffset;//根据当前播放位置确定item的位置
                    TimedEffectItem set = new TimedEffectItem(te, duration, total, x, -1);
                    textLayout.addItem(set, set.speed, UnitConverter.toPixels(set.endTime - set.startTime));
                }
            }
        }
    }

    /**
     * Does for stickers and GIFs what addTextSticker does for text, but on the sticker track. The
     * item is placed only when a player exists; otherwise it stays in the anchor with no track
     * item.
     */
    public final void addTimedSticker(TimedSticker te, StickerFrame frame) {
        if (te == null) {
            return;
        }
        if (playbackController != null) {
            if (stickerLayout != null) {
                if (stickerLayout.getVisibility() == View.GONE) {
                    stickerLayout.setVisibility(View.VISIBLE);
                }
                if (!stickerLayout.isOpen()) {
                    setEffectOpen(3);
                    refreshIndicator();
                }
                if (frame != null) {
                    float x = frame.startTime / 3000f * UnitConverter.unitWidth + halfWidth - scrollOffset;
                    TimedStickerItem timedItem = new TimedStickerItem(te, frame.startTime, frame.endTime, x, frame.trackPosition);
                    stickerLayout.addItem(timedItem);
                } else {
                    long duration = playbackController.currentPosition;
                    long total = playbackController.totalDuration;
                    float x = duration / 3000f * UnitConverter.unitWidth + halfWidth - scrollOffset;
                    TimedStickerItem set = new TimedStickerItem(te, duration, total, x, -1);
                    stickerLayout.addItem(set, set.speed, UnitConverter.toPixels(set.endTime - set.startTime));
                }
            }
        }
    }

    @Override
    public void onTextAdded(StickerItem item) {
        if (item != null) {
            addTextSticker(item, null);
        }
    }

    @Override
    public void onTextEdited(StickerItem item) {
        if (stickerAnchor != null && item != null) {
            stickerAnchor.findById(item.id);
            if (stickerCanvasController != null) {

                if (stickerCanvasController.bitmaps != null) {
                    int size = stickerCanvasController.bitmaps.size();
                    int index = 0;
                    while (index < size) {
                        if (index < stickerCanvasController.bitmaps.size()) {
                            Bitmap bitmap = stickerCanvasController.bitmaps.get(index);
                            if (bitmap != null) {
                                if (bitmap.isRecycled()) {
                                    stickerCanvasController.bitmaps.remove(index);
                                    continue;
                                }
                            }
                        }

                        index++;
                    }
                }

                Bitmap bitmap = item.getBitmap();
                if (bitmap != null) {
                    if (stickerCanvasController.bitmaps != null) {
                        stickerCanvasController.bitmaps.add(bitmap);
                    }
                }

                stickerCanvasController.syncSticker(item);
            }
        }
    }

    @Override
    public void onFuncClick(MainFuncAdapter.MAINFUNC btn) { //主功能项
        switch (btn.ordinal()) {
            case 0:
                this.showClipView();
                trackEvent("trim");
                break;
            case 1:
                showMusicView(null);
                trackEvent("music");
                break;
            case 2: {
                if (filterView == null || filterView.getParent() == null) {
                    if (playbackController != null) {
                        playbackController.pauseForEdit();
                        ClipItem clip = playbackController.getCurrentMedia();
                        filterView = new FilterView(this, clip);
                        filterView.setListener(this);
                        currentOverlay = filterView;
                        filterView.init();
                        filterView.setId(View.generateViewId());
                        ConstraintSet set = new ConstraintSet();
                        set.clone(bottomContainer);
                        set.connect(filterView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                        set.connect(filterView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
                        set.applyTo(bottomContainer);
                        bottomContainer.addView(filterView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (previewContainer != null) {
                            previewContainer.setVisibility(View.GONE);
                        }
                        refreshIndicator();
                    }
                }
                trackEvent("filter");
                break;
            }
            case 3: {
                if (effectView == null || effectView.getParent() == null) {
                    if (playbackController != null) {
                        if (playbackController.isPlaying()) {
                            playbackController.pause();
                        }
                        // The cover manager and the effect timeline are created on first use and
                        // given to the effects panel together with the current scroll offset. The
                        // panel keeps using them after it closes.
                        if (colorCovers == null) {
                            colorCovers = new ColorCoverManager();
                        }
                        if (timeline == null) {
                            timeline = new Timeline();
                        }
                        effectView = new EffectView(this, halfWidth, mediaList, playbackController, scrollOffset,
                                colorCovers, timeline);
                        effectView.setListener(this);
                        effectView.setId(View.generateViewId());
                        ConstraintSet set = new ConstraintSet();
                        set.clone(bottomContainer);
                        set.connect(effectView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                        set.connect(effectView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
                        set.applyTo(bottomContainer);
                        bottomContainer.addView(effectView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (previewContainer != null) {
                            previewContainer.setVisibility(View.GONE);
                        }
                        refreshIndicator();
                        if (effectOpButton != null) {
                            effectOpButton.setVisibility(View.VISIBLE);
                            effectView.setOpButton(effectOpButton);
                        }
                    }
                }

                trackEvent("effect");
                break;
            }
            case 4: {
                // The sticker and GIF panels cannot be open together, and neither opens while
                // three or more sticker items cover the playhead.
                if ((stickerBar == null || stickerBar.getParent() == null)
                        && (gifBar == null || gifBar.getParent() == null)) {
                    if (playbackController != null) {
                        if (stickerLayout != null && stickerLayout.getItemCountAt(playbackController.currentPosition) >= 3) {
                            Toast.makeText(this, "can not add item in this position", Toast.LENGTH_SHORT).show();
                        } else {
                            if (playbackController.isPlaying()) {
                                playbackController.pause();
                            }
                            stickerBar = new VideoStickerBar(this);
                            stickerBar.setListener(this);
                            stickerBar.setId(View.generateViewId());
                            ConstraintSet set = new ConstraintSet();
                            set.clone(bottomContainer);
                            set.connect(stickerBar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                            set.connect(stickerBar.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
                            set.applyTo(bottomContainer);
                            bottomContainer.addView(stickerBar, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            if (previewContainer != null) {
                                previewContainer.setVisibility(View.GONE);
                            }
                            refreshIndicator();
                        }
                    }
                }
                trackEvent("sticker");
                break;
            }
            case 5: {
                if ((stickerBar == null || stickerBar.getParent() == null)
                        && (gifBar == null || gifBar.getParent() == null)) {
                    if (playbackController != null) {
                        if (stickerLayout != null && stickerLayout.getItemCountAt(playbackController.currentPosition) >= 3) {
                            Toast.makeText(this, "can not add item in this position", Toast.LENGTH_SHORT).show();
                        } else {
                            if (playbackController.isPlaying()) {
                                playbackController.pause();
                            }
                            gifBar = new VideoGifBar(this);
                            gifBar.setListener(this);
                            gifBar.setId(View.generateViewId());
                            ConstraintSet set = new ConstraintSet();
                            set.clone(bottomContainer);
                            set.connect(gifBar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                            set.connect(gifBar.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
                            set.applyTo(bottomContainer);
                            bottomContainer.addView(gifBar, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            if (previewContainer != null) {
                                previewContainer.setVisibility(View.GONE);
                            }
                            refreshIndicator();
                        }
                    }
                }
                trackEvent("gif");
                break;
            }
            case 6:
                if (playbackController != null && playbackController.isPlaying()) {
                    playbackController.pause();
                }
                if (playbackController != null && textLayout != null
                        && textLayout.getItemCountAt(playbackController.currentPosition) >= 3) {
                    Toast.makeText(this, "can not add item in this position", Toast.LENGTH_SHORT).show();
                } else {
                    if (textView != null){
                        // The editor opens only once fonts have been loaded. Otherwise this tap
                        // only loads them, and a later tap opens the editor.
                        if (MvInstaTextView3.fonts != null && MvInstaTextView3.fonts.size() > 0) {
                            textView.showEditor();
                        } else {
                            loadFonts();
                        }
                    } else {
                        loadFonts();
                    }
                }
                trackEvent("text");
                break;
            case 7: { //画幅
                if (bgView == null || bgView.getParent() == null) {
                    if (playbackController.isPlaying()) {
                        playbackController.pause();
                    }
                    // The ratio panel starts from the current aspect ratio and reports choices to
                    // onRatioSelected.
                    bgView = new BgView(this, aspectRatio);
                    bgView.setListener(this);
                    bgView.setId(View.generateViewId());
                    ConstraintSet set = new ConstraintSet();
                    set.clone(bottomContainer);
                    set.connect(bgView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    set.connect(bgView.getId(), ConstraintSet.TOP, R.id.home_main_func, ConstraintSet.BOTTOM);
                    set.applyTo(bottomContainer);
                    bottomContainer.addView(bgView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (previewContainer != null) {
                        previewContainer.setVisibility(View.GONE);
                    }
                    refreshIndicator();
                }
                trackEvent("scale");
                break;
            }
            case 8:
                showVolume();
                trackEvent("volume");
                break;
            case 9:
                flipMedia();
                trackEvent("flip");
                break;
            case 10:
                rotateMedia();
                trackEvent("rotate");
                break;
            case 11:
                showCropView();
                trackEvent("crop");
                break;
            default:
                break;
        }
    }


    /**
     * Replays a saved draft in this order: music, stickers, GIFs, effects and colour covers. Every
     * item goes through the same methods used for live edits, so tracks and the anchor fill up the
     * same way. draftLoaded lets the first idle progress pause playback.
     */
    public final void restoreDraft() {
        if (draft != null) {
            draftLoaded = true;
            if (draft.musics != null) {
                for (MusicSelection ms : draft.musics) {
                    addMusic(ms);
                }
            }
            if (draft.stickers != null) {
                for (StickerFrame frame : draft.stickers) {
                    if (frame.textHolder != null) {
                        if (frame.textHolder.drawer != null) {
                            MvTextDrawer drawer = frame.textHolder.drawer;
                            drawer.context = this;
                            // A saved text drawer is brought back to life with this activity as
                            // its context. Its background resource is restored and treated as an
                            // asset. Its drawable is sized to the saved background size before the
                            // padding is applied again.
                            drawer.backgroundRes = FileUtil.restoreRes(drawer.backgroundRes, this);
                            TextBackgroundRes bgRes = drawer.backgroundRes;
                            if (bgRes != null) {
                                bgRes.locationType = MvBaseRes.LocationType.ASSERT;
                                bgRes.context = this;
                                BitmapDrawable dw = new BitmapDrawable(getResources(), drawer.backgroundRes.getBitmap());
                                dw.setBounds(0, 0, drawer.bgWidth, drawer.bgHeight);
                                drawer.setBackground(dw, drawer.backgroundRes, drawer.bgWidth, drawer.bgHeight, drawer.bgPaddingLeft,
                                        drawer.bgPaddingTop, drawer.bgPaddingRight, drawer.bgPaddingBottom);
                            }
                            drawer.refresh();
                            drawer.invalidateCallback = new TextInvalidateCallback(drawer);
                        }
                        StickerItem s = null;
                        if (textView != null) {
                            // Without the text view the text cannot be rebuilt, and the sticker is
                            // skipped.
                            s = textView.addText(frame.textHolder.drawer, frame.scale, frame.offset, frame.rotation);
                        }
                        if (s != null) {
                            addTextSticker(s, frame);
                        }
                        continue;
                    }
                    // Image stickers are reloaded from the file exported with the draft, which
                    // lives in the CACHE location rather than in the original asset.
                    StickerRes res = new StickerRes();
                    res.path = frame.path;
                    res.locationType = MvBaseRes.LocationType.CACHE;
                    // That file shows the sticker already turned and scaled, in output pixels:
                    // it comes back scaled to the view at its exported place, with no rotation.
                    float k = draft.width / frame.viewWidth;
                    // k is the output width divided by the view width, so 1080 against 540 gives k
                    // = 2. The translation is left / k minus half the width times (1 - 1/k): with
                    // left 200 and width 100, that is 100 - 25 = 75. The scale matrix shrinks the
                    // image by 1/k.
                    Matrix offset = new Matrix();
                    offset.setTranslate(frame.left / k - frame.width / 2f * (1 - 1 / k), frame.top / k - frame.height / 2f * (1 - 1 / k));
                    Matrix scale = new Matrix();
                    scale.setScale(1 / k, 1 / k);
                    res.offset = new float[9];
                    offset.getValues(res.offset);
                    res.scale = new float[9];
                    scale.getValues(res.scale);
                    onStickerSelected(res, -1, frame);
                }
            }
            if (draft.gifs != null) {
                for (GifFrame frame : draft.gifs) {
                    String resId = frame.path;
                    // Source 0 marks an asset GIF. The asset URL prefix is put back so
                    // onGifSelected takes the asset path again.
                    if(frame.sourceType == 0){
                        resId = new StringBuilder().append("file:///android_asset/").append(resId).toString();
                    }
                    onGifSelected(resId ,null ,frame);
                }
            }
            if (draft.effects != null) {
                if (timeline == null) {
                    timeline = new Timeline();
                }
                // The draft's effect list becomes the timeline's list. onEffectSelected(null) then
                // gives the timeline to the renderer without adding an effect.
                timeline.effects = draft.effects;
                onEffectSelected(null);
            }

            ArrayList<ColorCoverView.Cover> covers = draft.colorCovers;
            if (covers != null) {
                if (colorCovers == null) {
                    colorCovers = new ColorCoverManager();
                }
                colorCovers.setCovers(covers, true);
            }
        }
    }

    /**
     * Closes only the first attached panel, in this fixed order; the device's music, which lies
     * over the music panel, comes before it. It returns true if one was closed. The back key
     * relies on this to peel off one panel per press.
     */
    public final boolean removeTopOverlay() {
        // Each branch dismisses the panel and clears its field before returning, so a later call
        // moves on to the next attached panel in this list.
        if (cropView != null && cropView.getParent() != null) {
            cropView.dismiss();
            cropView = null;
            return true;
        }
        if (bgView != null && bgView.getParent() != null) {
            bgView.dismiss();
            bgView = null;
            return true;
        }
        if (clipView != null && clipView.getParent() != null) {
            clipView.dismiss();
            clipView = null;
            return true;
        }
        if (singleView != null && singleView.getParent() != null) {
            singleView.dismiss();
            singleView = null;
            return true;
        }
        if (volumeView != null && volumeView.getParent() != null) {
            volumeView.dismiss();
            volumeView = null;
            return true;
        }
        if (musicLocal != null && musicLocal.getParent() != null) {
            musicLocal.dismiss();
            musicLocal = null;
            return true;
        }
        if (musicView != null && musicView.getParent() != null) {
            musicView.dismiss();
            musicView = null;
            return true;
        }
        if (filterView != null && filterView.getParent() != null) {
            filterView.dismiss();
            filterView = null;
            return true;
        }
        if (effectView != null && effectView.getParent() != null) {
            effectView.dismiss();
            effectView = null;
            return true;
        }
        if (stickerBar != null && stickerBar.getParent() != null) {
            stickerBar.dismiss();
            stickerBar = null;
            return true;
        }
        if (gifBar != null && gifBar.getParent() != null) {
            gifBar.dismiss();
            gifBar = null;
            return true;
        }
        //如果有subview就返回true
        return false;
    }
}
