package app.words;

import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputEditText;

public class AnimatedInputField {

    public TextInputEditText inputField;
    public TextView hintView;
    public boolean shown;

    public AnimatedInputField(TextInputEditText inputField, TextView hintView) {
        this.inputField = inputField;
        this.hintView = hintView;
        this.shown = false;
    }

    public TextView getHintView() {
        return hintView;
    }

    public TextInputEditText getInputField() {
        return inputField;
    }

    public void showHint(String hint) {
        hintView.setText(hint);
        if (!shown) {
            YoYo.with(Techniques.StandUp).duration(500).playOn(hintView);
        }
        shown = true;
    }

    public void hideHint() {
        if (shown) {
            YoYo.with(Techniques.FadeOut).duration(500).onEnd(animator -> hintView.setText("")).playOn(hintView);
            shown = false;
        }
    }

    public void clearHint() {
        if (shown) {
            YoYo.with(Techniques.FadeOut).duration(500).onEnd(animator -> hintView.setText("")).playOn(hintView);
            shown = false;
        }
    }
}
