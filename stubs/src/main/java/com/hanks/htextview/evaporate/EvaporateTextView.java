// Stand-in for HTextView's EvaporateTextView (com.hanks:htextview-evaporate, not served), the
// animated text of fragment_koloda: animateText shows the new text at once and fades it in.
package com.hanks.htextview.evaporate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EvaporateTextView extends TextView {
    public EvaporateTextView(Context context) {
        super(context);
    }

    public EvaporateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaporateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateText(CharSequence text) {
        setText(text);
        animate().cancel();
        setAlpha(0f);
        animate().alpha(1f).setDuration(400);
    }
}
