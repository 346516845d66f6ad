package com.welnonor.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.welnonor.main.R;

/**
 * Banner carousel: one adapter view per width, swiped sideways or advanced by a timer. The views
 * of the current position and of sideBuffer positions on each side are its children; the view of
 * position p lies at p times the width, so the scroll offset divided by the width is the position
 * on screen.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** Faster than this (px/s) a swipe moves on by one view wherever it is let go. */
	private static final int SNAP_VELOCITY = 600;

	private Adapter mAdapter;
	/** Adapter position on screen, and that of child 0. */
	private int mCurrent, mFirst;
	private int mSideBuffer;
	private long mTimeSpan = 3000;
	private FlowIndicator mIndicator;
	private boolean mDragging;
	private float mLastX;
	private final int mTouchSlop;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final Handler mHandler = new Handler();

	/** Moves toward the view being snapped to, one step per frame. */
	private final Runnable mSnap = new Runnable() {

		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				mHandler.postDelayed(this, 16);
			}
		}
	};

	private final Runnable mAutoFlow = new Runnable() {

		@Override
		public void run() {
			if (!mDragging) {
				snapTo(mCurrent + 1);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getmSideBuffer() {
		return mSideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mHandler.removeCallbacks(mAutoFlow);
		mHandler.postDelayed(mAutoFlow, mTimeSpan);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(mCurrent);
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent - mFirst);
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mCurrent = position;
		fill();
		scrollTo(position * getWidth(), 0);
		switched();
	}

	/** Keeps the views of the current position and of sideBuffer positions on each side. */
	private void fill() {
		int first = Math.max(0, mCurrent - mSideBuffer);
		int last = Math.min(mAdapter.getCount() - 1, mCurrent + mSideBuffer);
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int p = first; p <= last; p++) {
			// A position that stays gets its own view back to rebind.
			int i = p - mFirst;
			View convertView = i >= 0 && i < old.length ? old[i] : null;
			addViewInLayout(mAdapter.getView(p, convertView, this), -1, generateDefaultLayoutParams(), true);
		}
		mFirst = first;
		requestLayout();
		invalidate();
	}

	private void switched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrent);
		}
	}

	/** Scrolls to a position among the kept views; the window of views moves with it at once. */
	private void snapTo(int position) {
		position = Math.max(mFirst, Math.min(position, mFirst + getChildCount() - 1));
		mScroller.startScroll(getScrollX(), 0, position * getWidth() - getScrollX(), 0);
		mHandler.removeCallbacks(mSnap);
		mHandler.post(mSnap);
		if (position != mCurrent) {
			mCurrent = position;
			fill();
			switched();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps stay with the banner views (they open their links); a sideways drag is taken.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = Math.abs(ev.getX() - mLastX) > mTouchSlop;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			mScroller.forceFinished(true);
			getParent().requestDisallowInterceptTouchEvent(true);
			int x = getScrollX() + (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			scrollTo(Math.max(mFirst * getWidth(), Math.min(x, (mFirst + getChildCount() - 1) * getWidth())), 0);
			break;
		default: // up or cancel
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			snapTo(velocity > SNAP_VELOCITY ? mCurrent - 1 : velocity < -SNAP_VELOCITY ? mCurrent + 1
					: (getScrollX() + getWidth() / 2) / getWidth());
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			int x = (mFirst + i) * width;
			getChildAt(i).layout(x, 0, x + width, bottom - top);
		}
		if (!mDragging && mScroller.isFinished()) {
			scrollTo(mCurrent * width, 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacksAndMessages(null);
	}
}
