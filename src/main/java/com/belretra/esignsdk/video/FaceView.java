/*
 * A translucent SurfaceView overlay that draws on its own thread. surfaceCreated sets the volatile
 * running flag and starts a thread in run(); surfaceDestroyed clears the flag, ending the loop.
 * Each frame is cleared, then drawMask paints white outside a circle, and drawFace draws a
 * background bitmap and a progress arc. While animating is true, progress grows by speed degrees
 * per frame up to totalSweep; reset is then called and the finish listener notified. onMeasure
 * computes the center, radius and arc bounds that the drawing thread reads, and nothing in this
 * class sets animating to true.
 */
package com.belretra.esignsdk.video;

import lib.common.util.tools.UnitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import b.a.a.FaceSdkConfig;

import com.belretra.esignsdk.R;

import java.util.Objects;

public class FaceView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
    public Paint fillPaint; // 圆点
    public Paint strokePaint; // 圆弧
    public Paint bitmapPaint; // 背景图

    public int radius; // 半径
    public SurfaceHolder holder;
    /**
     * Written by the surface callbacks and read by the drawing loop on another thread, hence
     * volatile.
     */
    public volatile boolean running = false;

    /**
     * It grows by 90 px per frame until it reaches radius, so the hole in the white mask opens
     * over the first frames.
     */
    public float clipRadius = 0;// 裁剪半径
    public int viewWidth = 400; // 宽度
    public int viewHeight = 200; // 高度
    public Point center = new Point(); // 圆心坐标
    public RectF arcBounds = new RectF(); // 外切矩形

    public float strokeWidth; // 笔的宽度
    public OnAnimatorFinishListener finishListener;// 动画结束的监听器

    /**
     * 270 degrees: rotating the canvas by this moves the arc's 0 degrees from 3 o'clock to 12
     * o'clock, so progress sweeps clockwise from the top.
     */
    public int startSweep = -90 + 360; // 起始角度
    public int totalSweep = 360; // 扫过的角度
    public boolean animating = false; // 是否正在进行动画
    /**
     * Degrees added per frame; with totalSweep 360 the arc is full after 120 frames, and on the
     * 121st frame it would pass 363, so it is clamped and finished.
     */
    public int speed = 3; // 扫描的速度

    public float progress = 0; // 当前进度
    public int margin;

    public Bitmap background = null;

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaceView);
        typedArray.recycle();

        init(context);
    }

    public final void init(Context context) {
        holder = getHolder();
        // A translucent format plus Z order on top lets the areas cleared each frame show whatever
        // lies beneath this view.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);

        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        setFocusable(true);
        setKeepScreenOn(true);

        // The 0.9 scale shrinks the drawn result around the pivot without changing the measured
        // size used for the geometry.
        setScaleX(0.9f);
        setScaleY(0.9f);

        // onMeasure subtracts this from half the width to get the circle radius.
        margin = UnitUtils.dp2px(context, 80.0f);

        strokeWidth = UnitUtils.dp2px(context, 12.0f);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        fillPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        strokePaint = new Paint();
        strokePaint.setColor(ContextCompat.getColor(context, R.color.color_E63740));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The arc is stroked at half of strokeWidth, while arcBounds is padded by the full
        // half-width around the radius.
        strokePaint.setStrokeWidth(strokeWidth / 2);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        if (FaceSdkConfig.getInstance().faceRingColor != 0) { // 人脸识别圆环颜色
            strokePaint.setColor(FaceSdkConfig.getInstance().faceRingColor);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The drawing thread lives as long as the surface: it loops while running.
        this.running = true;
        // Each surface creation starts a fresh drawing thread; the previous one exits once
        // surfaceDestroyed clears running.
        new Thread(this).start();

        Log.e("FaceView", "surfaceCreated()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.e("FaceView", "surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.running = false;

        Log.e("FaceView", "surfaceDestroyed()");
    }

    public final void drawFace(Canvas canvas) {

        // The bitmap is decoded lazily on the drawing thread and then reused for every later
        // frame.
        if (this.background == null){
            this.background = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_face_bg);
        }

        Rect src = new Rect(0, 0, this.background.getWidth(), this.background.getHeight());
        int offset = 20;
        // A square centered horizontally on the view width and vertically on center.y, extended 20
        // px beyond the radius; with radius 300 and width 1080 it spans x 220..860.
        Rect dst = new Rect(getWidth() / 2 - this.radius - offset, this.center.y - this.radius - offset, getWidth() / 2 + this.radius + offset, this.center.y + this.radius + offset);
        canvas.drawBitmap(this.background, src, dst, bitmapPaint);

        // 画一个弧线
        canvas.rotate(startSweep, center.x, center.y);
        // The arc is drawn from the rotated 0 degrees; the rotation is undone by canvas.restore in
        // run.
        canvas.drawArc(arcBounds, 0, progress, false, strokePaint);

        // 开始动画
        if (animating) {

            if (progress == 0) { // 最开始一次触发
                Objects.requireNonNull(this.finishListener);
            }

            // 为动画设置速度
            progress += speed;

            // Clamping to totalSweep and then calling reset sets progress back to 0, so the full
            // arc is not drawn on the frames after the finish callback.
            if (progress > totalSweep) {
                progress = totalSweep;
                // 到达指定的位置后动画结束
                animating = false;
                // 结束后恢复状态，并且让触发结束回调
                reset();
                if (this.finishListener != null) {
                    this.finishListener.onAnimatorFinish();
                }
            }
        }
    }

    /**
     * 重置所有参数，直接调用会关闭动画
     *
     */
    public void reset() {
        // 重置动画
        this.progress = 0;
        // Clearing animating stops progress from advancing, and progress 0 draws an empty arc on
        // the next frame.
        this.animating = false;
    }

    /**
     * 执行线程循环
     */
    @Override
    public void run() {
        Canvas canvas;
        while (running) {
            canvas = null;
            try {
                // 获得画布对象，开始对画布画画
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // 清空画布,避免画面重叠
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.save();
                    drawMask(canvas);
                    drawFace(canvas);
                    canvas.restore();
                }
            } catch (Exception e) {
                // An exception during one frame is printed and the loop goes on to the next frame.
                e.printStackTrace();
            } finally {
                // A canvas is unlocked and posted only if it was locked, keeping each lock paired
                // with exactly one post.
                if (canvas != null) {
                    // 完成真实的绘制，并释放canvas对象
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * A DIFFERENCE clip removes the circle, so drawColor paints white over the whole view except
     * the hole at center with radius clipRadius.
     */
    public final void drawMask(Canvas canvas) {
        clipRadius += 90;
        if (clipRadius > radius) {
            clipRadius = radius;
        }
        Path clipPath = new Path();
        clipPath.addCircle(center.x, center.y, clipRadius, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        canvas.drawColor(getResources().getColor(R.color.viewBgWhite));
    }

    /**
     * 测量控件尺寸，并确定圆心、半径和外切矩形
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only EXACTLY specs change the size; other modes keep the 400x200 defaults or the values
        // from the last pass.
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        // The center is at (w/2, h/3) and the radius is w/2 - margin; for 1080x1920 with margin
        // 240 and strokeWidth 36 that gives center (540,640), radius 300 and arc bounds 222..858
        // by 322..958.
        setMeasuredDimension(viewWidth, viewHeight);

        // 确定圆心位置
        center.set(viewWidth / 2, viewHeight / 3);
        // 半径取空间宽度半径
        radius = viewWidth / 2 - margin;
        // 外切矩形
        arcBounds.set(viewWidth / 2 - radius - strokeWidth / 2, viewHeight / 3
                - radius - strokeWidth / 2, viewWidth / 2 + radius
                + strokeWidth / 2, viewHeight / 3 + radius + strokeWidth / 2);
    }

    /**
     * 添加动画结束的监听器
     *
     * @param listener
     *            动画结束的回调
     */
    public void setOnAnimatorFinishListener(
            OnAnimatorFinishListener listener) {
        // Called from the drawing thread when the sweep passes totalSweep.
        this.finishListener = listener;
    }

    /**
     * 动画结束回调
     */
    public interface OnAnimatorFinishListener {
        void onAnimatorFinish();
    }

}
