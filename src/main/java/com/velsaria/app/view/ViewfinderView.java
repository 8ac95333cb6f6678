/*
 * Each draw asks CameraManager for the framing rectangle and paints nothing until one exists;
 * drawViewfinder only schedules a redraw.
 */
package com.velsaria.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velsaria.app.R;
import com.velsaria.app.camera.CameraManager;

/** Shades the preview outside the scan window and frames the window. */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private final int maskColor;
	private final int frameColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get() == null ? null : CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setColor(maskColor);
		// Four mask bands cover the areas above, left of, right of and below the frame; the
		// frame's right and bottom are treated as inclusive, hence the +1.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		paint.setColor(frameColor);
		// The border is four 2-pixel strips inside the frame's edges. A frame from row 100 to row
		// 400 gets a top strip over rows 100 and 101 and a bottom strip over rows 399 and 400.
		canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
