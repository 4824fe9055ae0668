// Stand-in for com.tapadoo.alerter.Alerter: a banner laid over the top of the activity's window
// (added to its decor view) with the title, text, background colour, text appearances and buttons
// set on the builder; removed after its duration (unless infinite), on a sideways swipe when
// enabled, or on Alerter.hide(). The icon is never drawn, so hideIcon/enableIconPulse only record.
// Test hooks: in activity.getWindow().getDecorView(), findViewWithTag(TAG_ALERT) is the banner,
// TAG_TITLE / TAG_TEXT its TextViews; buttons are Buttons inside the banner, in the order added.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class Alerter {
    public static final String TAG_ALERT = "alerter";
    public static final String TAG_TITLE = "alerter_title";
    public static final String TAG_TEXT = "alerter_text";

    private static WeakReference<View> current = new WeakReference<>(null);
    private static Runnable pendingHide;
    private static Handler pendingHandler;

    private final Activity activity;
    private String title;
    private String text;
    private int backgroundColorRes;
    private long duration = 3000;
    private boolean infiniteDuration;
    private int titleAppearance;
    private int textAppearance;
    private boolean showIcon = true;
    private boolean iconPulse = true;
    private boolean swipeToDismiss;
    private boolean outsideTouchDisabled;
    private final List<String> buttonTexts = new ArrayList<>();
    private final List<Integer> buttonStyles = new ArrayList<>();
    private final List<View.OnClickListener> buttonListeners = new ArrayList<>();

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("Activity must not be null");
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        this.duration = milliseconds;
        return this;
    }

    public Alerter enableInfiniteDuration(boolean infiniteDuration) {
        this.infiniteDuration = infiniteDuration;
        return this;
    }

    public Alerter setTitleAppearance(int textAppearance) {
        this.titleAppearance = textAppearance;
        return this;
    }

    public Alerter setTextAppearance(int textAppearance) {
        this.textAppearance = textAppearance;
        return this;
    }

    public Alerter hideIcon() {
        this.showIcon = false;
        return this;
    }

    public Alerter enableIconPulse(boolean pulse) {
        this.iconPulse = pulse;
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        this.swipeToDismiss = true;
        return this;
    }

    public Alerter disableOutsideTouch() {
        this.outsideTouchDisabled = true;
        return this;
    }

    public Alerter addButton(String text, int style, View.OnClickListener onClick) {
        buttonTexts.add(text);
        buttonStyles.add(style);
        buttonListeners.add(onClick);
        return this;
    }

    /** Shows the banner (on the main thread), replacing one already shown. */
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow();
                }
            });
        }
    }

    /** Removes the banner shown last, if any. */
    public static void hide() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideNow();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideNow();
                }
            });
        }
    }

    private static void hideNow() {
        if (pendingHide != null) {
            pendingHandler.removeCallbacks(pendingHide);
            pendingHide = null;
            pendingHandler = null;
        }
        View view = current.get();
        current = new WeakReference<>(null);
        // In this stub the banner appears and is removed at once, while the Alerter library slides
        // it in and out with animations.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void showNow() {
        if (activity.isFinishing()) return;
        hideNow();
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        FrameLayout container = new FrameLayout(activity);
        container.setTag(TAG_ALERT);
        if (outsideTouchDisabled) {
            container.setClickable(true); // swallows touches meant for the screen below
        }

        final LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setPadding(pad, pad + (int) (24 * density), pad, pad);
        banner.setBackgroundColor(backgroundColorRes != 0
                ? ContextCompat.getColor(activity, backgroundColorRes) : Color.DKGRAY);
        banner.setClickable(true);

        TextView titleView = new TextView(activity);
        titleView.setTag(TAG_TITLE);
        if (titleAppearance != 0) titleView.setTextAppearance(titleAppearance);
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        banner.addView(titleView);

        TextView textView = new TextView(activity);
        textView.setTag(TAG_TEXT);
        if (textAppearance != 0) textView.setTextAppearance(textAppearance);
        textView.setText(text);
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        banner.addView(textView);

        if (!buttonTexts.isEmpty()) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.END);
            for (int i = 0; i < buttonTexts.size(); i++) {
                Button button = new Button(activity, null, 0, buttonStyles.get(i));
                button.setText(buttonTexts.get(i));
                button.setOnClickListener(buttonListeners.get(i));
                row.addView(button);
            }
            banner.addView(row);
        }

        if (swipeToDismiss) {
            banner.setOnTouchListener(new View.OnTouchListener() {
                private float downX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getRawX();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            v.setTranslationX(event.getRawX() - downX);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (Math.abs(event.getRawX() - downX) > v.getWidth() / 4f) {
                                hideNow();
                            } else {
                                v.setTranslationX(0f);
                            }
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }

        container.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                outsideTouchDisabled ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
        current = new WeakReference<View>(container);

        if (!infiniteDuration) {
            final View shown = container;
            pendingHide = new Runnable() {
                @Override
                public void run() {
                    if (current.get() == shown) hideNow();
                }
            };
            pendingHandler = new Handler(Looper.getMainLooper());
            pendingHandler.postDelayed(pendingHide, duration);
        }
    }
}
