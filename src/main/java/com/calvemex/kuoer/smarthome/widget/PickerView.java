/*
 * A wheel that draws the selected string in the middle with neighbours above and below, sized and
 * faded by their distance from the centre. Dragging moves an offset, and each half-row crossed
 * shifts the selection by one. On release it snaps back and reports the selection. setData and
 * setSelected change the selection without a callback.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvemex.kuoer.smarthome.R;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择一项，选中项居中放大，松手后回调 onSelect
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	/**
	 * An odd count keeps one row centred; the row height is the view height divided by this.
	 */
	private static final int SHOWN = 5; // 可见行数

	private ArrayList<String> data = new ArrayList<>();
	private int current;
	/**
	 * Kept within plus or minus half a row by onTouchEvent.
	 */
	private float offset; // 拖动中的偏移（像素）
	private float lastY;
	private onSelectListener selectListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		current = 0;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	/** 直接选中某项，不回调 */
	public void setSelected(String text) {
		int index = data.indexOf(text);
		if (index >= 0) {
			current = index;
			offset = 0;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemH = getHeight() / (float) SHOWN;
		float centerY = getHeight() / 2f;
		int selColor = getResources().getColor(R.color.main_orange);
		int color = getResources().getColor(R.color.text_gray);
		// With SHOWN at 5 this draws rows from -3 to 3, one more on each side than fit, so rows
		// sliding in during a drag are drawn.
		for (int i = -SHOWN / 2 - 1; i <= SHOWN / 2 + 1; i++) {
			int index = current + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * itemH + offset;
			// e.g. height 500: itemH 100 and centre 250, so row 1 at y 350 gets scale 0.6, text
			// size 56 and alpha 185.
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f));
			paint.setTextSize(itemH * (0.35f + 0.35f * scale));
			paint.setColor(i == 0 ? selColor : color);
			paint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting half of ascent plus descent moves the baseline so the text is centred on
			// y.
			canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches to the parent while there is nothing to pick.
		if (data.isEmpty()) {
			return false;
		}
		float itemH = getHeight() / (float) SHOWN;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Keeps a scrolling parent from taking the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				// With itemH 100, an offset of 70 moves to the previous row and becomes -30, so
				// the drawing stays continuous.
				while (offset > itemH / 2 && current > 0) { // 向下拖，选中上一项
					current--;
					offset -= itemH;
				}
				while (offset < -itemH / 2 && current < data.size() - 1) {
					current++;
					offset += itemH;
				}
				// At the first or last item the loops stop, so this cap limits the over-drag to
				// half a row.
				offset = Math.max(-itemH / 2, Math.min(itemH / 2, offset));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				offset = 0;
				invalidate();
				if (selectListener != null) {
					// Reports on every release, even when the selection did not change.
					selectListener.onSelect(data.get(current));
				}
				break;
		}
		return true;
	}
}
