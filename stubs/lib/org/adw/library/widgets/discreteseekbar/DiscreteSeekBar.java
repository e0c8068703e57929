/*
 * A small stand-in for the outside library DiscreteSeekBar (org.adw.library.widgets.discreteseekbar),
 * compiled with the app, only the members the app calls.
 * DiscreteSeekBar: a horizontal bar with a thumb holding a whole-number progress between min and
 * max (android:min / android:max in the layout, 0 and 100 by default); dragging reports the
 * changes and the start and end of the touch to its listener, and the value is drawn over the thumb.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStartTrackingTouch(DiscreteSeekBar seekBar);

		void onStopTrackingTouch(DiscreteSeekBar seekBar);
	}

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int min, max;
	private int progress;
	private OnProgressChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		min = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		progress = min;
		radius = 8 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(radius * 1.5f);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int value) {
		setProgress(value, false);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	private void setProgress(int value, boolean fromUser) {
		value = Math.max(min, Math.min(max, value));
		if (value != progress) {
			progress = value;
			invalidate();
			if (listener != null) {
				listener.onProgressChanged(this, value, fromUser);
			}
		}
	}

	private float thumbX() {
		return radius + (getWidth() - 2 * radius) * (progress - min) / (float) (max - min);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 5), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() * 2 / 3f;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
		paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		canvas.drawLine(radius, cy, thumbX(), cy, paint);
		canvas.drawCircle(thumbX(), cy, radius, paint);
		canvas.drawText(String.valueOf(progress), thumbX(), cy - radius * 1.5f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int value = min + Math.round((event.getX() - radius) * (max - min) / (getWidth() - 2 * radius));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				setProgress(value, true);
				break;
			case MotionEvent.ACTION_MOVE:
				setProgress(value, true);
				break;
			case MotionEvent.ACTION_UP:
				setProgress(value, true);
				// 抬起时结束拖动
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}
}
