/*
 * Runs a listen-and-choose exercise in which the learner reads a prompt and taps three option
 * buttons to hear each candidate spoken, then submits the one that matches. onCreateView fixes the
 * setup order: it binds views, wires the buttons, samples three phrases, wires and shuffles the
 * options, then picks the answer from the shuffled list. The host activity, cast to IPractise in
 * onAttach, supplies the phrases, the audio session and the navigation calls. After one submit the
 * answered flag locks the options, and the submit button switches to a continue action that asks
 * the host for the next exercise.
 */
package app.exercise.sentence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.Phrase.Filler;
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

public class SentenceOptionsFragment extends Fragment {

    /**
     * Set by onOptionChosen and cleared by loadPhrases. While true, option taps only hide the
     * floating word, and skipListening does nothing.
     */
    public boolean answered;
    public List<Phrase> phrases;
    public Phrase currentPhrase;
    public TextView phraseToMatchTxt;
    public ValidationTextView matchButton1, matchButton2, matchButton3;
    public ValidationTextView[] matchButtons;
    public FrameLayout floatingWordFrame;
    public Button submitButton, cantListenButton, answerSoundButton;
    public LinearLayout correctAnswerHolder;
    public TextView correctAnswerTitleTxt, correctAnswerContentTxt;
    public ConstraintLayout rootLayout;
    /**
     * All three are indices into phrases and matchButtons, so they must stay within 0..2 once set.
     * loadPhrases resets correctIndex and selectedIndex to -1 before any selection. A fillerIndex
     * of -1 means the whole phrase is used instead of one of its fillers.
     */
    public int correctIndex, selectedIndex, fillerIndex;
    public WordViewModel audioHelper;
    public IPractise practiseListener;
    /**
     * Flips when the already selected option is tapped again and is passed as the flag argument to
     * SpeechHelper.speakText.
     */
    public boolean toggled;

    public SentenceOptionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast here, so every later practiseListener call can assume a non-null host.
        if(!(context instanceof IPractise))
            throw new RuntimeException(context + " must implement IPractise");

