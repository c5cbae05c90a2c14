package app.exercise.listening;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Utils.ValidationViews.ValidationFrameView;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.practise.IPractise;
import app.practise.ValidationViewPair;

import app.util.SpeechHelper;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In this type of exercise a word is spoken aloud and the user is prompted to select which of
 * three images is the correct one.
 */
public class ImageListeningFragment extends Fragment {
    /**
     * Set by loadWord; the answer handlers read its id, so it must be loaded before any choice can
     * be tapped.
     */
    private Word word;

    private ValidationFrameView choiceA, choiceB, choiceC;
    private ImageView choiceAImage, choiceBImage, choiceCImage;
    private Button playSoundButton, cantListenButton;
    private List<ValidationViewPair> choices;
    private TextView hintText;

    private IPractise callback;
    private boolean slowAudio;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_image_listening, container, false);

        // Initialise the views
        bindViews(view);
        // Must run after bindViews, because the pairs are built from the bound views, and before
        // loadWord, which shuffles them.
        setupButtons();

        // Initialise the exercise with a word.
        loadWord();

        callback.setTitle(getString(R.string.listen));

        return view;
    }

    /**
     * Every later callback call assumes this cast succeeded. A host that doesn't implement
     * IPractise fails here, at attach time.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof IPractise)) {
            throw new RuntimeException(context + " must implement IPractise");
        }

        callback = (IPractise) context;
    }

    private void bindViews(View frag) {
        choiceA         = frag.findViewById(R.id.choice_a);
        choiceB         = frag.findViewById(R.id.choice_b);
        choiceC         = frag.findViewById(R.id.choice_c);
        choiceAImage    = frag.findViewById(R.id.img_choice_a);
        choiceBImage    = frag.findViewById(R.id.img_choice_b);
        choiceCImage    = frag.findViewById(R.id.img_choice_c);
        playSoundButton = frag.findViewById(R.id.play_sound_btn);
        cantListenButton= frag.findViewById(R.id.cant_listen_btn);
        hintText        = frag.findViewById(R.id.correct_hint_txt);
    }

    private void setupButtons() {
        // Put the views into a list for ease of access later on
        choices = new ArrayList<ValidationViewPair>() {{
            add(new ValidationViewPair(choiceA, choiceAImage));
            add(new ValidationViewPair(choiceB, choiceBImage));
            add(new ValidationViewPair(choiceC, choiceCImage));
        }};

        // Set the cant listen button
        cantListenButton.setOnClickListener(view -> {
            callback.openScreen(TextListeningFragment.class, true, false);
            callback.openScreen(ImageListeningFragment.class, true, false);
            callback.updateProgress();
            callback.nextExercise();
        });


    }

    private void loadWord() {
        // This always takes the first level-1 word; an empty list throws IndexOutOfBoundsException
        // here.
        word = callback.getWordsForLevel(1).get(0);
        // These are the wrong-answer images; setupChoices reads indices 0 and 1, so at least two
        // are needed.
        List<Bitmap> images = callback.loadImages(word.getWord());
        showWord(word, images);
    }

    private void showWord(Word word, List<Bitmap> images) {
        // Get the first translation
        Translation translation = word.getTranslations().get(0);

        // Set the word/hint text
        hintText.setText(String.format("%s = %s", translation.getWord(), word.getWord()));
        // A 1 ms fade hides the hint straight away but keeps it in the layout, so BounceInUp can
        // reveal it after an answer.
        YoYo.with(Techniques.FadeOut)
                .duration(1)
                .playOn(hintText);

        // Make it say the translated word
        SpeechHelper.speak(requireContext(), translation.getWord(), false, null);

        // Set the play sound button
        playSoundButton.setOnClickListener(view -> {
            // slowAudio starts false, so the first tap plays at normal speed and later taps
            // alternate between slow and normal.
            SpeechHelper.speak(requireContext(),
                    translation.getWord(),
                    slowAudio, null);

            // Toggle the slow audio boolean
            slowAudio = !slowAudio;
        });

        // Load the choices
        setupChoices(word.getWord(), images);
    }

    /**
     * After the shuffle, whichever pair lands at index 0 gets the correct image, so the right
     * answer sits at a random one of A, B and C. Index 1 shows images.get(0) and index 2 shows
     * images.get(1).
     */
    private void setupChoices(String word, List<Bitmap> images) {
        // Shuffle the choices list
        Collections.shuffle(choices);

        // Set the image views to the correct/incorrect bitmaps
        for (ValidationViewPair x : choices) {
            PushDownAnim.setPushDownAnimTo(x.validationView);
            // Clears any correct or wrong state left on the view from an earlier word.
            x.validationView.reset();

            // Are we dealing with the correct bitmap?
            if (choices.indexOf(x) == 0) {
                // Retrieve the correct bitmap
                Bitmap correct = callback.loadImage(word);

                // Render the bitmap
                choices.get(0).imageView.setImageBitmap(correct);
                choices.get(0).validationView.setOnClickListener(vew ->
                        onChoiceCorrect((ValidationFrameView) vew));
            } else {
                x.imageView.setImageBitmap(images.get(choices.indexOf(x) - 1));
                x.validationView.setOnClickListener(vew ->
                        onChoiceWrong((ValidationFrameView) vew));
            }
        }
    }

    private void onChoiceCorrect(ValidationFrameView view) {
        view.showCorrect();
        SpeechHelper.playCorrectSound(requireContext());
        callback.recordAnswer(true, this.word.getId(), false);
        callback.updateNavigation(1, false);

        // Make the buttons/image view un-clickable
        for (ValidationViewPair x : choices) {
            // With the listeners removed only the first tap counts, and nextExercise is posted
            // only once.
            x.validationView.setOnClickListener(null);
        }

        // In practise mode move on quickly, otherwise show the hint text first
        if (callback.isPractiseMode()) {
            // Move to the next exercise
            Handler h = new Handler();
            // Practise mode moves on after 500 ms; otherwise the hint gets 3000 ms to be read.
            h.postDelayed(() -> callback.nextExercise(), 500);
        } else {
            YoYo.with(Techniques.BounceInUp)
                    .duration(500)
                    .playOn(hintText);

            // Move to the next exercise
            Handler h = new Handler();
            h.postDelayed(() -> callback.nextExercise(), 3000);
        }
    }

    private void onChoiceWrong(ValidationFrameView view) {
        view.showWrong();
        this.callback.onWrongAnswer(word.getWord());
        // The correct choice is revealed next to the wrong one.
        this.choices.get(0).validationView.showCorrect();
        this.callback.recordAnswer(false, word.getId(), false);

        // Make the buttons/image view un-clickable
        for (ValidationViewPair x : this.choices) {
            x.validationView.setOnClickListener(null);
        }

        // Show the hint text
        YoYo.with(Techniques.BounceInUp)
                .duration(500)
                .playOn(hintText);

        // Move to the next exercise
        Handler h = new Handler();
        h.postDelayed(() -> callback.nextExercise(), 3000);
    }
}
