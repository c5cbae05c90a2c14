/*
 * Static helpers that show a word's confidence state in a row. resetBars and animateBars work as a
 * pair: resetBars sets both bars to a 0–100 range at zero, and animateBars fills them.
 * bindConfidence chooses a coloured circle, a headline, a body and the last-practised text from
 * whether the word was practised and from its score. It also makes a tap on the circle show that
 * text in a coloured alert.
 */
package app.ui.confidence;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.SpeedSwedish.R;

import app.util.UiUtils;

public class ConfidenceUi {
    /**
     * Both bars animate from their current progress to 100 over one second at constant speed, so
     * calling resetBars first makes them fill from empty.
     */
    public static void animateBars(ProgressBar scoreBar, ProgressBar practiceBar) {
        for(ProgressBar bar: new ProgressBar[]{scoreBar, practiceBar}){
            ObjectAnimator animator = ObjectAnimator.ofInt(bar, "progress", 100)
                    .setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    public static void resetBars(ProgressBar scoreBar, ProgressBar practiceBar){
        scoreBar.setMax(100);
        practiceBar.setMax(100);
        scoreBar.setProgress(0);
        practiceBar.setProgress(0);
    }

    /**
     * A null lastPractised wins over any score. The int score is compared with 2.5, so 3 or more
     * is green, -3 or less is red, and -2 through 2 is orange; for example 0 gives orange and 3
     * gives green.
     */
    public static void bindConfidence(String lastPractised, String word, int userConfidence, Context context,
                                          String lastTestedStr, TextView lastPractised1, ImageView confidenceRating){
        int resourceCode;
        String msg;
        // Stays empty only for words not yet practised.
        String alertBody = "";
        String color;
        if(lastPractised == null){ // not practiced
            resourceCode = R.drawable.grey_circle;
            msg = String.format(context.getString(R.string.havnt_practised_this_word), word);
            lastPractised1.setText(context.getString(R.string.not_practised_yet));
            color = "#c5c5c5";
        } else if (userConfidence > 2.5) { // know word
            resourceCode = R.drawable.green_circle;
            msg = String.format(context.getString(R.string.you_know_word), word);
            alertBody = context.getString(R.string.confident_with_word);
            color = "#1BE00D";
            lastPractised1.setText(context.getString(R.string.last_practised) + lastTestedStr);
        } else if(userConfidence < -2.5) { // not confident
            resourceCode = R.drawable.red_circle;
            msg = String.format(context.getString(R.string.requires_practise_word), word);
            alertBody = context.getString(R.string.requires_practise_msg);
            color = "#ff0000";
            lastPractised1.setText(context.getString(R.string.last_practised) + lastTestedStr);
        } else { // ok with word
            resourceCode = R.drawable.orange_circle;
            msg = String.format(context.getString(R.string.your_familiar_word), word);
            alertBody = context.getString(R.string.your_familiar_msg);
            color = "#ffc400";
            lastPractised1.setText(context.getString(R.string.last_practised) + lastTestedStr);
        }

        confidenceRating.setImageResource(resourceCode);

        // Copies are made so the lambda captures effectively final values.
        String finalMsg = msg;
        String finalAlertBody = alertBody;
        String finalColor = color;
        // The context must be an Activity, or the cast throws when the circle is tapped.
        confidenceRating.setOnClickListener((v)-> {
            UiUtils.showColoredAlert(finalMsg, finalAlertBody, 7500, finalColor, R.drawable.ic_pencil_white_24dp, (Activity) context);
        });
    }
}
