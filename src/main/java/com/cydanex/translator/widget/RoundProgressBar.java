/*
 * Draws a gray ring, a blue arc from 12 o'clock covering progress/max of the circle, and the raw
 * progress after "¥" in the center. setProgress may run on any thread: it stores into a volatile
 * field and posts a redraw, and onDraw reads that field once per frame.
 */
package com.cydanex.translator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：圆环按 progress/max 填充，中间显示金额（progress 本身，可大于 max）
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private volatile int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getProgress() {
        return progress;
    }

    /** 可在任意线程调用 */
    public void setProgress(int progress) {
        // Negative values clamp to 0. Values above max are kept for the text, while the arc stops
        // at a full circle.
        this.progress = progress < 0 ? 0 : progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float ringWidth = 6 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is subtracted so the ring's outer edge meets the shorter side; a 100×80
        // px view at density 2 gives a 12 px stroke and a radius of 34.
        float radius = Math.min(cx, cy) - ringWidth / 2;
        if (radius <= 0) {
            return;
        }
        int value = progress;
        // 底环
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        // 进度弧
        paint.setColor(Color.rgb(0x2b, 0x9b, 0xf0));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Progress 30 of max 100 sweeps 108°; progress 250 sweeps 360°.
        canvas.drawArc(oval, -90, 360f * Math.min(value, max) / max, false, paint);
        // 金额
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText("¥" + value, cx, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
