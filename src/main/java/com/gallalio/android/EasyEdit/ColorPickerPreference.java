/*
 * Lets the user pick a color in settings and stores it as an int under the preference key. Both
 * the row view and the dialog read the saved color, falling back to the XML attribute or black.
 * While the dialog is open, picker changes arrive through a(int) and update only the new-color
 * panel. Only a positive close saves that panel's color, recolors the row and notifies the change
 * listener. onDialogClosed relies on the views stored by onCreateView and onPrepareDialogBuilder.
 */
package com.gallalio.android.EasyEdit;

import afzkl.development.mColorPicker.views.ColorPanelView;
import afzkl.development.mColorPicker.views.ColorPickerView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerPreference extends DialogPreference implements afzkl.development.mColorPicker.views.a_2 {

	/**
	 * Starts as the attribute color (or black), then is replaced by the stored value each time the
	 * row or the dialog is built.
	 */
	private int color;
	private TextView summaryView;
	private final int defaultColor = Color.BLACK;
	private ColorPanelView colorPanel;
	private ColorPanelView newColorPanel;

	public ColorPickerPreference(Context context) {
		this(context, null);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read parameters from attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.colorpicker);
		color = typedArray.getColor(0, defaultColor);
		// recycle() hands the TypedArray back for reuse, so it must not be read after this point.
		typedArray.recycle();

	}

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Read parameters from attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.colorpicker);
		color = typedArray.getColor(0, defaultColor);
		typedArray.recycle();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		View view = inflater.inflate(R.layout.colorpicker, null);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		titleView.setText(getTitle());

		summaryView = (TextView) view.findViewById(android.R.id.summary);
		summaryView.setText(getSummary());

		colorPanel = (ColorPanelView) view.findViewById(R.id.imageViewColor);

		// A stored value takes priority; the attribute color only applies before anything has been
		// saved under this key.
		color = getPreferenceManager().getSharedPreferences().getInt(getKey(),
				color);

		summaryView.setTextColor(color);
		colorPanel.setColor(color);
		return view;

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// The color is taken from the new-color panel, which a(int) keeps in step with the
			// picker.
			int newColor = newColorPanel.getColor();
			summaryView.setTextColor(newColor);
			colorPanel.setColor(newColor);

			SharedPreferences.Editor editor = getEditor();
			editor.putInt(getKey(), newColor);
			editor.commit();

			// The change listener is called only after the value is committed, and its boolean
			// result is not used, so the saved value stands whatever it returns.
			callChangeListener(newColor);
		}

	}

	/**
	 * On create dialog
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_color_picker, null);
		builder.setView(view);

		ColorPickerView colorPickerView = (ColorPickerView) view
				.findViewById(R.id.color_picker_view);
		ColorPanelView oldColorPanel = (ColorPanelView) view
				.findViewById(R.id.old_color_panel);
		newColorPanel = (ColorPanelView) view
				.findViewById(R.id.new_color_panel);

		((LinearLayout) oldColorPanel.getParent()).setPadding(Math
				.round(colorPickerView.getDrawingOffset()), 0, Math
				.round(colorPickerView.getDrawingOffset()), 0);

		colorPickerView.setOnColorChangedListener(this);
		// With the alpha slider shown, the chosen color can include transparency in its top byte.
		colorPickerView.setAlphaSliderVisible(true);

		color = getPreferenceManager().getSharedPreferences().getInt(getKey(),
				color);
		// Both panels start at the saved color, so pressing OK without any change saves the same
		// value again.
		oldColorPanel.setColor(color);
		newColorPanel.setColor(color);

		colorPickerView.a(color, true);
	}

	/**
	 * onColorChange
	 */
	@Override
	public void a(int color) {
		// Only the preview panel changes here; nothing is saved until the dialog closes
		// positively.
		this.newColorPanel.setColor(color);
	}
}
