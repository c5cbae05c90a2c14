/*
 * Tints the underline of an answer field green, amber or red for a right, nearly right or wrong
 * answer, or removes the tint. The show and reset methods call the set method for the same state.
 */
package co.uk.MiteVel.Utils.ValidationViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Answer input that shows whether the typed answer was right, nearly right or wrong
 * by tinting its underline.
 */
public class ValidationEditText extends EditText {

    /**
     * ValidationFrameView and ValidationTextView use these same colours, so changing one changes
     * every answer view.
     */
    public static final int CORRECT = Color.parseColor("#1BE00D");
    public static final int ALMOST = Color.parseColor("#ffc400");
    public static final int WRONG = Color.parseColor("#ff0000");

    public ValidationEditText(Context context) {
        super(context);
    }

    public ValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCorrect() {
        setBackgroundTintList(ColorStateList.valueOf(CORRECT));
    }

    public void setAlmostCorrect() {
        setBackgroundTintList(ColorStateList.valueOf(ALMOST));
    }

    public void setIncorrect() {
        setBackgroundTintList(ColorStateList.valueOf(WRONG));
    }

    public void resetValidation() {
        // A null tint list clears the tint, so the field returns to its normal underline.
        setBackgroundTintList(null);
    }

    public void showCorrect() {
        setCorrect();
    }

    public void showAlmost() {
        setAlmostCorrect();
    }

    public void showWrong() {
        setIncorrect();
    }

    public void reset() {
        resetValidation();
    }
}
