/*
 * A range bar with two knobs over [min, max], where max is 100 for type 0 and 50 for type 1.
 * Values map to x positions that keep both circles inside the width. A touch picks a knob, and the
 * move handling keeps low <= high at all times. The listener gets onProgressBefore on down,
 * onProgressChanged on down and each move, and onProgressAfter on up or cancel.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvemex.kuoer.smarthome.R;

/**
 * 双滑块区间选择条：拖动左右两个滑块选出 [低, 高] 区间
 * mType 0：湿度 0~100（默认）；1：温度 0~50
 */
public class SeekBarPressure extends View {

	public interface OnSeekBarChangeListener {
		void onProgressBefore();

		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

		void onProgressAfter();
	}

	/**
	 * min stays 0 and only setmType changes max.
	 */
	private double min = 0, max = 100;
	private double low = min, high = max;
	private int dragging; // 0 无，1 低滑块，2 高滑块
	private OnSeekBarChangeListener changeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 10 * getResources().getDisplayMetrics().density;
	}

	public void setmType(int type) {
		// Any type other than 1 gives 100; both knobs reset to the full range.
		max = type == 1 ? 50 : 100;
		low = min;
		high = max;
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		changeListener = listener;
	}

	private float toX(double value) {
		// e.g. width 220, radius 10, range 0 to 100: the value 50 maps to 10 + 200 * 0.5 = 110.
		return (float) (radius + (getWidth() - 2 * radius) * (value - min) / (max - min));
	}

	private double toValue(float x) {
		// The inverse of toX, clamped so a drag past either end holds min or max.
		double v = min + (x - radius) * (max - min) / (getWidth() - 2 * radius);
		return Math.max(min, Math.min(max, v));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height defaults to three radii, about 30dp, unless the parent sets it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(getResources().getColor(R.color.text_gray));
		canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
		paint.setColor(getResources().getColor(R.color.main_orange));
		canvas.drawLine(toX(low), cy, toX(high), cy, paint);
		canvas.drawCircle(toX(low), cy, radius, paint);
		canvas.drawCircle(toX(high), cy, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 取离手指近的滑块
				if (low == high) {
					// 两滑块重合时按触点方向及可移动方向选取
					dragging = (high < max && x >= toX(low)) || low <= min ? 2 : 1;
				} else {
					// The nearer knob wins, and a tie goes to the low knob.
					dragging = Math.abs(x - toX(low)) <= Math.abs(x - toX(high)) ? 1 : 2;
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				if (changeListener != null) {
					changeListener.onProgressBefore();
				}
				// 按下处即移动滑块，继续按移动处理
			case MotionEvent.ACTION_MOVE:
				// dragging 0 moves nothing but still redraws and reports the current values.
				if (dragging == 1) {
					// Clamping against the other knob keeps them from crossing; they can meet but
					// never swap.
					low = Math.min(toValue(x), high);
				} else if (dragging == 2) {
					high = Math.max(toValue(x), low);
				}
				invalidate();
				if (changeListener != null) {
					changeListener.onProgressChanged(this, low, high);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = 0;
				if (changeListener != null) {
					changeListener.onProgressAfter();
				}
				break;
		}
		return true;
	}
}
