// Stand-in for com.ant.liao.GifView (a GIF view library): shows a GIF resource with
// android.graphics.Movie and, after showAnimation(), plays it in a loop.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

@SuppressWarnings("deprecation")
public class GifView extends View {
	private static final int DEFAULT_DURATION = 1000;

	private Movie mMovie;
	private boolean mAnimating;
	private long mStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		InputStream in = getResources().openRawResource(resId);
		mMovie = Movie.decodeStream(in);
		try {
			in.close();
		} catch (Exception e) {
		}
		requestLayout();
		invalidate();
	}

	public void showAnimation() {
		mAnimating = true;
		mStart = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(
				resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_DURATION;
		int time = mAnimating ? (int) ((SystemClock.uptimeMillis() - mStart) % duration) : 0;
		mMovie.setTime(time);
		mMovie.draw(canvas, getPaddingLeft(), getPaddingTop());
		if (mAnimating && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
