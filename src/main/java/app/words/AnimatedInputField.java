/*
 * Wraps a text field and the view under it that shows validation messages, using the shown flag so
 * the entrance and exit animations play only when the state changes.
 */
package app.words;

import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputEditText;

public class AnimatedInputField {

    public TextInputEditText inputField;
    public TextView hintView;
    /**
     * True while an error message is displayed.
     */
    public boolean shown;

    public AnimatedInputField(TextInputEditText inputField, TextView hintView) {
        this.inputField = inputField;
        this.hintView = hintView;
        this.shown = false;
    }

    public TextView getErrorView() {
        return hintView;
    }

    public TextInputEditText getEditText() {
        return inputField;
    }

    public void showError(String hint) {
        hintView.setText(hint);
        // A repeated error replaces the text without replaying the 500 ms entrance animation.
        if (!shown) {
            YoYo.with(Techniques.StandUp).duration(500).playOn(hintView);
        }
        shown = true;
    }

    public void hideError() {
        if (shown) {
            // The text is cleared only when the fade-out ends, so the message stays readable while
            // it fades.
            YoYo.with(Techniques.FadeOut).duration(500).onEnd(animator -> hintView.setText("")).playOn(hintView);
            shown = false;
        }
    }

    /**
     * Behaves exactly like hideError.
     */
    public void setValid() {
        if (shown) {
            YoYo.with(Techniques.FadeOut).duration(500).onEnd(animator -> hintView.setText("")).playOn(hintView);
            shown = false;
        }
    }
}
