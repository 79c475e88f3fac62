/*
 * mCurScreen is the current screen. Screen i lies at x = i * width, so a scrollX of mCurScreen *
 * width shows it. onInterceptTouchEvent watches each gesture and takes it once horizontal movement
 * passes the touch slop. onTouchEvent then drags scrollX with the finger and, on lift, picks a
 * screen by velocity or position. snapToScreen starts mScroller, which computeScroll steps frame
 * by frame.
 */
package com.weldera.bhu.ui.gridviewScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one screen as wide as this layout, laid out side by side. A
 * horizontal swipe (or fling) moves to the next or previous screen and snaps to it; taps and
 * vertical moves go to the child. The listener hears every change of the current screen.
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	/**
	 * Fling speed in pixels per second, as computeCurrentVelocity(1000) reports it.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX, mDownY;
	private boolean mIsBeingDragged;
	private OnScreenChangeListener onScreenChangeListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		onScreenChangeListener = listener;
	}

	public int getCurrentScreenIndex() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = getMeasuredHeight();
		// Every child is measured at exactly this width and height, so each one fills a page.
		int childW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childH = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childW, childH);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + width, b - t);
				childLeft += width;
			}
		}
		// After a size change, jumps without animation to keep the current screen aligned. E.g.
		// screen 2 at a new width of 800 gives scrollX 1600. This is skipped while an animation
		// runs.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * Scrolls to the screen nearest to the current scroll position.
	 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page. E.g. width 480 and scrollX 700 give 940
		// / 480 = 1, while scrollX 730 gives 970 / 480 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	public void snapToScreen(int whichScreen) {
		// Clamped to a valid page. With no children the upper bound is -1, and max brings it back
		// to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The animation lasts 2 ms per pixel, e.g. 960 ms for a full 480 px page.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		// The listener hears only a change of index, not a snap back to the same screen.
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		invalidate();
		if (changed && onScreenChangeListener != null) {
			onScreenChangeListener.onScreenChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// This returns true while the animation runs. postInvalidate asks for another frame, which
		// calls computeScroll again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			// A down during an animation is taken at once, so the finger catches the moving page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// Only mostly horizontal movement beyond the slop is taken, so vertical moves and taps
			// stay with the child.
			if (dx > mTouchSlop && dx > dy) {
				mIsBeingDragged = true;
				// Resetting the last x starts the drag from here, with no jump by the slop
				// distance.
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the child, which then gets
		// ACTION_CANCEL.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker per gesture, created lazily and recycled when the gesture ends.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops the snap where it is, so the finger can carry on from that position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward the next screen.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// Dragging is kept within the first and last pages.
			int target = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, toward the previous screen. E.g. 800
			// px/s on screen 2 goes to screen 1, while speeds within ±600 snap to the nearest
			// page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return true;
	}
}
