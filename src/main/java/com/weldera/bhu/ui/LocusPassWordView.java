/*
 * onSizeChanged places the nine centres and the radius. onTouchEvent passes each touch position to
 * addPoint, which uses hitPoint to append newly reached points to selected. onDraw renders
 * selected, plus a line to the finger (moveX, moveY) while drawing is true. When the finger lifts,
 * the listener gets the password built from selected. verifyPassword does not use the drawn state
 * and compares any string with the gesture BHUApplication stores for a user name.
 */
package com.weldera.bhu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldera.bhu.application.BHUApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern pad. Points are numbered 0 to 8, row by row. A stroke passes over points
 * and, when the finger lifts, the password is their indexes in order, e.g. "0124". A stroke over
 * fewer than MIN_POINTS points gives a null password. The stroke stays drawn until
 * clearPassword() or the next touch.
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	public static final int MIN_POINTS = 4;

	private static final int COLOR_NORMAL = Color.rgb(0x99, 0x99, 0x99);
	private static final int COLOR_SELECTED = Color.rgb(0x2e, 0xa0, 0x43);

	private final float[] pointX = new float[9];
	private final float[] pointY = new float[9];
	private float radius;
	/**
	 * Indexes in the order reached. addPoint keeps each point at most once.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private float moveX, moveY;
	private boolean drawing;
	private OnCompleteListener completeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		completeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is the largest centred square. E.g. a 300x400 view gives side 300, cell 100,
		// left 0, top 50 and radius 25, so point 4 sits at (150, 200).
		float side = Math.min(w, h);
		float cell = side / 3f;
		float left = (w - side) / 2f;
		float top = (h - side) / 2f;
		radius = cell / 4f;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2f;
			pointY[i] = top + cell * (i / 3) + cell / 2f;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// A square no taller than the width when the height is free.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// With a free height the view becomes square on its width. A height of 0 (no hint)
			// also falls back to the width, e.g. width 300 under an at-most 500 spec gives
			// 300x300.
			h = Math.min(w, h == 0 ? w : h);
		}
		setMeasuredDimension(w, h);
	}

	/**
	 * Index of the point whose circle contains (x, y), or -1.
	 */
	private int hitPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			// Squared distances avoid a square root. The hit area reaches radius times the square
			// root of 1.5, about 30.6 px for radius 25. Centres are four radii apart, so at most
			// one point can match.
			if (dx * dx + dy * dy <= radius * radius * 1.5f) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts a fresh stroke and wipes the one still shown.
			selected.clear();
			drawing = true;
			addPoint(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addPoint(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				addPoint(x, y);
				drawing = false;
				// A stroke that touched no point reports nothing at all.
				if (!selected.isEmpty() && completeListener != null) {
					completeListener.onComplete(selected.size() < MIN_POINTS ? null : getPassword());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			break;
		default:
			break;
		}
		// The last finger position is the end of the loose line drawn from the last point.
		moveX = x;
		moveY = y;
		invalidate();
		return true;
	}

	private void addPoint(float x, float y) {
		int idx = hitPoint(x, y);
		// Passing over a point again adds nothing. A point is only added when a touch event lands
		// inside its hit area.
		if (idx != -1 && !selected.contains(idx)) {
			selected.add(idx);
		}
	}

	private String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (Integer i : selected) {
			// Indexes are single digits, so the joined string reads back unambiguously.
			sb.append(i);
		}
		return sb.toString();
	}

	public void clearPassword() {
		selected.clear();
		drawing = false;
		invalidate();
	}

	/**
	 * Checks a drawn password against the gesture stored for the user. An empty stored gesture
	 * (none set) never matches.
	 */
	public boolean verifyPassword(String userName, String password) {
		String saved = BHUApplication.getInstance().getP2PGuesture(userName);
		return password != null && saved != null && !saved.equals("") && saved.equals(password);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStrokeWidth(radius / 4f);
		paint.setColor(COLOR_SELECTED);
		paint.setStyle(Paint.Style.STROKE);
		// Lines join consecutive points in the order they were reached.
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], paint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], moveX, moveY, paint);
		}
		// Circles are drawn after the lines, so they cover the line ends.
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setColor(on ? COLOR_SELECTED : COLOR_NORMAL);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pointX[i], pointY[i], radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pointX[i], pointY[i], radius / 3f, paint);
			}
		}
	}
}
