/*
 * Draws music clips as bars on up to three tracks of a timeline and lets the user drag them. When
 * the layout is closed, each clip is a thin line; when it is open, it is a rounded block with an
 * icon, the clip name and a one-time drag hint. A drag must follow a fixed order: onItemTouchDown
 * records the item and finger x, onLongPress (open only) makes it active and saves its position,
 * onDragMove snaps it to a track and checks for overlaps, and onItemTouchUp either puts it back or
 * moves it to its new track list. On each clip, the speed field serves as its left x and volume as
 * its top y.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.util.FileUtil;
import app.editor.util.UnitConverter;
import app.editor.media.MusicSelection;
import app.editor.timeline.SoundTimeRange;

import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.List;

public class VideoMusic extends EffectLayout<SoundTimeRange> {
    /**
     * initPaint fills the drawing fields; none of them has an initializer, because one would
     * overwrite the value initPaint set when it runs from the super constructor.
     */
    public Paint paint;
    public float lineHeight;
    public float areaHeight;
    public float padding;
    public float textSize;
    public float cornerRadius;
    public Drawable icon;

    public boolean showDragHint;                   // 是否显示拖动提示; no initializer: initPaint, run by the super constructor, sets it
    /**
     * activeItem is the clip being dragged; it is null when no drag is running, and drawItem uses
     * it to dim that clip.
     */
    public SoundTimeRange activeItem = null;
    public SoundTimeRange pendingItem = null;      // 等待拖拽的时间轴节点
    /**
     * originalX, originalY, originalStart and originalEnd are saved in onLongPress and are the
     * values an invalid drop restores.
     */
    public float originalX = -1;                   // 记录拖动前的位置
    public float originalY = -1;
    /**
     * Drag distance is measured from this down position, not from the previous move event.
     */
    public float touchDownX = -1;                  // down event x
    public long originalStart = -1;
    public long originalEnd = -1;
    public boolean isValidPosition = true;             // 有效移动范围

    public Listener listener;

    public VideoMusic(Context context) {
        super(context);
    }

    public VideoMusic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoMusic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initPaint(Context context) {
        // A Paint is created only once, so calling initPaint again reuses it and only resets its
        // settings.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        lineHeight = context.getResources().getDimension(R.dimen.effect_view_line_height);
        areaHeight = context.getResources().getDimension(R.dimen.effect_view_area_height);
        // Padding and text size are converted from dp, so they scale with screen density; the line
        // and block heights come from dimension resources.
        padding = FileUtil.dpToPx(context, 5.0F);
        textSize = FileUtil.dpToPx(context, 10.0F);
        cornerRadius = context.getResources().getDimension(R.dimen.effect_view_area_radius);
        paint.setStrokeWidth(lineHeight);
        icon = context.getResources().getDrawable(R.mipmap.icon_music_f);
        loadDragHint();
    }

    /**
     * This returns null rather than an empty list when there are no items. It marks each sound as
     * positioned and gives it its track index. Items with no sound are skipped.
     */
    public List<MusicSelection> getMusics() {
        if (items.size() > 0) {
            List<MusicSelection> selections = new ArrayList<>();
            for (SoundTimeRange item : items) {
                MusicSelection m = item.sound;
                if (m != null) {
                    // These flags are set on each item's own sound object, so calling this changes
                    // the items' sounds in place.
                    m.positioned = true;
                    m.trackPosition = getTrackOf(item);
                    selections.add(m);
                }
            }
            return selections;
        }
        return null;
    }

    @Override
    public boolean isScrollable() {
        // Returns true only while the layout is closed; while it is open, touches go to the clips
        // for long-press dragging.
        return !open;
    }

    @Override
    public void onItemTouchUp(SoundTimeRange item, MotionEvent event) {
        // onMusicItemClick fires only for a plain tap. When a drag was active, the drop is handled
        // below instead.
        if (listener != null && item != null && activeItem == null) {
            listener.onMusicItemClick(item);
        }

        if (activeItem != null) {
            // An invalid drop restores x, y and both time fields, including the sound's start
            // time, so the clip and its sound stay in step.
            if (!isValidPosition) {
                // 位置错误，还原上一条位置
                activeItem.speed = originalX;
                activeItem.volume = originalY;
                activeItem.startTime = originalStart;
                activeItem.sound.startTime = originalStart;
                activeItem.setEndTime(originalEnd);
                isValidPosition = true;
            } else {
                // 正常
                int currentTrackIndex = getTrackIndex(originalY);
                int nextTrackIndex = getTrackIndex(activeItem.volume);
                if (currentTrackIndex != nextTrackIndex) {
                    // 跨轨道了
                    boolean suc = false;
                    // The item is added to the new list only if it was found in the old one, so it
                    // is never in two tracks at once; indices outside 0 to 2 leave the lists as
                    // they are.
                    if (currentTrackIndex == 0) {
                        suc = firstTrack.remove(activeItem);
                    } else if (currentTrackIndex == 1) {
                        suc = secondTrack.remove(activeItem);
                    } else if (currentTrackIndex == 2) {
                        suc = thirdTrack.remove(activeItem);
                    }

                    if (suc) {
                        if (nextTrackIndex == 0) {
                            firstTrack.add(activeItem);
                        } else if (nextTrackIndex == 1) {
                            secondTrack.add(activeItem);
                        } else if (nextTrackIndex == 2) {
                            thirdTrack.add(activeItem);
                        }
                    }
                }
            }
            if (listener != null) {
                // After every drag ends, valid or not, the player is asked to seek so playback
                // matches the final timing.
                listener.seekToCurrent();
            }
        }
        // Clearing activeItem ends the drag, so the next draw shows the clip at full alpha.
        activeItem = null;
        invalidate();
    }

    @Override
    public void onLongPress() {
        // Dragging is only possible while the layout is open; when it is closed, a long press just
        // redraws.
        if (!isOpen()) return;
        activeItem = pendingItem;
        if (activeItem != null) {
            originalX = activeItem.speed;
            originalY = activeItem.volume;
            originalStart = activeItem.startTime;
            originalEnd = activeItem.endTime;
            if (listener != null) {
                listener.pausePlayer();
            }
            showDragHint = false;
            // Writing the flag hides the hint for good, since loadDragHint shows it only while
            // this pref is empty.
            FileUtil.putPrefString(getContext(), "vlog", "drag_hint", "drag_hint");
        }
        invalidate();
    }

    @Override
    public void onDragMove(MotionEvent event) {
        if (event == null || activeItem == null) {
            return;
        }

        float current = event.getY();

        // The finger y is held between 0 and getMaxDragY, then snapped to the top of that track,
        // so clips never sit between tracks.
        if (current < 0) {
            current = 0;
        }

        if (current > getMaxDragY(getContext())) {
            current = getMaxDragY(getContext());
        }

        int track = getTrackIndex(current);
        float nextY = getTrackY(track);
        // A negative track y aborts this move before x or the times change, so the clip stays at
        // its last valid place.
        if (nextY < 0) return;
        activeItem.volume = nextY;


        // move x
        float moveX = event.getX() - touchDownX;

        //移动后加一个判定，重叠部分不能放
        activeItem.speed = originalX + moveX;

        // 处理边界情况
        long duration = activeItem.endTime - activeItem.startTime;

        // The start moves by the time of the whole finger offset and the duration is kept: start
        // 2000 and end 5000 shifted by 500 become 2500 and 5500.
        activeItem.startTime = originalStart + UnitConverter.toTime(moveX);
        activeItem.sound.startTime = activeItem.startTime;

        activeItem.setEndTime(activeItem.startTime + duration);
        List<SoundTimeRange> plist;
        // Any track index other than 0 or 1 checks against the third track.
        if (track == 0) {
            plist = firstTrack;
        } else if (track == 1) {
            plist = secondTrack;
        } else {
            plist = thirdTrack;
        }

        // A position is valid only if its start is not negative and it overlaps no other clip on
        // the target track.
        isValidPosition = activeItem.startTime >= 0;
        // 查看是否越界
        for (int i = 0; i < plist.size(); ++i) {
            // 同一个元素忽略越界检测
            SoundTimeRange other = plist.get(i);
            if (other == activeItem) continue;

            // The bounds are inclusive, so clips that only touch also count as overlapping: one
            // ending at 5000 and another starting at 5000 make the drop invalid.
            boolean overlap = (activeItem.startTime >= other.startTime && activeItem.startTime <= other.endTime) ||
                    (other.startTime >= activeItem.startTime && other.startTime <= activeItem.endTime) ||
                    (activeItem.endTime >= other.startTime && activeItem.endTime <= other.endTime) ||
                    (other.endTime >= activeItem.startTime && other.endTime <= activeItem.endTime);
            if (overlap) {
                isValidPosition = false;
                break;
            }
        }
        invalidate();

        if (listener != null) {
            // The player is paused on every move so playback does not run while the timing is
            // changing.
            listener.pausePlayer();
        }
    }


    @Override
    public void drawItem(Canvas canvas, SoundTimeRange item) {
        if (item == null || canvas == null) {
            return;
        }
        // Setting the yellow color also resets alpha to 255; the dragged clip is then drawn at
        // half alpha, and an invalid position turns it grey with its own 0x88 alpha.
        paint.setColor(0xFFFED03A);
        if (item == activeItem) {
            paint.setAlpha(128);
            if (!isValidPosition) {
                paint.setColor(0x88888888);
            }
        } else {
            paint.setAlpha(255);
        }

        // Each unitWidth of screen stands for 3000 time units: a clip 6000 long is 2 unitWidth
        // wide. Clips of zero or negative length are not drawn.
        float width = (item.endTime - item.startTime) / 3000f * UnitConverter.unitWidth;
        if (width <= 0) return;

        if (!isOpen()) { // 绘制方式不一样
            // When the layout is closed, the clip is a line along the middle of a lineHeight-tall
            // band starting at its top y.
            canvas.drawLine(item.speed, item.volume + lineHeight / 2, item.speed + width, item.volume + lineHeight / 2, paint);
        } else {
            RectF area = new RectF(item.speed, item.volume, item.speed + width, item.volume + areaHeight);
            canvas.drawRoundRect(area, cornerRadius, cornerRadius, paint);

            // The icon is a square inset by padding within the block height: with height 40,
            // padding 5 and the block at (100, 0), it spans 105 to 135 across and 5 to 35 down.
            Rect iconRect = new Rect((int) (area.left + padding), (int) (area.top + padding), (int) (area.height() + (padding + area.left) - 2 * padding), (int) (area.height() + (padding + area.top) - 2 * padding));
            icon.setBounds(iconRect);
            icon.draw(canvas);

            if (item.sound != null) {
                String name = item.sound.name;
                if (!TextUtils.isEmpty(name)) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(textSize);
                    // The name's baseline is the icon's bottom edge, so the text lines up with the
                    // bottom of the icon.
                    canvas.drawText(name, iconRect.right + padding, iconRect.bottom, paint);
                    if (showDragHint) {
                        paint.setColor(Color.DKGRAY);
                        // 显示拖动提示
                        String hint = "(Long Press To Drag)";
                        TextPaint textPaint = new TextPaint();
                        textPaint.setTextSize(textSize);
                        // The name is measured with a separate TextPaint of the same size to place
                        // the hint just after it, with one padding of space between.
                        float nameWidth = Layout.getDesiredWidth(name, 0, name.length(), textPaint);
                        canvas.drawText(hint, iconRect.right + 2 * padding + nameWidth, iconRect.bottom, paint);
                    }
                }
            }
        }
    }


    @Override
    public void onItemTouchDown(SoundTimeRange item, MotionEvent event) {
        // The touched item waits here until onLongPress promotes it; a touch that never gets a
        // long press changes nothing.
        pendingItem = item;
        touchDownX = event.getX();
    }

    public void loadDragHint() {
        try {
            Context cxt = this.getContext();
            // The hint shows until the drag_hint pref has any value; any exception is printed and
            // leaves the hint flag as it was.
            showDragHint = TextUtils.isEmpty(FileUtil.getPrefString(cxt, "vlog", "drag_hint"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** What the music row tells the editor: an item tapped, a drag ended, an item moving. */
    public interface Listener {
        void onMusicItemClick(SoundTimeRange item);

        /**
         * seekToCurrent is called after each drag ends; pausePlayer is called on the long press
         * that starts a drag and on each move.
         */
        void seekToCurrent();

        void pausePlayer();
    }
}
