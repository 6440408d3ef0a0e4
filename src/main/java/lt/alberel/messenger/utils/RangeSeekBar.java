/*
 * Custom View that keeps two whole-number positions, mSelectedMin never above mSelectedMax, within
 * mMinValue and mMaxValue. The setters only store bounds and start values, and apply() turns the
 * start values into positions through clamp(). onDraw maps positions to pixels with valueToX;
 * touch maps pixels back with xToValue, then clamp(). On ACTION_DOWN a thumb is chosen only if the
 * touch lands within two radii of one, and on ACTION_MOVE a change of a position triggers a redraw
 * and the listener.
 */
package lt.alberel.messenger.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvevik.pxm.R;

import lt.alberel.messenger.utils.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * A bar with two thumbs choosing a whole-number range between a minimum and a maximum. The start
 * values take effect on apply(); dragging either thumb reports the new range to the listener.
 */
public class RangeSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    /**
     * Bounds are floats but positions are ints rounded by clamp(); changing the bounds does not
     * move the current positions until apply() runs.
     */
    private float mMinValue = 0, mMaxValue = 100;
    private float mMinStartValue = 0, mMaxStartValue = 100;
    private int mSelectedMin = 0, mSelectedMax = 100;
    /**
     * The thumb being dragged: -1 none, 0 the left one, 1 the right one, 2 not yet known.
     */
    private int mDragged = -1;
    private OnRangeSeekbarChangeListener mListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb radius is 12 dp in pixels: 24 px at density 2.
        mThumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setMinValue(float minValue) {
        mMinValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
    }

    public void setMinStartValue(float minStartValue) {
        mMinStartValue = minStartValue;
    }

    public void setMaxStartValue(float maxStartValue) {
        mMaxStartValue = maxStartValue;
    }

    /**
     * Places the thumbs at the start values, kept inside the bounds and in order.
     */
    public void apply() {
        mSelectedMin = clamp(mMinStartValue);
        // The max is raised to the min when the start values cross: starts 60 and 40 give the
        // range 60 to 60.
        mSelectedMax = Math.max(mSelectedMin, clamp(mMaxStartValue));
        invalidate();
    }

    /**
     * The listener hears the current range at once, then every change.
     */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        mListener = listener;
        if (mListener != null)
            mListener.valueChanged(mSelectedMin, mSelectedMax);
    }

    /**
     * Clamps first, then rounds: with bounds 18 to 80, 17.4 gives 18, 45.6 gives 46 and 95 gives
     * 80.
     */
    private int clamp(float value) {
        return Math.round(Math.max(mMinValue, Math.min(mMaxValue, value)));
    }

    /**
     * The track spans the content width minus one radius at each end, so the thumbs stay inside
     * the view. For example, width 300, no padding, radius 24 and bounds 0 to 100 map value 50 to
     * 24 + 0.5 * 252 = 150. A zero span puts every value at the left end.
     */
    private float valueToX(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
        float span = mMaxValue - mMinValue;
        return getPaddingLeft() + mThumbRadius + (span == 0 ? 0 : (value - mMinValue) / span * width);
    }

    /**
     * Inverse of valueToX: with the numbers above, x 150 gives (150 - 24) / 252 * 100 = 50. A
     * track width of zero or less, as before layout, maps every x to mMinValue. The result can
     * fall outside the bounds, so the caller clamps it.
     */
    private float xToValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
        return mMinValue + (width <= 0 ? 0 : (x - getPaddingLeft() - mThumbRadius) / width * (mMaxValue - mMinValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the thumb diameter plus vertical padding; the width comes from the parent's
        // spec.
        int height = Math.round(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The vertical centre of the content area, shared by the track and both thumbs.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = valueToX(mSelectedMin), right = valueToX(mSelectedMax);
        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        // The full track is drawn first, so the selected part and the thumbs cover it.
        canvas.drawLine(valueToX(mMinValue), y, valueToX(mMaxValue), y, mPaint);
        mPaint.setColor(getResources().getColor(R.color.general_orange_color));
        canvas.drawLine(left, y, right, y, mPaint);
        canvas.drawCircle(left, y, mThumbRadius, mPaint);
        canvas.drawCircle(right, y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float toLeft = Math.abs(x - valueToX(mSelectedMin)), toRight = Math.abs(x - valueToX(mSelectedMax));
                // A touch farther than one diameter from both thumbs is not taken, so the parent
                // receives it.
                if (Math.min(toLeft, toRight) > 2 * mThumbRadius)
                    return false;
                // Thumbs that lie together (2) are told apart by the first move's direction.
                mDragged = mSelectedMin == mSelectedMax ? 2 : toLeft < toRight ? 0 : 1;
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged == -1)
                    return false;
                int value = clamp(xToValue(event.getX()));
                // With both thumbs at 50, a move to 47 makes the dragged thumb the left one and a
                // move to 53 the right one; a move that stays at 50 leaves it undecided.
                if (mDragged == 2 && value != mSelectedMin)
                    mDragged = value < mSelectedMin ? 0 : 1;
                int min = mSelectedMin, max = mSelectedMax;
                // Each thumb stops at the other, which keeps the min at or below the max.
                if (mDragged == 0)
                    mSelectedMin = Math.min(value, mSelectedMax);
                else if (mDragged == 1)
                    mSelectedMax = Math.max(value, mSelectedMin);
                // Only a real change redraws and notifies, so moves within the same whole number
                // make no listener call.
                if (min != mSelectedMin || max != mSelectedMax) {
                    invalidate();
                    if (mListener != null)
                        mListener.valueChanged(mSelectedMin, mSelectedMax);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the drag and lets the parent intercept touches again.
                mDragged = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }
}
