package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Stand-in for Tapadoo's com.tapadoo.alerter.Alerter: a banner (icon, title, text on a coloured background) added at
 * the top of the activity's decor view. It goes after its duration, on hide(), when another is created, or when
 * tapped (if dismissable).
 */
public final class Alerter {
    private static WeakReference<View> current;
    private final LinearLayout banner;
    private final ImageView icon;
    private final TextView title;
    private final TextView text;
    private final Activity activity;
    private long duration = 3000L;
    private boolean dismissable = true;

    private Alerter(Activity activity) {
        this.activity = activity;
        int pad = dp(16);
        banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(pad, pad + dp(24), pad, pad);
        banner.setBackgroundColor(Color.DKGRAY);
        icon = new ImageView(activity);
        icon.setVisibility(View.GONE);
        banner.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        texts.addView(title);
        texts.addView(text);
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** A new alert replaces the one showing. */
    public static Alerter create(Activity activity) {
        hide();
        return new Alerter(activity);
    }

    public static void hide() {
        View view = current == null ? null : current.get();
        current = null;
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public Alerter setTitle(CharSequence title) {
        this.title.setText(title);
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text.setText(text);
        return this;
    }

    public Alerter setIcon(int iconId) {
        icon.setImageResource(iconId);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setBackgroundColorRes(int colorResId) {
        banner.setBackgroundColor(activity.getResources().getColor(colorResId, activity.getTheme()));
        return this;
    }

    public Alerter setBackgroundColorInt(int color) {
        banner.setBackgroundColor(color);
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        return this;
    }

    /**
     * Returns nothing and adds the banner with no slide-in or slide-out animation, whereas the
     * library's show() returns the Alert view and animates it.
     */
    public void show() {
        hide();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        current = new WeakReference<>(banner);
        if (dismissable) banner.setOnClickListener(v -> remove());
        new Handler(Looper.getMainLooper()).postDelayed(this::remove, duration);
    }

    private void remove() {
        if (current != null && current.get() == banner) hide();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics()));
    }
}
