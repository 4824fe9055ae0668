// Stand-in for com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar: a bar holding a whole
// minimum and maximum between android:min and android:max (0-100 by default); dragging the nearer
// thumb or setMinStartValue/setMaxStartValue(..).apply() changes them and calls the change
// listener with both values.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private final SeekbarBounds bounds;
    private float minValue;
    private float maxValue;
    private float minStart;
    private float maxStart;
    private boolean draggingMax;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new SeekbarBounds(context, attrs);
        minValue = minStart = bounds.min;
        maxValue = maxStart = bounds.max;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        this.minStart = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        this.maxStart = value;
        return this;
    }

    /** Moves both thumbs to their start values (a start value left unset keeps its thumb). */
    public void apply() {
        float low = bounds.clamp(minStart);
        float high = bounds.clamp(maxStart);
        minValue = Math.min(low, high);
        maxValue = Math.max(low, high);
        changed();
    }

    private void changed() {
        minStart = minValue;
        maxStart = maxValue;
        invalidate();
        if (listener != null) listener.valueChanged(SeekbarBounds.number(minValue), SeekbarBounds.number(maxValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = bounds.valueAt(this, event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                draggingMax = Math.abs(value - maxValue) < Math.abs(value - minValue)
                        || (value == maxValue && value == minValue && value > bounds.min);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMax) {
                    value = Math.max(value, minValue);
                    if (value != maxValue) {
                        maxValue = value;
                        changed();
                    }
                } else {
                    value = Math.min(value, maxValue);
                    if (value != minValue) {
                        minValue = value;
                        changed();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(bounds.preferredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.draw(canvas, this, minValue, maxValue, true);
    }
}
