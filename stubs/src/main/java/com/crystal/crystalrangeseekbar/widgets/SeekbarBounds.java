// Part of the stand-in for com.crystal.crystalrangeseekbar.widgets: reads a bar's bounds from the
// framework attributes android:min and android:max of its layout tag (0 and 100 when absent) and
// draws the track and thumbs.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

final class SeekbarBounds {
    float min = 0f;
    float max = 100f;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;

    SeekbarBounds(Context context, AttributeSet attrs) {
        density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            // The bounds come from the framework android:min and android:max attributes in this
            // stub; the library reads its own min_value and max_value attributes, which are
            // ignored here.
            int minAttr = android.R.attr.min;
            int maxAttr = android.R.attr.max;
            // obtainStyledAttributes wants the ids in ascending order
            boolean minFirst = minAttr < maxAttr;
            int[] ids = minFirst ? new int[]{minAttr, maxAttr} : new int[]{maxAttr, minAttr};
            TypedArray a = context.obtainStyledAttributes(attrs, ids);
            try {
                min = a.getInt(minFirst ? 0 : 1, 0);
                max = a.getInt(minFirst ? 1 : 0, 100);
            } finally {
                a.recycle();
            }
        }
        if (max <= min) max = min + 1;
        track.setColor(Color.LTGRAY);
        track.setStrokeWidth(4 * density);
        // Colours are fixed in this stub, while the library takes the bar, highlight and thumb
        // colours from its layout attributes.
        active.setColor(Color.rgb(0xE9, 0x1E, 0x63));
        active.setStrokeWidth(4 * density);
        thumb.setColor(Color.rgb(0xE9, 0x1E, 0x63));
    }

    float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    float radius() {
        return 10 * density;
    }

    float xOf(View view, float value) {
        float left = view.getPaddingLeft() + radius();
        float width = view.getWidth() - view.getPaddingRight() - radius() - left;
        return left + width * (value - min) / (max - min);
    }

    /** The whole-number value under x. */
    float valueAt(View view, float x) {
        float left = view.getPaddingLeft() + radius();
        float width = view.getWidth() - view.getPaddingRight() - radius() - left;
        if (width <= 0) return min;
        return clamp(Math.round(min + (x - left) / width * (max - min)));
    }

    int preferredHeight() {
        return (int) (radius() * 2 + 16 * density);
    }

    void draw(Canvas canvas, View view, float from, float to, boolean twoThumbs) {
        float y = view.getHeight() / 2f;
        canvas.drawLine(xOf(view, min), y, xOf(view, max), y, track);
        canvas.drawLine(xOf(view, from), y, xOf(view, to), y, active);
        canvas.drawCircle(xOf(view, to), y, radius(), thumb);
        if (twoThumbs) canvas.drawCircle(xOf(view, from), y, radius(), thumb);
    }

    static Number number(float value) {
        return Math.round(value);
    }
}
