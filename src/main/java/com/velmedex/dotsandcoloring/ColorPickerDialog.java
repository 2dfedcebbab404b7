package com.velmedex.dotsandcoloring;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

/**
 * Offers background colours as swatches, the initial colour first; a tap hands the colour to
 * the listener.
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/** Light colours, so that the dots, lines and fills stay readable on them. */
	private static final int[] COLORS = { 0xFFFFF59D, 0xFFFFCC80, 0xFFF48FB1, 0xFFCE93D8,
			0xFF90CAF9, 0xFF80DEEA, 0xFFA5D6A7 };

	public ColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor) {
		super(context);
		setTitle("Pick a background colour");
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(4);
		int size = (int) (56 * context.getResources().getDisplayMetrics().density);
		for (int i = -1; i < COLORS.length; i++) {
			final int color = i < 0 ? initialColor : COLORS[i];
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.colorChanged(color);
				}
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = size;
			params.height = size;
			params.setMargins(4, 4, 4, 4);
			grid.addView(swatch, params);
		}
		setContentView(grid);
	}
}
