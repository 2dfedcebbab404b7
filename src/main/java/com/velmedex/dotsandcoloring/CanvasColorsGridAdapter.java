/*
 * Builds the drawing screen's palette cells from DotsDrawingPanel.paintColors. Each colour gets a
 * plain swatch, followed by two grey text cells. getCount and getView both key off that array's
 * length, so adding a colour moves Clear and Paper one cell later.
 */
package com.velmedex.dotsandcoloring;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The drawing screen's palette: the panel's seven colours, then Clear (cell 7) and Paper
 * (cell 8, the background colour picker).
 */
public class CanvasColorsGridAdapter extends BaseAdapter {
	private final Context mContext;

	public CanvasColorsGridAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return DotsDrawingPanel.paintColors.length + 2;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the cell the grid hands back when it has one. Every property is set again below,
		// so a reused cell never keeps the colour or label of the position it showed before.
		TextView cell = convertView == null ? new TextView(mContext) : (TextView) convertView;
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (36 * mContext.getResources().getDisplayMetrics().density)));
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(11);
		cell.setTextColor(Color.BLACK);
		// Positions below the colour count are swatches. Of the two above it, the first is Clear
		// and the second is Paper; for example, with seven colours, 7 is Clear and 8 is Paper.
		if (position < DotsDrawingPanel.paintColors.length) {
			cell.setBackgroundColor(Color.parseColor(DotsDrawingPanel.paintColors[position]));
			cell.setText("");
		} else {
			cell.setBackgroundColor(Color.LTGRAY);
			cell.setText(position == DotsDrawingPanel.paintColors.length ? "Clear" : "Paper");
		}
		return cell;
	}
}
