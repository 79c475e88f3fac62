/*
 * nowChoose is the only state. onDraw reads it, performClick flips it, redraws and then calls the
 * listener, and onTouchEvent calls performClick only when the finger lifts inside the view.
 * Because toggling lives in performClick, any call to it, including one made by accessibility
 * services, flips the switch and reports it.
 */
package com.weldera.bhu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn on a Canvas: a green track with the knob on the right when on, a grey
 * track with the knob on the left when off. A tap toggles it and reports the new state.
 * setChoose only sets the state; it does not call the listener.
 */
public class SlidButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private static final int COLOR_ON = Color.rgb(0x2e, 0xa0, 0x43);
	private static final int COLOR_OFF = Color.rgb(0xb0, 0xb0, 0xb0);

	private boolean nowChoose;
	private OnChangedListener changedListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SlidButton(Context context) {
		super(context);
		init();
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		changedListener = listener;
	}

	public void setChoose(boolean isChoose) {
		nowChoose = isChoose;
		invalidate();
	}

	public boolean isChoose() {
		return nowChoose;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 56x28 dp, and resolveSize keeps to an exact or at-most spec. E.g. at
		// density 2 the default is 112x56 px.
		int w = resolveSize((int) (56 * density), widthMeasureSpec);
		int h = resolveSize((int) (28 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// E.g. with a height of 56, r is 28, the knob radius is 22.4 and its centre x is 28 when
		// off or w - 28 when on.
		float r = h / 2f;
		track.set(0, 0, w, h);
		paint.setColor(nowChoose ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		float cx = nowChoose ? w - r : r;
		canvas.drawCircle(cx, r, r - h / 10f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch takes no touches and lets them pass on.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down is what makes the later up arrive here.
			return true;
		case MotionEvent.ACTION_UP:
			// Lifting outside the bounds cancels the tap.
			if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0
					&& event.getY() <= getHeight()) {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		// The super call runs any OnClickListener, which sees the new state. The change listener
		// is called after it.
		boolean handled = super.performClick();
		if (changedListener != null) {
			changedListener.OnChanged(nowChoose);
		}
		return handled;
	}
}
