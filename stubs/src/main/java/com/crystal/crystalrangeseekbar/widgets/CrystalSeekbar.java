// Stand-in for com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar: a bar holding one whole
// value between android:min and android:max (0-100 by default); dragging the thumb or
// setMinStartValue(..).apply() changes it and calls the change listener with the new value.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

public class CrystalSeekbar extends View {
    private final SeekbarBounds bounds;
    private float value;
    private float startValue;
    private OnSeekbarChangeListener listener;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new SeekbarBounds(context, attrs);
        value = bounds.min;
        startValue = bounds.min;
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        this.listener = listener;
    }

    public CrystalSeekbar setMinStartValue(float value) {
        this.startValue = value;
        return this;
    }

    public void apply() {
        setValue(startValue);
    }

    private void setValue(float newValue) {
        value = bounds.clamp(newValue);
        invalidate();
        if (listener != null) listener.valueChanged(SeekbarBounds.number(value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float newValue = bounds.valueAt(this, event.getX());
                if (newValue != value) setValue(newValue);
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
        bounds.draw(canvas, this, bounds.min, value, false);
    }
}
