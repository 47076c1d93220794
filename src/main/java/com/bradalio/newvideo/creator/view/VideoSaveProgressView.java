/*
 * Draws a round progress ring: a full grey track circle with a colored arc that covers progress
 * percent of 360 degrees on top. Style attributes set the stroke width, both colors and one of
 * four start positions. The view is measured as a square, using the smaller of the given width and
 * height.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bradalio.newvideo.creator.R;

/**
 * setCurrent is the only method that both stores progress and redraws; writing the public field
 * directly does not redraw.
 */
public class VideoSaveProgressView extends View {

    /**
     * 当前进度
     */
    public int progress;
    /**
     * 已经完成弧的颜色
     */
    public int progressColor = Color.RED;
    /**
     * 未完成弧的颜色
     */
    public int backgroundColor = Color.GRAY;
    /**
     * 圆环笔触宽度
     */
    public float strokeWidth;
    /**
     * 画笔
     */
    public Paint progressPaint, trackPaint;
    /**
     * 开始角度
     */
    public float startAngle;
    /**
     * 开始角度模式 9点 12点 3点 6点
     */
    public int startMode;

    public VideoSaveProgressView(Context context) {
        this(context, null, 0);
    }

    public VideoSaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes not set in XML fall back to start mode 1, a 4 dp stroke and the red and grey
        // defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoSaveProgressView);
        //角度模式 9点 12点 3点 6点
        startMode = typedArray.getInt(R.styleable.VideoSaveProgressView_vspStartMode, 1);
        //圆环宽度
        strokeWidth = typedArray.getDimension(R.styleable.VideoSaveProgressView_vspStrokeWidth, (int) (4
                * context.getResources().getDisplayMetrics().density + 0.5f));
        //已完成颜色
        progressColor = typedArray.getColor(R.styleable.VideoSaveProgressView_vspProgressColor, progressColor);
        //背景色
        backgroundColor = typedArray.getColor(R.styleable.VideoSaveProgressView_vspBackColor, backgroundColor);
        typedArray.recycle();

        // 初始化背景画笔
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(backgroundColor);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // 初始化圆环画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        //9点钟方向开始
        if (1 == startMode) {
            startAngle = -180;
            //12点钟方向开始
        } else if (2 == startMode) {
            startAngle = -90;
            //3点钟方向开始
        } else if (3 == startMode) {
            startAngle = 0;
            //6点钟方向开始
        } else if (4 == startMode) {
            startAngle = 90;
        }
    }


    public int getCurrent() {
        return progress;
    }

    public void setCurrent(int current) {
        this.progress = current;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //留出半个笔触宽度，使圆环完整显示在视图内
        RectF oval = new RectF(strokeWidth / 2, strokeWidth / 2,
                getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The division is done on integers before the value becomes a float, so 33 percent gives
        // 11880 / 100 = 118 degrees; values are not clamped, and a sweep of 360 or more draws a
        // full circle.
        float sweepAngle = progress * 360 / 100;
        canvas.drawArc(oval, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored and only the size is used, so wrap_content takes the largest
        // size the parent allows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 取宽高的最小值
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }


    public void setOnAnimProgressListener(OnAnimProgressListener listener) {

    }

    public interface OnAnimProgressListener {

    }
}
