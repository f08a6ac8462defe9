/*
 * Paints a checkerboard behind colour previews so translucency shows. draw walks the bounds in
 * squareSize steps and picks the paint by the parity of row plus column. setAlpha and
 * setColorFilter change both paints alike.
 */
package com.gallalio.android.EasyEdit.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a checkerboard of light and grey squares of the given size, so that a
 * translucent colour drawn over it shows.
 */
public class AlphaPatternDrawable extends Drawable {
    private final int squareSize;
    private final Paint lightPaint = new Paint();
    private final Paint darkPaint = new Paint();

    public AlphaPatternDrawable(int squareSize) {
        // Clamped to at least 1 so both loop steps in draw advance; a size of 0 or less would
        // never leave the loop.
        this.squareSize = Math.max(1, squareSize);
        lightPaint.setColor(0xffffffff);
        darkPaint.setColor(0xffcbcbcb);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        final Rect r = new Rect();
        for (int row = 0, y = b.top; y < b.bottom; row++, y += squareSize) {
            for (int col = 0, x = b.left; x < b.right; col++, x += squareSize) {
                // The last row and column are cut to the bounds: with a width of 25 and a size of
                // 10, the third column spans 20 to 25.
                r.set(x, y, Math.min(x + squareSize, b.right), Math.min(y + squareSize, b.bottom));
                canvas.drawRect(r, (row + col) % 2 == 0 ? lightPaint : darkPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        lightPaint.setAlpha(alpha);
        darkPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        lightPaint.setColorFilter(colorFilter);
        darkPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
