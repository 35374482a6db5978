// Stand-in for crystalrangeseekbar's com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
// (the library is not served): a bar with two thumbs over 0..max, moved by touch or by the start
// values and apply(). Values move in whole steps and reach the listeners as Long.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private float maxValue = 100;
    /**
     * No setter sets this field here, so the left thumb always starts at 0 and the bar's low end
     * stays at 0. In the library, setMinStartValue sets where the left thumb starts and
     * setMinValue sets the low end.
     */
    private float minStartValue = 0;
    /** Until set, the right thumb starts at the maximum (apply() clamps it). */
    private float maxStartValue = Float.MAX_VALUE;
    private float gap = 0;
    /** Above 0 the thumbs keep exactly this distance and move together. */
    private float fixGap = 0;
    private float selectedMin = 0, selectedMax = 100;
    private int pressedThumb = 0; // 0 none, 1 left, 2 right
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private final float thumbRadius;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.WHITE);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public CrystalRangeSeekbar setGap(float gap) {
        this.gap = gap;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float fixGap) {
        this.fixGap = fixGap;
        return this;
    }

    /** As the library does, the new listener is told the current values at once. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.changeListener = listener;
        notifyChange();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        this.finalValueListener = listener;
    }

    /** Puts the thumbs at the start values, within the gap rules, and tells the change listener. */
    public void apply() {
        selectedMin = Math.max(0, Math.min(minStartValue, maxValue));
        selectedMax = Math.max(0, Math.min(maxStartValue, maxValue));
        float span = currentGap();
        if (fixGap > 0 || selectedMax - selectedMin < span) {
            selectedMax = Math.min(selectedMin + span, maxValue);
            selectedMin = selectedMax - span;
        }
        invalidate();
        notifyChange();
    }

    /** The enforced distance between the thumbs, never more than the whole bar. */
    private float currentGap() {
        return Math.min(fixGap > 0 ? fixGap : gap, maxValue);
    }

    private void notifyChange() {
        if (changeListener != null)
            changeListener.valueChanged(asLong(selectedMin), asLong(selectedMax));
    }

    private static Long asLong(float value) {
        return (long) Math.round(value);
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float xOf(float value) {
        return barLeft() + (maxValue <= 0 ? 0 : value / maxValue * barWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(barLeft(), y, barLeft() + barWidth(), y, barPaint);
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, rangePaint);
        canvas.drawCircle(xOf(selectedMin), y, thumbRadius, thumbPaint);
        canvas.drawCircle(xOf(selectedMax), y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one on the side of the touch.
                float toMin = Math.abs(x - xOf(selectedMin)), toMax = Math.abs(x - xOf(selectedMax));
                pressedThumb = toMin < toMax || (toMin == toMax && x < xOf(selectedMin)) ? 1 : 2;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) {
                    moveThumb(x);
                    pressedThumb = 0;
                    if (finalValueListener != null)
                        finalValueListener.finalValue(asLong(selectedMin), asLong(selectedMax));
                }
                return true;
        }
        return false;
    }

    private void moveThumb(float x) {
        float value = Math.round(Math.max(0, Math.min(1, (x - barLeft()) / barWidth())) * maxValue);
        float span = currentGap();
        float oldMin = selectedMin, oldMax = selectedMax;
        if (pressedThumb == 1) {
            selectedMin = Math.max(0, Math.min(value, fixGap > 0 ? maxValue - span : selectedMax - span));
            if (fixGap > 0) selectedMax = selectedMin + span;
        } else {
            selectedMax = Math.min(maxValue, Math.max(value, fixGap > 0 ? span : selectedMin + span));
            if (fixGap > 0) selectedMin = selectedMax - span;
        }
        if (oldMin != selectedMin || oldMax != selectedMax) {
            invalidate();
            notifyChange();
        }
    }
}
