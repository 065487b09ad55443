/*
 * A spinner view that draws a full ring in the configured theme color (black when unset) and
 * overpaints a 60-degree white arc starting at startAngle, which shows as a gap in the ring. Its
 * size and stroke width come from FaceSdkConfig. A ValueAnimator from 0 to 1 over 800 ms repeats
 * without end and carries an UpdateListener and an AnimListener. It starts when the window becomes
 * visible and stops otherwise; nothing in this class changes startAngle.
 */
package com.belretra.esignsdk.h5.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import b.a.a.FaceSdkConfig;
import app.base.sdk.ui.loading.AnimListener;
import app.base.sdk.ui.loading.UpdateListener;

/**
 *
 * 初始化加载进度条
 */
public class LoadingCircularRing extends View {

    public Paint paint;
    public int padding;
    public int size;
    public ValueAnimator animator;
    public float startAngle = 0;


    public LoadingCircularRing(Context context) {
        this(context, null);
    }

    public LoadingCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * STROKE style makes drawCircle render a ring rather than a disc.
     */
    public final void initPaint(){
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // A themeColor of 0 counts as unset, so black is used.
        if (FaceSdkConfig.getInstance().themeColor != 0) { // 主题色
            paint.setColor(FaceSdkConfig.getInstance().themeColor);
        } else {
            paint.setColor(Color.BLACK);
        }

        paint.setStrokeWidth(FaceSdkConfig.getInstance().loadingStrokeWidth);
    }

    public void startAnimation() {
        // Stopping any earlier animator first means repeated visibility changes never leave two
        // infinite animators running.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new UpdateListener(this));
        animator.addListener(new AnimListener(this));
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            this.clearAnimation();
            // Dropping the repeat count to 0 keeps the infinite animator from restarting before
            // cancel and end stop it.
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (FaceSdkConfig.getInstance().themeColor != 0) {
            paint.setColor(FaceSdkConfig.getInstance().themeColor);
        } else {
            paint.setColor(Color.BLACK);
        }

        //画环
        canvas.drawCircle(size / 2,size / 2,size / 2 - padding, paint);

        // White paint over a 60-degree segment of the ring creates the visible gap.
        paint.setColor(Color.WHITE);

        //画缺口
        canvas.drawArc(new RectF(padding,padding,size - padding,size - padding),
                startAngle, 60, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always a square whose side is loadingSize.
        setMeasuredDimension(FaceSdkConfig.getInstance().loadingSize, FaceSdkConfig.getInstance().loadingSize);

        size = getMeasuredWidth();
        // A 5 px inset keeps the stroke inside the bounds; for size 100 the ring is centered at
        // (50,50) with radius 45 and the arc box is 5..95.
        padding = 5;
    }

    /**
     * View是否可见的回调
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }
}
