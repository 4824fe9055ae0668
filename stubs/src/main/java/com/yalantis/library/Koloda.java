// Stand-in for com.yalantis.library.Koloda: a card deck (FrameLayout) over a BaseAdapter, showing
// the next few cards stacked with the top card above. onButtonClick(true/false) or a sideways drag
// past a third of the width takes the top card off to the right/left and calls onClickRight/Left
// (button) or onCardSwipedRight/Left (drag) once; a shorter drag springs back. onCardDrag reports
// the drag; onEmptyDeck runs when the last card has gone. Card callbacks get the card's adapter
// position minus one (see KolodaListener): the first card acted on reports -1.
package com.yalantis.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Koloda extends FrameLayout {
    /**
     * Fixed at three in this stub, and the constructors read no layout attributes; the library
     * takes the number of visible cards from its koloda_max_visible_cards layout attribute.
     */
    private static final int VISIBLE_CARDS = 3;

    private BaseAdapter adapter;
    private KolodaListener listener;
    /** Adapter position of the top card. */
    private int topIndex;
    /** Card views on the deck, top card first. */
    private final List<View> cards = new ArrayList<>();

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;

    public Koloda(Context context) {
        this(context, null);
    }

    public Koloda(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Koloda(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        reloadAdapterData();
    }

    public void setKolodaListener(KolodaListener listener) {
        this.listener = listener;
    }

    /** Starts the deck again from the adapter's first item. */
    public void reloadAdapterData() {
        for (View card : cards) card.animate().cancel();
        removeAllViews();
        cards.clear();
        topIndex = 0;
        dragging = false;
        tracking = false;
        fill();
    }

    /** Takes the top card off: right (like) when true, left when false. */
    public void onButtonClick(boolean right) {
        takeTopCard(right, true);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void fill() {
        while (cards.size() < VISIBLE_CARDS && topIndex + cards.size() < count()) {
            View card = adapter.getView(topIndex + cards.size(), null, this);
            addView(card, 0);
            cards.add(card);
        }
        float step = 8 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < cards.size(); i++) {
            View card = cards.get(i);
            float scale = 1f - 0.04f * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(step * i);
        }
    }

    private void takeTopCard(boolean right, boolean byButton) {
        if (cards.isEmpty()) return;
        final View card = cards.remove(0);
        int position = topIndex - 1;
        topIndex++;
        dragging = false;
        tracking = false;
        card.setEnabled(false);
        float distance = Math.max(getWidth(), card.getWidth()) * 1.5f + 1;
        card.animate()
                .translationX(right ? distance : -distance)
                .rotation(right ? 20f : -20f)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(card);
                    }
                });
        fill();
        if (listener != null) {
            if (byButton) {
                if (right) listener.onClickRight(position);
                else listener.onClickLeft(position);
            } else {
                if (right) listener.onCardSwipedRight(position);
                else listener.onCardSwipedLeft(position);
            }
            if (topIndex >= count()) listener.onEmptyDeck();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) dragging = true;
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cards.isEmpty()) return false;
        View card = cards.get(0);
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) return false;
                if (!dragging && Math.abs(dx) > touchSlop) dragging = true;
                if (dragging) {
                    card.setTranslationX(dx);
                    card.setRotation(getWidth() > 0 ? 15f * dx / getWidth() : 0f);
                    if (listener != null) listener.onCardDrag(topIndex - 1, card, progress(dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && Math.abs(dx) > getWidth() / 3f) {
                    takeTopCard(dx > 0, false);
                } else {
                    springBack(card);
                }
                tracking = false;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                springBack(card);
                tracking = false;
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startTracking(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        tracking = !cards.isEmpty();
        dragging = false;
    }

    private void springBack(View card) {
        if (!dragging) return;
        card.animate().translationX(0f).rotation(0f).setDuration(150);
        if (listener != null) listener.onCardDrag(topIndex - 1, card, 0f);
    }

    private float progress(float dx) {
        float half = getWidth() / 2f;
        if (half <= 0) return dx > 0 ? 1f : (dx < 0 ? -1f : 0f);
        return Math.max(-1f, Math.min(1f, dx / half));
    }
}
