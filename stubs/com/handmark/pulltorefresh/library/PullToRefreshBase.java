// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh): a
// vertical LinearLayout with a header text above a list; dragging down while the list is at its
// top shows the header, and releasing it far enough starts a refresh, which lasts until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library's base takes any View and can also pull from the end or from both ends; this one
 * needs an AbsListView and only pulls down from the top, showing a plain text header.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * In the library this listener is generic and onRefresh receives the refreshing view; here
	 * onRefresh takes no argument.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final int mHeaderHeight;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mStartY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * The header is hidden at once, where the library scrolls it back smoothly.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	private boolean isReadyForPull() {
		if (mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mStartY > mTouchSlop && isReadyForPull()) {
				mPulling = true;
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		int distance = (int) ((ev.getY() - mStartY) / FRICTION);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && ev.getY() - mStartY > mTouchSlop && isReadyForPull()) {
				mPulling = true;
			}
			if (mPulling) {
				showHeader(Math.max(distance, 0), distance > mHeaderHeight ? "Release to refresh"
						: "Pull to refresh");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (distance > mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					showHeader(mHeaderHeight, "Loading...");
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					mHeader.setVisibility(View.GONE);
				}
			}
			return true;
		default:
			return true;
		}
	}

	private void showHeader(int height, String text) {
		mHeader.setText(text);
		mHeader.getLayoutParams().height = height;
		mHeader.setVisibility(View.VISIBLE);
		mHeader.requestLayout();
	}
}
