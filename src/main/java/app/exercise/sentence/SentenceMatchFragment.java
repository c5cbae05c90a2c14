/*
 * Runs a three-item matching exercise. Three random phrases from the host fill three buttons with
 * one side of each phrase, the prompt shows the other side, and the learner taps the button whose
 * tag matches the prompt's id. loadPhrases must run before setupButtons and showCurrentPhrase,
 * because both read phrases, spanishFirst and currentIndex. The canAnswer flag blocks taps while a
 * result or a prompt animation is still running. After the third correct match, the host's
 * finishPractise is called.
 */
package app.exercise.sentence;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Utils.ValidationViews.ValidationTextView;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.data.repository.WordViewModel;
import app.practise.IPractise;
import app.util.AppUtils;
import app.util.SpeechHelper;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Collections;
import java.util.List;

public class SentenceMatchFragment extends Fragment {

    //Views
    public TextView phraseTxt;
    public ValidationTextView matchButton1, matchButton2, matchButton3;
    public FrameLayout floatingWordFrame;
    public ConstraintLayout rootLayout;

    //Helpers
    public boolean spanishFirst, canAnswer;
    /**
     * Counts correct matches, and also indexes the phrase currently shown in the prompt.
     */
    public int currentIndex;
    public List<Phrase> phrases;
    public IPractise practiseHost;
    public String currentId;
    public ValidationTextView[] matchButtons;
    public WordViewModel phraseSource;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IPractise) {
            practiseHost = (IPractise) context;
            phraseSource = practiseHost.getViewModel();
        } else {
            throw new RuntimeException(context + " must implement IPractise");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_exercise_sentence_match, container, false);
        bindViews(v);
        practiseHost.setTitle(getString(R.string.match_the_pairs));
        loadPhrases();
        setupButtons();
        showCurrentPhrase();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void checkAnswer(ValidationTextView v) {
        // Each button's tag was set from a phrase id in setupButtons, and currentId from the
        // prompt's phrase.
        if(v.getTag() == currentId) {
            practiseHost.recordAnswer(true, currentId + "", false);
            practiseHost.addProgress(3, false);
            SpeechHelper.playCorrectSound(getContext());

            currentIndex++;
            v.setCorrect();
            // The correct mark shows for one second and then turns to the valid look; the button
            // loses its listener, so it cannot be matched again.
            new Handler().postDelayed(v::setValid,1000);
            v.setOnClickListener(null);
            YoYo.with(Techniques.SlideOutRight).duration(500).onEnd(v1 -> {
                // The next prompt, or the end of the session, waits for the slide-out to finish.
                // canAnswer stays false until the next prompt has slid in.
                if(currentIndex == 3) {
                    practiseHost.finishPractise();
                }else{
                    showCurrentPhrase();
                }
            }).playOn(phraseTxt);

        } else {
            v.setIncorrect();

            // A wrong tap shows its mark for one second, then clears it and allows another try.
            new Handler().postDelayed(() -> {
                v.clearValidation();
                canAnswer = true;
            },1000);
        }
    }

    public final void bindViews(View v) {
        phraseTxt = v.findViewById(R.id.phrase_to_match_txt);
        matchButton1 = v.findViewById(R.id.phrase_match_btn_1);
        matchButton2 = v.findViewById(R.id.phrase_match_btn_2);
        matchButton3 = v.findViewById(R.id.phrase_match_btn_3);
        floatingWordFrame = v.findViewById(R.id.floating_word_frame);
        rootLayout = v.findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(view -> hideFloatingWord());
        // Fixed order of the three buttons, indexed the same way as phrases in setupButtons.
        matchButtons =  new ValidationTextView[]{matchButton1, matchButton2, matchButton3};
    }

    public final void hideFloatingWord() {
        YoYo.with(Techniques.FadeOut).duration(200).onEnd(animator -> {
            floatingWordFrame.setVisibility(View.GONE);
        }).playOn(floatingWordFrame);
    }

    public final void loadPhrases() {
        // Three random phrases are drawn; setupButtons and showCurrentPhrase read indices 0 to 2,
        // so the list must hold at least three.
        phrases = AppUtils.randomSample(practiseHost.getPhrases(), 3);
        // When randomInt returns 0, the prompt shows the Es side and the buttons show the Def
        // side; otherwise the sides are swapped.
        spanishFirst = AppUtils.randomInt(0, 1) == 0;
        currentIndex = 0;
        canAnswer = true;
    }

    public final void setupButtons() {

        for (int i = 0; i < 3; i++) {
            Phrase p = phrases.get(i);
            PushDownAnim.setPushDownAnimTo(matchButtons[i]);
            matchButtons[i].setText(spanishFirst ? p.getDefPhraseFilled() : p.getEsPhraseFilled());
            // The tag holds the phrase id that checkAnswer compares with currentId.
            matchButtons[i].setTag(p.getId());
            final int index = i;
            matchButtons[i].setOnClickListener(v -> {
                hideFloatingWord();
                if (!canAnswer)
                    return;

                // canAnswer is cleared after the check. A wrong answer therefore reopens answering
                // only after its one-second delay.
                checkAnswer(matchButtons[index]);
                canAnswer = false;
            });
        }
        // Buttons were filled in sample order, and shuffling only the prompt order keeps prompts
        // from lining up with button positions.
        Collections.shuffle(phrases);
    }

    public final void showCurrentPhrase() {
        final Phrase p = phrases.get(currentIndex);

        // Only the Es side is spoken, both on display and when the prompt is tapped.
        if(spanishFirst) {
            SpeechHelper.speakText(getContext(), p.getEsPhraseFilled(), false, null);
            phraseTxt.setOnClickListener(v -> {
                SpeechHelper.speakText(getContext(), p.getEsPhraseFilled(), false, null);
            });
        }

        phraseTxt.setText(spanishFirst ? p.getEsPhraseFilled() : p.getDefPhraseFilled());
        currentId = p.getId();
        Phrase.highlightWords(phraseSource, phraseTxt.getText().toString(), spanishFirst, phraseTxt, getChildFragmentManager(), floatingWordFrame, null);

        // Answers are accepted again once the slide-in ends.
        YoYo.with(Techniques.SlideInLeft).duration(500).onEnd(animator -> {
            canAnswer = true;
        }).playOn(phraseTxt);
    }
}
