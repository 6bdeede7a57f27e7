/*
 * Lets ImageView draw into an offscreen bitmap the size of the view, applying its scaleType and
 * padding as usual. That bitmap is then painted through a BitmapShader onto a circle centered in
 * the padded area, with a radius of half the shorter padded side. The bitmap is reused between
 * draws and recreated only when the view's size changes.
 */
package com.zenrira.dddh.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: 按 scaleType 画出的图像裁成居中的圆.
 */
public class RoundImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap buffer;
    private Canvas bufferCanvas;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With no drawable or no size, the content is skipped.
        if (getDrawable() == null || w <= 0 || h <= 0) {
            return;
        }
        // 先把图画到离屏位图, 再以圆形着色画出
        if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
        // Clearing the buffer keeps the previous image from showing through transparent pixels.
        buffer.eraseColor(Color.TRANSPARENT);
        super.onDraw(bufferCanvas);
        // The bitmap has the view's size, so the shader maps each pixel to the same spot, and the
        // circle shows exactly what ImageView drew there.
        paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // Example: a 100×80 view without padding gets a radius of 40.
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
