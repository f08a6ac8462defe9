/*
 * Draws a color swatch: a gray border rectangle over the padded area, a checkered alpha pattern
 * inside it, then the current color over the pattern so that translucent colors let the checkers
 * show through. onSizeChanged builds both rectangles and the pattern from the view size and
 * padding, and onDraw paints what it built. setColor stores the color and invalidates the view to
 * trigger a redraw.
 */
package com.gallalio.android.EasyEdit.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
    /**
     * Static, so it is shared by every instance and overwritten by each constructor; it only
     * scales the checker size in onSizeChanged.
     */
    private static float density = 1f;

    private Paint borderPaint;
    private Paint colorPaint;

    private RectF rectF;
    private RectF innerRectF;
    private int borderColor = 0xff6E6E6E;

    private AlphaPatternDrawable alphaPattern;

    private int color = Color.BLACK;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        borderPaint = new Paint();
        colorPaint = new Paint();
        // For example, a density of 2.0 gives checker squares of (int)(5 * 2.0) = 10 pixels at the
        // pattern creation below.
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public final void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final RectF rect = innerRectF;

        borderPaint.setColor(borderColor);
        canvas.drawRect(rectF, borderPaint);

        if (alphaPattern != null)
            alphaPattern.draw(canvas);

        colorPaint.setColor(color);
        canvas.drawRect(rect, colorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as-is whatever the mode, so the panel fills whatever space the
        // parent offers.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        rectF = new RectF();
        rectF.left = getPaddingLeft();
        rectF.right = w - getPaddingRight();
        rectF.top = getPaddingTop();
        rectF.bottom = h - getPaddingBottom();
        final RectF r = rectF;
        // Insetting by one pixel per side leaves a one-pixel band of border color around the
        // swatch; with w = 100 and no padding, the border spans 0..100 and the color 1..99.
        final float left = r.left + 1;
        final float top = r.top + 1;
        final float bottom = r.bottom - 1;
        final float right = r.right - 1;
        innerRectF = new RectF(left, top, right, bottom);

        alphaPattern = new AlphaPatternDrawable((int)(5 * density));
        alphaPattern.setBounds(Math.round(innerRectF.left),
                Math.round(innerRectF.top),
                Math.round(innerRectF.right),
                Math.round(innerRectF.bottom));
    }
}
