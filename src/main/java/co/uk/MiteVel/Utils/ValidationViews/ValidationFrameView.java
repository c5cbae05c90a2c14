/*
 * Draws a border over the frame's children as a foreground drawable, created in every constructor.
 * Its stroke is recoloured green for a right answer, red for a wrong one, or transparent to hide
 * it. The colours come from ValidationEditText.
 */
package co.uk.MiteVel.Utils.ValidationViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around an answer image that shows a green border when the choice was right
 * and a red one when it was wrong.
 */
public class ValidationFrameView extends FrameLayout {

    public GradientDrawable border;

    public ValidationFrameView(Context context) {
        super(context);
        init();
    }

    public ValidationFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValidationFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        border = new GradientDrawable();
        setForeground(border);
        reset();
    }

    public final void showBorder(int color) {
        // The stroke is 4 dp turned into pixels and truncated: density 2.625 gives 10 px.
        border.setStroke((int) (4 * getResources().getDisplayMetrics().density), color);
    }

    public void reset() {
        // Hidden by a transparent stroke of the same width rather than by removing the border.
        showBorder(Color.TRANSPARENT);
    }

    public void showCorrect() {
        showBorder(ValidationEditText.CORRECT);
    }

    public void showWrong() {
        showBorder(ValidationEditText.WRONG);
    }

    public void markCorrect() {
        showCorrect();
    }

    public void markIncorrect() {
        showWrong();
    }
}
