package co.uk.MiteVel.Utils.ValidationViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Answer button (or word chip) that shows the states of a choice: selected, correct,
 * nearly right (valid) and wrong, by tinting its background.
 */
public class ValidationTextView extends TextView {

    public static final int SELECTED = Color.parseColor("#004B87");

    public ValidationTextView(Context context) {
        super(context);
    }

    public ValidationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void showState(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setCorrect() {
        showState(ValidationEditText.CORRECT);
    }

    public void setIncorrect() {
        showState(ValidationEditText.WRONG);
    }

    // nearly right: the answer counts
    public void setValid() {
        showState(ValidationEditText.ALMOST);
    }

    public void clearValidation() {
        setBackgroundTintList(null);
    }

    public void showCorrect() {
        setCorrect();
    }

    public void showWrong() {
        setIncorrect();
    }

    // shows which choice was the right one once the round is over
    public void revealAnswer() {
        setCorrect();
    }

    public void resetState() {
        clearValidation();
    }

    public void select() {
        showState(SELECTED);
    }

    public void deselect() {
        clearValidation();
    }
}
