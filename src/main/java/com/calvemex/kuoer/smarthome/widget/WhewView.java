/*
 * A view that draws fading orange rings spreading from its centre while running. Each onDraw
 * advances the radius and schedules another draw 40 ms later, so the animation lasts until stop
 * clears the flag and resets the radius.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹动画：start() 后从中心不断扩散圆环，stop() 停止
 */
public class WhewView extends View {

	private static final int STEP = 4;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;
	private int radius;

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
	}

	public void start() {
		running = true;
		invalidate();
	}

	public void stop() {
		running = false;
		radius = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running) {
			return;
		}
		// The floor of 1 avoids modulo by zero before layout gives the view a size.
		int max = Math.max(1, Math.min(getWidth(), getHeight()) / 2);
		radius = (radius + STEP) % max;
		// e.g. a 200 px view: max 100, with rings at r, r + 34 and r + 68 and alpha falling to 0
		// toward the edge.
		for (int r = radius; r < max; r += max / 3 + 1) {
			paint.setAlpha(255 - 255 * r / max);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		}
		postInvalidateDelayed(40);
	}
}
