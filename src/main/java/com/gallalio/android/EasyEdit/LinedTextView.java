package com.gallalio.android.EasyEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class LinedTextView extends TextView {
	
    private final Context context;
	private final Rect bounds;
	private final Paint linePaint;

    public LinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
       
        bounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	final int lineCount = getLineCount();
    	
    	// Locals alias the preallocated fields, so drawing allocates nothing per frame.
    	final Rect bounds = this.bounds;
    	final Paint linePaint = this.linePaint;
    	for (int i = 0; i < lineCount; i++) {
    		final int baseline = getLineBounds(i, bounds);

    		canvas.drawLine(bounds.left, baseline + 1, bounds.right, baseline + 1, linePaint);
    	}
    	super.onDraw(canvas);
    }
}
