package com.thekhaeng.pushdownanim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.thekhaeng.pushdownanim.PushDownAnim: pressing one of the views shrinks it to the scale, letting go
 * (or cancelling) grows it back; the touch is not consumed, so the view's own click listener still gets the click.
 */
public class PushDownAnim {
    private float scale = 0.97f;
    private long durationPush = 50L;

    @SuppressLint("ClickableViewAccessibility")
    private PushDownAnim(View... views) {
        for (View view : views) {
            if (view == null) continue;
            view.setOnTouchListener((v, event) -> {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) animate(v, scale);
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) animate(v, 1f);
                return false;
            });
        }
    }

    public static PushDownAnim setPushDownAnimTo(View... views) {
        return new PushDownAnim(views);
    }

    public PushDownAnim setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public PushDownAnim setDurationPush(long duration) {
        durationPush = duration;
        return this;
    }

    private void animate(View view, float to) {
        view.animate().scaleX(to).scaleY(to).setDuration(durationPush).start();
    }
}
