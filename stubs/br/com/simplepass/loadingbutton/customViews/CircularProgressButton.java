/*
 * Only the layout width animates here, while the library also morphs the background's corner
 * radius; the library's dispose and stopAnimation are also absent.
 */
package br.com.simplepass.loadingbutton.customViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import app.morph.button.ProgressButton;
import app.morph.view.MorphView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for loading-button's br.com.simplepass.loadingbutton.customViews.CircularProgressButton: a Button that is
 * the MorphView of the project's state machine app.morph.button.ProgressButton. startAnimation hides the text and
 * shrinks the button into a circle with a spinning arc; doneLoadingAnimation fills the circle with a colour and an
 * icon; revertAnimation grows it back into the button it was. Each callback runs when its morph ends. As in the
 * library, a button that has never been drawn starts morphing at its first draw.
 */
public class CircularProgressButton extends Button implements MorphView {
    private static final long MORPH_MS = 300L;
    private final ProgressButton presenter = new ProgressButton(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Function0<Unit> onStartEnd;
    private ValueAnimator morph;
    private boolean saved;
    private CharSequence savedText;
    private Drawable[] savedDrawables;
    private int savedWidth;
    private int savedWidthParam;
    private int doneColor;
    private Bitmap doneBitmap;

    public CircularProgressButton(Context context) {
        super(context);
    }

    /**
     * The library's own XML attributes in attrs are not read here; Button reads only its own.
     */
    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation(Function0<Unit> onAnimationEnd) {
        onStartEnd = onAnimationEnd;
        presenter.start();
    }

    public void revertAnimation() {
        revertAnimation(null);
    }

    public void revertAnimation(Function0<Unit> onAnimationEnd) {
        presenter.stop();
        presenter.morphWithoutIcons();
        morphTo(saved ? savedWidth : getWidth(), () -> {
            presenter.reset();
            if (onAnimationEnd != null) onAnimationEnd.invoke();
        });
    }

    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        presenter.onBitmapReady(fillColor, bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        presenter.draw(canvas);
    }

    @Override
    public void setBitmap(int color, Bitmap bitmap) {
        doneColor = color;
        doneBitmap = bitmap;
    }

    @Override
    public void showProgress() {
        invalidate();
    }

    @Override
    public void showDone() {
        invalidate();
    }

    @Override
    public void restoreIcon() {
        if (!saved) return;
        saved = false;
        setText(savedText);
        setCompoundDrawables(savedDrawables[0], savedDrawables[1], savedDrawables[2], savedDrawables[3]);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = savedWidthParam;
            setLayoutParams(params);
        }
    }

    @Override
    public void hideIcons() {
        save();
        setText("");
    }

    @Override
    public void prepareView() {
        // The stroke width follows the height here, not the library's spinning-bar width
        // attribute.
        paint.setStrokeWidth(Math.max(2f, getHeight() / 14f));
    }

    @Override
    public void startProgress() {
        save();
        setText("");
        setCompoundDrawables(null, null, null, null);
        presenter.startMorphing();
        morphTo(getHeight(), () -> {
            presenter.advance();
            invalidate();
            if (onStartEnd != null) onStartEnd.invoke();
        });
    }

    @Override
    public void drawProgress(Canvas canvas) {
        float inset = paint.getStrokeWidth() * 2;
        RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.STROKE);
        // The arc takes the text colour, where the library uses its spinning-bar colour attribute.
        paint.setColor(getCurrentTextColor());
        canvas.drawArc(oval, (SystemClock.uptimeMillis() % 1000L) * 0.36f, 270f, false, paint);
        postInvalidateOnAnimation();
    }

    @Override
    public void drawDone(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(doneColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        if (doneBitmap != null)
            canvas.drawBitmap(doneBitmap, (getWidth() - doneBitmap.getWidth()) / 2f, (getHeight() - doneBitmap.getHeight()) / 2f, null);
    }

    @Override
    public void stopMorphing() {
        if (morph != null) morph.cancel();
    }

    @Override
    public void finishStop() {
        invalidate();
    }

    private void save() {
        if (saved) return;
        saved = true;
        savedText = getText();
        savedDrawables = getCompoundDrawables();
        savedWidth = getWidth();
        ViewGroup.LayoutParams params = getLayoutParams();
        savedWidthParam = params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Animates the width to the target (at once if not laid out), then runs the end action unless cancelled. */
    private void morphTo(int targetWidth, Runnable end) {
        if (morph != null) morph.cancel();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null || getWidth() == 0 || targetWidth <= 0 || targetWidth == getWidth()) {
            morph = null;
            end.run();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(getWidth(), targetWidth).setDuration(MORPH_MS);
        animator.addUpdateListener(a -> {
            params.width = (Integer) a.getAnimatedValue();
            setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (morph == animation) morph = null;
                if (!cancelled) end.run();
            }
        });
        morph = animator;
        animator.start();
    }
}
