/*
 * Shows the clips' frames in a horizontal strip whose scroll position and playhead follow each
 * other. Playback calls scrollToX, which clears userScrolling so the scroll listener stays quiet,
 * while a touch on the strip sets userScrolling so each scroll seeks the controller. Effects
 * become colour covers added to the shared coverManager list and drawn by coverView. A tap adds a
 * fixed-length cover at once, while holding the op button opens a cover that updateProgress grows
 * until release. Each finished effect goes to the listener as an EffectItem, and dismiss detaches
 * the op button and hands back the strip's scroll offset.
 */
package com.bradalio.newvideo.creator.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.editor.MainPlaybackController;
import app.editor.effect.ColorCoverManager;
import app.editor.effect.Timeline;
import app.editor.glide.BackgroundExecutor;
import app.editor.media.ClipItem;
import app.editor.media.TimeRange;
import app.editor.model.EffectItem;
import app.editor.timeline.EffectWidthUpdater;
import app.editor.util.UnitConverter;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;

/**
 * The effect panel: the clips' frames in a strip that scrolls with the playback under a centre
 * line, the colour covers where effects lie, and one button per effect. A tap on an effect adds it
 * at the playhead for EFFECT_MS; holding the op button over the preview plays and adds the chosen
 * effect for as long as it is held. The editor adds what onEffectSelected reports to the timeline.
 */
public class EffectView extends FrameLayout {
    /**
     * Length of a tapped effect in ms; addEffect shortens it where it would run past the end of
     * the timeline.
     */
    public static final long EFFECT_MS = 2000;

    public interface Listener {
        void onEffectSelected(EffectItem item);

        /**
         * Receives the strip's horizontal scroll offset at close, the same kind of value the
         * constructor takes as scrollOffset.
         */
        void onEffectViewClosed(int scroll);
    }

    private final MainPlaybackController controller;
    private final ColorCoverManager coverManager;
    private final HorizontalScrollView scrollContainer;
    private final View trackLayout;
    private final ColorCoverView coverView;
    private final TextView timeText;
    private final LinearLayout buttons;
    private final String[] names;
    private final int[] colors;
    private Listener listener;
    private View opButton;
    private int trackWidth;
    /**
     * Scroll offset handed in by the constructor, readable and writable through the static
     * accessors below.
     */
    private int pendingScrollX;
    /**
     * True from a touch on the strip until the next scrollToX; while true, each scroll change
     * seeks playback.
     */
    private boolean userScrolling;
    /**
     * Index into names and colors of the effect the op button adds, highlighted by updateButtons;
     * starts at 0.
     */
    private int chosen;
    /**
     * The cover opened by a press on the op button, non-null only until release or cancel;
     * meanwhile updateProgress stretches its end to the playhead.
     */
    private ColorCoverView.Cover holding;

