package com.welnonor.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnonor.main.R;

/**
 * A row of dots under the banner carousel, one per banner, the current one in the active colour.
 * The dot count is the ViewFlow's side buffer, which the caller sets to the number of banners.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	/** Distance between the centres of two dots. */
	private final float mSeparation;
	private final boolean mCentered;
	private ViewFlow mViewFlow;
	private int mCount;
	private int mActive;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		mActivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		mInactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF));
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius,
				4 * getResources().getDisplayMetrics().density);
		mSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 3 * mRadius);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		a.recycle();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		mCount = view.getmSideBuffer();
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mActive = mCount == 0 ? 0 : position % mCount;
		invalidate();
	}

	/** While a banner is dragged, the dot moves once the next one shows more than half. */
	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mActive = mCount == 0 ? 0 : Math.round(h / (float) mViewFlow.getWidth()) % mCount;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + mCount * mSeparation);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = mCentered ? (getWidth() - mCount * mSeparation) / 2 : getPaddingLeft();
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(left + mSeparation * (i + 0.5f), getHeight() / 2f, mRadius,
					i == mActive ? mActivePaint : mInactivePaint);
		}
	}
}
