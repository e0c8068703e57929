/*
 * Draws a horizontal bar with its percent label at the reached end: orange up to the progress
 * point, then the label, then light gray to the right edge; setProgress clamps the value to 0–100
 * and asks for a redraw.
 */
package com.calvemex.kuoer.smarthome.widget.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的水平进度条
 */
public class NumberProgressBar extends View {

	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		float barWidth = getWidth() - textWidth - 8;
		float reached = barWidth * progress / 100f;
		float y = getHeight() / 2f;
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		canvas.drawLine(0, y, reached, y, paint);
		// Centres the label vertically on y: ascent is negative, so subtracting half of descent
		// plus ascent moves the baseline down by half the glyph height.
		canvas.drawText(text, reached + 4, y - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(reached + textWidth + 8, y, getWidth(), y, paint);
	}
}