        practiseListener = (IPractise) context;
        audioHelper = practiseListener.getSession();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exercise_sentence_listen_options, container, false);

        // setupButtons builds matchButtons, and setupOptionButtons indexes into it, so
        // setupButtons must run first. loadPhrases must come before setupOptionButtons, because
        // that method shuffles the sampled list.
        bindViews(view);

        setupButtons();

        practiseListener.setTitle("Find The Translation");

        loadPhrases();

        setupOptionButtons();

        loadPhrase();

        return view;
    }

    /**
     * Each option stands for phrases.get(i) at tap time. The list is shuffled here before
     * loadPhrase picks correctIndex, so button i, phrase i and the answer index all refer to the
     * same shuffled order.
     */
    public final void setupOptionButtons(){
        for(int i = 0; i < 3; i++){

            PushDownAnim.setPushDownAnimTo(matchButtons[i]);

            final int finalI = i;

            matchButtons[i].setOnClickListener(view -> {
                hideFloatingWord();

                if(answered)
                    return;

                // Tapping the same button twice gives true, then false on a third tap; tapping a
                // different button resets the flag to false.
                toggled = selectedIndex == finalI ? !toggled : false;
                Phrase phrase = phrases.get(finalI);
                // Applies the current phrase's filler index to every option. For example, with
                // fillerIndex 2 an option that has only 2 fillers fails the size check, so its
                // whole phrase is spoken instead.
                String tar = (fillerIndex != -1 && phrase.getFillers() != null && phrase.getFillers().size() > fillerIndex) ? ((Filler) phrase.getFillers().get(fillerIndex)).getTar() : phrase.getEsPhrase();

                SpeechHelper.speakText(getContext(), tar, toggled, null);
                for(int c = 0; c < 3; c++){
                    if(c != finalI){ // telling the other buttons to toggle back
                        matchButtons[c].deselect();
                    }
                }
                matchButtons[finalI].select();
                selectedIndex = finalI;
                submitButton.setEnabled(true);
            });
        }
        // Reorders the sampled list, so the answer index loadPhrase picks is taken from the
        // shuffled order.
        Collections.shuffle(phrases);
    }

    /**
     * Submit starts disabled. An option tap enables it, so selectedIndex is valid whenever the
     * submit handler reaches onOptionChosen.
     */
    public final void setupButtons(){
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(view -> {
            // The button text marks the phase: onOptionChosen sets it to the continue string, so a
            // second press moves on instead of grading again.
            if(submitButton.getText().toString().equals(getString(R.string.continue_str))) {
                submitButton.setPressed(true);
                practiseListener.nextExercise();
            } else
                onOptionChosen(matchButtons[selectedIndex]);
        });
        cantListenButton.setOnClickListener(view -> {
            skipListening();
        });
        rootLayout.setOnClickListener(view -> hideFloatingWord());
        // Built here rather than in bindViews, so setupOptionButtons and the submit handler depend
        // on this method having run.
        matchButtons = new ValidationTextView[]{matchButton1, matchButton2, matchButton3};
        correctAnswerHolder.setVisibility(View.GONE);
    }

    public final void showResult(boolean success){
        // Shows the answer position counted from one. For example, correctIndex 1 reads as "Option
        // 2".
        correctAnswerTitleTxt.setText(success ? "Great Job!" : getString(R.string.correct_answer_semicolon) + String.format(" Option %d", correctIndex + 1));
        String tar = fillerIndex == -1 ? currentPhrase.getEsPhrase() : ((Filler) currentPhrase.getFillers().get(fillerIndex)).getTar();
        answerSoundButton.setOnClickListener(view -> SpeechHelper.speakText(getContext(), tar, false, null));
        correctAnswerContentTxt.setText(tar);
        correctAnswerHolder.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.BounceInUp).duration(500).playOn(correctAnswerHolder);
    }

    public final void loadPhrase(){
        // The result indexes both phrases and matchButtons, so it must land in 0..2.
        correctIndex = AppUtils.randomInt(0, 2);

        currentPhrase = phrases.get(correctIndex);
        fillerIndex = currentPhrase.getFillerNum();
        // The prompt is the definition side, either of the whole phrase or of the chosen filler,
        // matching the spoken target side used in the option taps.
        String def = fillerIndex == -1 ? currentPhrase.getDefPhrase() : ((Filler) currentPhrase.getFillers().get(fillerIndex)).getDef();

        Phrase.highlightWords(audioHelper, def, false, phraseToMatchTxt, getChildFragmentManager(), floatingWordFrame, null);
    }

    /**
     * Guarded by answered, so a skip cannot follow a graded answer in the same exercise.
     */
    public final void skipListening(){
        if(answered)
            return;

        practiseListener.openScreen(SentenceOptionsFragment.class, true, true);
        practiseListener.updateProgress();
        practiseListener.nextExercise();
    }

    public final void onOptionChosen(ValidationTextView clickedButton){
        answered = true;

        if(selectedIndex == correctIndex) {
            SpeechHelper.playCorrectSound(getContext());
            clickedButton.showCorrect();
            // Only the correct button loses its listener. On a wrong answer the buttons stay
            // wired, but the answered flag makes their taps only hide the floating word.
            clickedButton.setOnClickListener(null);
            practiseListener.updateNavigation(1, false);
        }else {
            clickedButton.showWrong();
            matchButtons[correctIndex].showCorrect();
            practiseListener.updateProgress();
        }

        showResult(selectedIndex == correctIndex);
        submitButton.setText(getString(R.string.continue_str));
    }

    public final void bindViews(View view){
        phraseToMatchTxt = (TextView) view.findViewById(R.id.phrase_to_match_txt);
        matchButton1 = (ValidationTextView) view.findViewById(R.id.phrase_match_btn_1);
        matchButton2 = (ValidationTextView) view.findViewById(R.id.phrase_match_btn_2);
        matchButton3 = (ValidationTextView) view.findViewById(R.id.phrase_match_btn_3);
        floatingWordFrame = (FrameLayout) view.findViewById(R.id.floating_word_frame);
        submitButton = (Button) view.findViewById(R.id.submit_phrase_btn);
        cantListenButton = (Button) view.findViewById(R.id.cant_listen_btn);
        answerSoundButton = (Button) view.findViewById(R.id.answer_sound_btn);
        correctAnswerHolder = (LinearLayout) view.findViewById(R.id.correct_answer_holder);
        correctAnswerTitleTxt = (TextView) view.findViewById(R.id.correct_answer_title_txt);
        correctAnswerContentTxt = (TextView) view.findViewById(R.id.correct_answer_content_txt);
        rootLayout = (ConstraintLayout) view.findViewById(R.id.root_layout);
    }

    public final void hideFloatingWord(){
        YoYo.with(Techniques.FadeOut).duration(200)
                .onEnd(animator -> floatingWordFrame.setVisibility(View.GONE)).playOn(floatingWordFrame);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // Cleared before the base call, so the next tap on the still-selected option flips the
        // flag back to true.
        toggled = false;
        super.onResume();
    }



    /**
     * Draws three phrases from the host. The option loops use a fixed count of three, so they need
     * a sample of that size.
     */
    public final void loadPhrases(){
        phrases = AppUtils.randomSample(practiseListener.getPhrases(), 3);

        answered = false;
        correctIndex = -1;
        selectedIndex = -1;
    }
}
