/*
 * Builds every child from the adapter in one pass during measuring after a data change, lays the
 * children side by side from x = 0, and scrolls by moving its own scroll offset rather than the
 * children. onLayout works out mMaxScroll, the amount by which the row is wider than the view, and
 * each path that scrolls clamps the offset to 0..mMaxScroll. Touches reach a GestureDetector first
 * and then the children; a fling hands a Scroller to a Runnable that reposts itself each frame.
 */
package com.welnonor.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List laid out left to right: every view of the adapter sits beside the previous one, the row
 * scrolls sideways by drag and fling, and a tap on a view is reported to the OnItemClickListener.
 * The views themselves get the touches too, so their own click listeners still fire.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * setAdapter must be called with a non-null adapter before the first measure, because
	 * measuring and tap handling read this field without a null check.
	 */
	private ListAdapter mAdapter;
	/**
	 * When true, the next onMeasure drops every child and rebuilds all of them; setAdapter and the
	 * observer set it.
	 */
	private boolean mDataChanged;
	/**
	 * Makes sure the cancel goes out only once per drag; each down resets it.
	 */
	private boolean mDragging;
	/**
	 * Total child width minus the view's width, never below 0. Example: three 120-wide children in
	 * a 300-wide view give 60.
	 */
	private int mMaxScroll;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}
	};

	/** Moves the row along a fling, one step per frame. */
	private final Runnable mFling = new Runnable() {

		@Override
		public void run() {
			// This returns false once the fling ends or onDown forces it to finish, and that stops
			// the reposting.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				mDragging = false;
				// Returning true makes dispatchTouchEvent report the down as handled, so the rest
				// of the gesture keeps coming here even when no child takes it.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mDragging) {
					// A drag is no tap: the views drop their press.
					mDragging = true;
					MotionEvent cancel = MotionEvent.obtain(e2);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// Calling super directly sends the cancel only to the children and keeps it
					// out of this view's own detector.
					HorizontalListView.super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// Dragging left gives a positive distanceX and raises the offset. Example: scrollX
				// 50 plus 20 is 70, which clamps to 60 when mMaxScroll is 60.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a rightward fling must lower the offset; the
				// Scroller's bounds keep the end point within 0..mMaxScroll.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
				// Removes a frame that is still pending so that two runnables never drive the row
				// at once.
				removeCallbacks(mFling);
				post(mFling);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Turns the screen x into layout x. Example: a tap at 30 with scrollX 100 lands at
				// 130, inside a child laid out from 120 to 240, which is index 1.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
							&& y < child.getBottom()) {
						// The child index equals the adapter position because onMeasure adds one
						// child per position, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so its changes stop triggering rebuilds here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	/** This list keeps no selection. */
	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the view of the position to the left edge. */
	@Override
	public void setSelection(int position) {
		// The position's child must already exist, so this works only after a layout.
		scrollTo(clamp(getChildAt(position).getLeft()), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		// The non-short-circuit | makes the children always get the event as well; the event
		// counts as handled if either side took it.
		return super.dispatchTouchEvent(ev) | handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			// There is no recycling: each position gets a fresh view with no convertView.
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				// addViewInLayout adds the child without requesting another layout, which would
				// otherwise loop from inside measuring.
				addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
			}
		}
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Widths are measured UNSPECIFIED so each child takes its own width whatever the
			// view's width is; heights follow the parent's spec.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, 0, params.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mMaxScroll = Math.max(0, x - (right - left));
		// Re-clamps the offset because the row may have shrunk. Example: a scrollX of 200 with a
		// new mMaxScroll of 60 becomes 60.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int x) {
		// Example: -5 gives 0, and 80 with mMaxScroll 60 gives 60.
		return Math.max(0, Math.min(x, mMaxScroll));
	}
}
