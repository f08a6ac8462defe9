/*
 * Multi-line editor that rules a line under every text line and configures itself from the default
 * shared preferences: applyPreferences rebuilds input type, auto-linking, colours, size and
 * typeface from stored values, and onDraw paints the rules with the preallocated Rect and Paint
 * before the text.
 */
package com.gallalio.android.EasyEdit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {
	
    private final Context context;
	private final Rect bounds;
	private final Paint linePaint;
    
	@Override
	public void setSelection(int start, int stop) {
	 	// Selections past the current text length are dropped instead of throwing.
	 	try {
	 		super.setSelection( start, stop );
		} catch(IndexOutOfBoundsException e) {}
 	}
	
    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
       
        bounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Style.STROKE);
    }

    private void setLineColor(final int color){
    	linePaint.setColor(color);
    	invalidate();
    }
    
    public final void applyPreferences(){
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    	
        // Starting from plain multi-line text on each call clears flags left by earlier calls; the
        // caps and suggestion flags are then set or removed on top.
        setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	final boolean prefSentenceCase = prefs.getBoolean("SentenceCase", false);
    	final int plainType = getInputType();
    	if(prefSentenceCase) setInputType(plainType|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    	else setInputType(plainType & ~InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    	
    	final boolean prefAutoLink = prefs.getBoolean("AutoLink", false);
    	{
			final Editable editable = getText();
			if(editable != null)
			{
				final String text = editable.toString(); 
				// Re-setting the text applies the new autolink mask to content already in the
				// field.
				setAutoLinkMask(prefAutoLink ? Linkify.ALL : 0);	
				setText(text);
			}
    	}
    	
    	final boolean prefSpell = prefs.getBoolean("SpellCheck", true);
    	final int casedType = getInputType();
    	if(prefSpell) setInputType(casedType & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    	else setInputType(casedType|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    	
    	final boolean prefShowLine = prefs.getBoolean("ShowLine", true);
    	// Colour 0 is fully transparent, so turning ShowLine off hides the rules without changing
    	// onDraw.
    	if(prefShowLine)
    		setLineColor(prefs.getInt("LineColor", 0x700000FF));
    	else setLineColor(0x0);
    	
    	setTextColor(prefs.getInt("FontColor", 0xFF000000));
    	// The stored size is an offset: the default 10 gives 20 scaled pixels.
    	setTextSize(prefs.getInt("FontSize", 10) + 10);

        // Names missing from Preferences.fontMap fall through to loading the file stored at
        // "FontPath".
        Typeface typeface = Preferences.fontMap.get( prefs.getString("Font", "Sans Serif") );
        
        if(typeface == null){
			try {
				final String fontPath = prefs.getString("FontPath", null);
				if(fontPath != null && fontPath.length() > 0)
					typeface = Typeface.createFromFile(fontPath);
			} catch(final Exception ec){}
			// With no usable typeface the setting is reset to "Sans Serif", matching the font
			// actually applied.
			if(typeface == null){
				typeface = Preferences.fontMap.get("Sans Serif");
				
				final SharedPreferences.Editor editor = prefs.edit();
		    	editor.putString("Font", "Sans Serif");
		    	editor.commit();
			}
        }
		setTypeface(typeface);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	final int lineCount = getLineCount();
    	
    	final Rect bounds = this.bounds;
    	final Paint linePaint = this.linePaint;
    	for (int i = 0; i < lineCount; i++) {
    		// getLineBounds fills bounds and returns the baseline; the rule sits 2 pixels below
    		// it, and drawing before super.onDraw keeps the text on top.
    		final int baseline = getLineBounds(i, bounds);

    		canvas.drawLine(bounds.left, baseline + 2, bounds.right, baseline + 2, linePaint);
    	}
    	super.onDraw(canvas);
    }
}
