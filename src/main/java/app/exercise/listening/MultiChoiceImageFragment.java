/*
 * Runs a picture-matching quiz over the level-2 word list from the host activity. Each round shows
 * and speaks a word's first translation and fills four shuffled image choices, one right and three
 * wrong. showWord advances currentIndex only when its slide-out animation ends, so the answer
 * handlers read the word on screen at currentIndex - 1. A wrong answer appends the word to the end
 * of the list so it is asked again. Once currentIndex reaches the list's current size, control
 * returns to the host through nextExercise.
 */
package app.exercise.listening;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Utils.ValidationViews.ValidationFrameView;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.practise.IPractise;
import app.practise.ValidationViewPair;

import com.thekhaeng.pushdownanim.PushDownAnim;

import app.util.SpeechHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiChoiceImageFragment extends Fragment {

    /**
     * Host activity, set in onAttach; words, images and answer recording all go through it.
     */
    private IPractise practiseListener;


    private ValidationFrameView choiceA, choiceB, choiceC, choiceD;
    private ImageView imageA, imageB, imageC, imageD;
    private TextView testWordText;
    /**
     * The four frame/image pairs, reshuffled every round; position 0 holds the correct choice.
     */
    private List<ValidationViewPair> choicePairs;


    /**
     * Grows during the quiz as wrong answers re-queue words.
     */
    private List<Word> words;
    /**
     * Size of the list as first loaded; positions at or past this hold re-queued words.
     */
    private int wordCount;
    /**
     * Rounds started so far; it is one past the on-screen word's position once that round has
     * begun.
     */
    private int currentIndex;

    public MultiChoiceImageFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here fails fast, so later calls through practiseListener need no type check.
        if (context instanceof IPractise) {
            practiseListener = (IPractise) context;
        } else {
            throw new RuntimeException(context + " must implement IPractise");
        }
    }


    /**
     * Marks the tap right, records it unless the word was re-queued, locks all choices and starts
     * the next round after one second.
     */
    public void onCorrectAnswer(ValidationFrameView view) {
        view.markCorrect();
        SpeechHelper.playCorrectSound(getContext());

        // Words re-queued after a wrong answer are not recorded again
        if (currentIndex > wordCount) {

        } else {
            practiseListener.recordAnswer(true, words.get(currentIndex - 1).getId(), false);
        }
        practiseListener.updateNavigation(2,false);
        
        // Removing the listeners stops a second tap from recording or advancing twice before the
        // delayed round begins.
        for (ValidationViewPair viewPair : choicePairs) {
            viewPair.validationView.setOnClickListener(null);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextWord();
            }
        }, 1000);
    }

    /**
     * Marks the tap wrong, reveals the right choice and re-queues the word, then waits two seconds
     * so the answer can be seen.
     */
    public void onWrongAnswer( ValidationFrameView view) {
        view.markIncorrect();
        practiseListener.onWrongAnswer(words.get(currentIndex - 1).getWord());
        // This raises words.size(), which pushes back showNextWord's end test. Example: with 5
        // words, a miss on the second makes the list 6 long, and the sixth round repeats it.
        words.add(words.get(currentIndex - 1));

        // Position 0 holds the correct image since the last shuffle, so the right answer is
        // highlighted beside the wrong one.
        choicePairs.get(0).validationView.markCorrect();

        // Example: with wordCount 5, a re-queued word at position 5 runs with currentIndex 6, so a
        // miss on it is not recorded.
        if (currentIndex > wordCount) {

        } else {
            practiseListener.recordAnswer(false, words.get(currentIndex -1).getId(), false);
        }


        for (ValidationViewPair viewPair : choicePairs) {
            viewPair.validationView.setOnClickListener(null);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextWord();
            }
        }, 2000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views must be bound before createChoicePairs wraps them, and the words loaded before
        // showNextWord reads them.
        View root = inflater.inflate(R.layout.fragment_exercise_multi_choice_image, container, false);
        bindViews(root);
        loadWords();
        createChoicePairs();
        showNextWord();
        practiseListener.setTitle("Match To Picture!");

        return root;
    }

    private void bindViews(View root) {
        choiceA = root.findViewById(R.id.choice_a);
        choiceB = root.findViewById(R.id.choice_b);
        choiceC = root.findViewById(R.id.choice_c);
        choiceD = root.findViewById(R.id.choice_d);

        imageA = root.findViewById(R.id.img_choice_a);
        imageB = root.findViewById(R.id.img_choice_b);
        imageC = root.findViewById(R.id.img_choice_c);
        imageD = root.findViewById(R.id.img_choice_d);

        testWordText = root.findViewById(R.id.test_word_txt);
    }

    private void loadWords() {
        words = practiseListener.getWordsForLevel(2);
        wordCount = words.size();
    }

    /**
     * Insertion order does not matter because showChoices shuffles before each round; currentIndex
     * also restarts at the first word.
     */
    private void createChoicePairs() {
        choicePairs = new ArrayList<ValidationViewPair>() {{
            add(new ValidationViewPair(choiceA, imageA));
            add(new ValidationViewPair(choiceB, imageB));
            add(new ValidationViewPair(choiceC, imageC));
            add(new ValidationViewPair(choiceD, imageD));
        }};

        currentIndex = 0;
    }

    private void showNextWord() {

        // The list's current size includes re-queued words, so the quiz ends only after each of
        // them has been shown.
        if (currentIndex == words.size()) {
            practiseListener.nextExercise();
            return;
        }

        Word word = words.get(currentIndex);

        // showChoices reads positions 0 to 2 of this list, so the host must return at least three
        // bitmaps.
        final List<Bitmap> wrongImages = practiseListener.loadImages(word.getWord());
        showWord(word, wrongImages);
    }


    /**
     * The prompt slides out first; only when that ends is the translation spoken and shown,
     * currentIndex bumped and the choices refilled, then the prompt slides back in.
     */
    public void showWord(final Word Word, final List<Bitmap> wrongImages) {
        final Translation Translation = Word.getTranslations().get(0);

        YoYo.with(Techniques.SlideOutRight)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        SpeechHelper.speakWord(getContext(), Translation.getWord(), false, null);
                        testWordText.setText(Translation.getWord());
                        // Because the increment happens here, every answer handler looks up the
                        // current word with currentIndex - 1.
                        currentIndex++;

                        showChoices(Word.getWord(), wrongImages);


                        YoYo.with(Techniques.SlideInLeft)
                                .duration(150)
                                .playOn(testWordText);
                    }
                })
                .duration(150)
                .playOn(testWordText);
    }

    /**
     * Each pair's position is read inside its fade-out callback, after the shuffle, and that
     * position picks its image and click handler.
     */
    private void showChoices(String word, final List<Bitmap> images) {
        Collections.shuffle(choicePairs);

        for (final ValidationViewPair viewPair : choicePairs) {
            PushDownAnim.setPushDownAnimTo(viewPair.validationView);


            viewPair.validationView.reset();

            YoYo.with(Techniques.FadeOut)
                    .duration(150)

                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {

                            // After shuffling, the first pair holds the correct image
                            if (choicePairs.indexOf(viewPair) == 0) {


                                // The correct picture is loaded separately; the wrong ones come
                                // from the list fetched in showNextWord.
                                choicePairs.get(0).imageView.setImageBitmap(practiseListener.loadImage(word));
                                choicePairs.get(0).validationView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onCorrectAnswer((ValidationFrameView) view);
                                    }
                                });

                            } else {
                                // Positions 1 to 3 map to wrong images 0 to 2; for example, the
                                // pair now at position 2 shows images.get(1).
                                int index = choicePairs.indexOf(viewPair);
                                viewPair.imageView.setImageBitmap(images.get(index - 1));

                                viewPair.validationView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onWrongAnswer((ValidationFrameView) view);
                                    }
                                });
                            }

                            YoYo.with(Techniques.FadeIn)
                                    .duration(150)
                                    .playOn(viewPair.imageView);
                        }
                    })
                    .playOn(viewPair.imageView);


        }
    }


}