    public EffectView(Context context, int halfWidth, ArrayList<ClipItem> clips, MainPlaybackController controller,
                      int scrollOffset, ColorCoverManager coverManager, Timeline timeline) {
        super(context);
        this.controller = controller;
        this.coverManager = coverManager;
        LayoutInflater.from(context).inflate(R.layout.view_effect, this, true);
        scrollContainer = findViewById(R.id.effect_scroll);
        trackLayout = findViewById(R.id.effect_track);
        coverView = findViewById(R.id.effect_covers);
        timeText = findViewById(R.id.effect_time);
        buttons = findViewById(R.id.effect_buttons);
        findViewById(R.id.effect_done).setOnClickListener(v -> dismiss());

        // Time t sits under the centre line when the strip is scrolled to toPixels(t).
        scrollContainer.setPadding(0, 0, halfWidth, 0);
        // Timeline length in pixels; the cover view gets exactly this width so its covers line up
        // with the frames below.
        int stripWidth = (int) UnitConverter.toPixels(controller.totalDuration);
        LinearLayout thumbs = findViewById(R.id.effect_thumbs);
        ((MarginLayoutParams) thumbs.getLayoutParams()).leftMargin = halfWidth;
        // The cover view is shifted by the same halfWidth as the thumbs, so time 0 of both sits
        // under the centre line at scroll 0.
        MarginLayoutParams coverParams = (MarginLayoutParams) coverView.getLayoutParams();
        coverParams.leftMargin = halfWidth;
        coverParams.width = stripWidth;
        coverView.setCovers(coverManager, controller.totalDuration);
        addThumbs(thumbs, clips);

        scrollContainer.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (userScrolling) {
                // Turns the new scroll offset back into a time; without the userScrolling test,
                // every scrollToX from playback would seek the player to where it already is.
                controller.seekTo(UnitConverter.toTime(x));
            }
        });
        scrollContainer.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // From the user's touch (and its fling) until playback scrolls the strip again,
                // scrolling seeks.
                userScrolling = true;
                if (controller.isPlaying()) {
                    controller.pause();
                }
            }
            // Returning false leaves the event to the scroll view so it still scrolls and flings.
            return false;
        });

        names = getResources().getStringArray(R.array.effect_names);
        TypedArray array = getResources().obtainTypedArray(R.array.effect_colors);
        // One colour per name; a missing colour entry reads as 0, a fully transparent colour.
        colors = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            colors[i] = array.getColor(i, 0);
            buttons.addView(newButton(i));
        }
        // The typed array must be recycled once read.
        array.recycle();
        updateButtons();

        pendingScrollX = scrollOffset;
        // EffectWidthUpdater gets this view and the controller and runs later on the main thread
        // through post, after the constructor has returned.
        post(new EffectWidthUpdater(this, controller));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The button over the preview: held, it plays and adds the chosen effect until released. */
    @SuppressLint("ClickableViewAccessibility")
    public void setOpButton(View button) {
        opButton = button;
        button.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Starts as an empty range at the playhead; updateProgress moves endTime forward
                // while playback runs.
                holding = new ColorCoverView.Cover(controller.currentPosition, controller.currentPosition, colors[chosen]);
                coverManager.covers.add(holding);
                controller.play();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && holding != null) {
                controller.pause();
                ColorCoverView.Cover cover = holding;
                // Cleared before the end is set, so a second UP or CANCEL, or a later
                // updateProgress, no longer touches this cover.
                holding = null;
                cover.endTime = controller.currentPosition;
                // A press released before playback advanced leaves endTime equal to startTime;
                // such an empty cover is taken back off the shared list instead of being reported.
                if (cover.endTime > cover.startTime) {
                    report(new EffectItem(names[chosen], cover.color, cover.startTime, cover.endTime));
                } else {
                    coverManager.covers.remove(cover);
                }
                coverView.invalidate();
            }
            // Consuming every event keeps the UP or CANCEL coming to this listener after the DOWN.
            return true;
        });
    }

    /** Scrolls the strip so that x (the playhead in timeline pixels) is under the centre line. */
    public void scrollToX(int x) {
        // Marks the coming scroll as playback-driven, so the scroll listener does not seek; the
        // next touch on the strip sets the flag again.
        userScrolling = false;
        scrollContainer.scrollTo(x, 0);
    }

    public void updateProgress(int totalMs, int currentMs) {
        timeText.setText(FileUtil.formatTime(currentMs) + " / " + FileUtil.formatTime(totalMs));
        if (holding != null) {
            // For example, a hold that began at 3000 ms covers 3000 to 4500 ms after 1.5 s of
            // playback, redrawn on each progress call.
            holding.endTime = currentMs;
            coverView.invalidate();
        }
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (opButton != null) {
            // Without this the op button would keep opening covers and starting playback after the
            // panel is gone.
            opButton.setOnTouchListener(null);
        }
        if (listener != null) {
            listener.onEffectViewClosed(scrollContainer.getScrollX());
        }
    }

    /** Chooses effect {@code index} and adds it at the playhead. */
    void addEffect(int index) {
        // The choice changes even when nothing is added, so a later hold on the op button uses
        // this effect.
        chosen = index;
        updateButtons();
        long start = controller.currentPosition;
        // For example, a playhead at 9000 ms in a 10000 ms timeline gives 9000 to 10000, a 1000 ms
        // effect; at 10000 the end equals the start and nothing is added.
        long end = Math.min(start + EFFECT_MS, controller.totalDuration);
        if (end <= start) {
            return;
        }
        coverManager.covers.add(new ColorCoverView.Cover(start, end, colors[index]));
        coverView.invalidate();
        report(new EffectItem(names[index], colors[index], start, end));
    }

    private void report(EffectItem item) {
        if (listener != null) {
            listener.onEffectSelected(item);
        }
    }

    private TextView newButton(int index) {
        TextView button = new TextView(getContext());
        // 10 dp, used for the padding, the margin to the next button and, doubled, the swatch
        // diameter.
        int pad = (int) FileUtil.dpToPx(getContext(), 10);
        button.setPadding(pad, pad, pad, pad);
        button.setCompoundDrawablePadding(pad / 2);
        button.setBackgroundResource(R.color.render_thumb);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // Forces full alpha so the swatch shows even when the effect colour is translucent.
        swatch.setColor(colors[index] | 0xFF000000);
        swatch.setSize(pad * 2, pad * 2);
        button.setCompoundDrawablesWithIntrinsicBounds(swatch, null, null, null);
        button.setText(names[index]);
        button.setOnClickListener(v -> addEffect(index));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = pad;
        button.setLayoutParams(params);
        return button;
    }

    private void updateButtons() {
        // Marks the button at chosen with the selected colour and gives every other button the
        // plain text colour.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ((TextView) buttons.getChildAt(i)).setTextColor(getResources().getColor(i == chosen ? R.color.render_selected : R.color.text));
        }
    }

    /** Square frames, one per strip height of each clip's timeline length, loaded in the background. */
    private void addThumbs(LinearLayout thumbs, ArrayList<ClipItem> clips) {
        int size = getResources().getDimensionPixelSize(R.dimen.render_strip_height);
        for (ClipItem clip : clips) {
            // Clip length on the timeline in pixels.
            int width = (int) UnitConverter.toPixels(clip.getPlayDuration());
            // Ceiling of width / size, at least one: width 250 and size 100 give 3 frames.
            int count = Math.max(1, (width + size - 1) / size);
            ImageView[] views = new ImageView[count];
            long[] times = new long[count];
            long start = clip instanceof TimeRange ? ((TimeRange) clip).startTime : 0;
            for (int i = 0; i < count; i++) {
                views[i] = new ImageView(getContext());
                views[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                views[i].setBackgroundResource(R.color.render_thumb);
                // The last frame takes what is left, 50 px in the example above, so a clip's
                // frames span exactly its width.
                thumbs.addView(views[i], new LinearLayout.LayoutParams(Math.min(size, width - i * size), LinearLayout.LayoutParams.MATCH_PARENT));
                // Each frame shows the source time at its left edge: the timeline offset i*size
                // turned into time, multiplied by clip.getValue(), then added to the clip's start
                // in its source.
                times[i] = start + (long) (UnitConverter.toTime(i * size) * clip.getValue());
            }
            // One background load per clip; the frames reach the ImageViews through post so that
            // views are only touched on the main thread.
            BackgroundExecutor.getInstance().execute(() -> {
                Bitmap[] frames = FilterView.loadFrames(clip, times, size);
                post(() -> {
                    for (int i = 0; i < count; i++) {
                        // A null frame leaves the placeholder background showing.
                        views[i].setImageBitmap(frames[i]);
                    }
                });
            });
        }
    }

    /**
     * These static accessors expose private fields to code outside this class.
     */
    public static View getTrackLayout(EffectView view) {
        return view.trackLayout;
    }

    public static void setTrackWidth(EffectView view, int width) {
        view.trackWidth = width;
    }

    public static int getPendingScrollX(EffectView view) {
        return view.pendingScrollX;
    }

    public static void setPendingScrollX(EffectView view, int x) {
        view.pendingScrollX = x;
    }

    public static HorizontalScrollView getScrollContainer(EffectView view) {
        return view.scrollContainer;
    }
}
