/*
 * Runs one speaking exercise: it shows a word, a picture of a word, or a phrase, listens through
 * Android's SpeechRecognizer set to Swedish, and marks the answer right or wrong. onCreateView
 * binds the views, creates the recognizer, loads the item from the host activity (which must
 * implement IPractise) and asks for the microphone if it is not yet granted. Pressing the mic
 * button then starts listening, and this fragment's own RecognitionListener callbacks judge what
 * was heard. Phrase matching is split between onPartialResults and onResults, which share
 * matchedIndices, matchedStart, matchedCharPos and requiredWordCount. attemptCount and errorCount
 * decide when the skip option appears, and only the first judged attempt is reported through
 * recordAnswer.
 */
package app.exercise.listening;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.words.TranslationPair;
import app.practise.WordBitmapPair;
import app.practise.IPractise;
import app.util.StringMatcher;
import app.util.SpeechHelper;
import app.util.UiUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;

public class SpeechExerciseFragment extends Fragment implements RecognitionListener {

    private IPractise practiseListener;
    private CircularProgressButton startListeningButton;
    private TextView testWordText;
    private SpeechRecognizer speechRecognizer;
    private Button soundButton;
    private boolean soundPlaying;
    private Word wordToSay;
    private TextView correctAnswerText;
    private LinearLayout correctAnswerHolder;
    private Button skipButton;
    private TextView micExcuseText;
    /**
     * Counts recognizer errors since resetViews; it is kept apart from attemptCount, which counts
     * judged results.
     */
    private int errorCount;
    private boolean imageMode = false;
    private Bitmap blankBitmap;
    private ImageView imageToSay;
    private TextView sayThisText;
    /**
     * Number of results judged so far; while it is 0 the next result is the first, and only that
     * one is recorded.
     */
    private int attemptCount;
    private View tickIcon;
    private View crossIcon;
    private LinearLayout wordHolderLayout;

    private Button cantSpeakButton;


    /**
     * Set from practiseListener.isComplete() in prepareExercise; it switches matching to
     * word-by-word phrase mode and turns on partial results.
     */
    private boolean isPhrase;
    private Phrase phrase;

    /**
     * Zero-based positions of phrase words already heard in place. A fresh list is made on each
     * mic press, and the listening callbacks rely on that press having created it.
     */
    private List<Integer> matchedIndices;
    /**
     * matchedStart is the furthest matched word index, where highlightMatches begins its scan;
     * matchedCharPos is the character offset just past the last highlighted word, so a repeated
     * word is found at its next occurrence.
     */
    private int matchedStart = 0;
    private int matchedCharPos = 0;
    /**
     * Half the phrase's word count, rounded; it is recomputed by each highlightMatches call and
     * stays 0 until one runs.
     */
    private int requiredWordCount;
    /**
     * Its primary text is shown and spoken; its translation is shown after a correct answer.
     */
    private TranslationPair phrasePair;


    public SpeechExerciseFragment() {

    }

    public SpeechExerciseFragment(boolean imageMode) {
        this.imageMode = imageMode;
        // kept in the arguments too: the system recreates the fragment with the empty constructor
        Bundle args = new Bundle();
        args.putBoolean("imageMode", imageMode);
        setArguments(args);
    }

    /**
     * Returns the screen and counters to the start state, so the skip rules and first-attempt
     * recording begin again.
     */
    private void resetViews() {
        blankBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.blank);
        skipButton.setVisibility(View.GONE);
        micExcuseText.setVisibility(View.GONE);

        // A 1 ms fade hides the correct-answer panel at once, so showCorrect can bounce it in
        // later.
        YoYo.with(Techniques.FadeOut)
                .duration(1)
                .playOn(correctAnswerHolder);

        attemptCount = 0;
        errorCount = 0;
        soundPlaying = false;
    }

    private void trackScreen() {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "SpeechExerciseFragment", null /* class override */);
    }

    /**
     * After the alert the main button is labelled "next". The mic click handler sees that label
     * and leaves through finishExercise(true, false) instead of listening again.
     */
    private void showNetworkError() {
        UiUtils.showErrorAlert(getString(R.string.network_issue),
                getString(R.string.network_issue_msg), 6000, getActivity());

        showNextButton(getString(R.string.next));
    }

    private void setupMicButton() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        speechRecognizer.setRecognitionListener(this);


        // The button's label is its state: the continue label (after a correct answer) moves on,
        // the next label (after a network error) ends the exercise, and any other label starts a
        // new attempt. Labels are compared case-insensitively with the string resources, so these
        // must differ from the try-again text.
        startListeningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clear any highlighted matches from the previous attempt
                matchedIndices = new ArrayList<>();
                testWordText.setText(testWordText.getText().toString());

                // Kept off while listening; onResults and onError turn it back on.
                soundButton.setEnabled(false);

                if (startListeningButton.getText().toString().equalsIgnoreCase(getString(R.string.continue_str))) {

                    practiseListener.nextExercise();
                    return;
                } else if (startListeningButton.getText().toString().equalsIgnoreCase(getString(R.string.next))) {
                    finishExercise(true, false);
                    UiUtils.dismissAlert();
                    return;
                }

                // A value of 2 or more means showIncorrect has shown the skip button and excuse
                // text, so they fade out while the next attempt runs.
                if (attemptCount >= 2) {
                    YoYo.with(Techniques.FadeOut)
                            .duration(500)
                            .playOn(skipButton);
                    YoYo.with(Techniques.FadeOut)
                            .duration(500)
                            .playOn(micExcuseText);
                }

                // Morphs the button into its loading state; the label is cleared once the morph
                // runs.
                startListeningButton.startAnimation(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        startListeningButton.setText("");
                        return null;
                    }
                });

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);


                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "sv");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, R.string.say_something);

                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        "this package");

                // Partial results are asked for only with phrases; they feed onPartialResults, so
                // words light up while they are spoken.
                if (isPhrase) {
                    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS,true);
                }

                // If starting fails, the exception goes to Crashlytics and the user sees an alert
                // with its message.
                try {
                    speechRecognizer.startListening(intent);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);

                    UiUtils.showErrorAlert("Sorry, an error has occurred, unable to listen to speech.", ex.getLocalizedMessage(), 7500, getActivity());
                }

            }
        });
    }


    /**
     * Turns the button back to blue with a text label. The label passed in (continue or next) is
     * what the click handler checks on the next press.
     */
    private void showNextButton(final String buttonText) {
        tickIcon.setVisibility(View.GONE);
        startListeningButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#004B87")));
        
        startListeningButton.revertAnimation(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // The callback runs when the reverse animation ends, possibly after the fragment
                // has been detached, and then it does nothing.
                if (getContext() == null)
                    return null;

                startListeningButton.setText(buttonText);
                startListeningButton.setTextSize(32);
                startListeningButton.setPadding(0, 0, 0, 0);
                startListeningButton.setCompoundDrawables(null, null, null, null);

                return null;
            }
        });
    }

    /**
     * Same reverse animation as showNextButton, but with the try-again label, which the click
     * handler treats as a new listening attempt.
     */
    private void showTryAgain() {
        crossIcon.setVisibility(View.GONE);
        startListeningButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#004B87")));
        
        startListeningButton.revertAnimation(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (getContext() == null)
                    return null;

                startListeningButton.setTextSize(32);
                startListeningButton.setPadding(0, 0, 8, 0);
                startListeningButton.setText(getString(R.string.try_again));


                return null;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every call into the exercise flow goes through practiseListener, so a host that does not
        // implement IPractise is rejected here.
        if (context instanceof IPractise) {
            practiseListener = (IPractise) context;
        } else {
            throw new RuntimeException(context + " must implement IPractise");
        }
    }

    /**
     * openSelf asks the host to open this fragment class again with the given image-mode flag;
     * progress is then updated and the next exercise requested, in that order. Skip passes (false,
     * false), can't-speak passes (true, true), and "next" after a network error passes (true,
     * false).
     */
    private void finishExercise(boolean openSelf, boolean setImageMode) {
        if (openSelf)
            practiseListener.openScreen(SpeechExerciseFragment.class, setImageMode, true);

        practiseListener.updateProgress();
        practiseListener.nextExercise();
    }

    /**
     * Shows the red done state with the cross, then the try-again label one second later.
     * blankBitmap is decoded again only if resetViews did not leave one.
     */
    private void showIncorrect() {
        if (blankBitmap == null) {
            blankBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.blank);
        }

        if (blankBitmap != null) {
            startListeningButton.doneLoadingAnimation(ContextCompat.getColor(getActivity(), R.color.negativeRed), blankBitmap);
            crossIcon.setVisibility(View.VISIBLE);
            startListeningButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));

        }

        // attemptCount is not yet incremented for this result, so 2 means this is the third judged
        // result: results one, two and three see 0, 1 and 2.
        if (attemptCount >= 2 ) {
            skipButton.setVisibility(View.VISIBLE);
            micExcuseText.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.BounceInUp)
                    .duration(500)
                    .playOn(skipButton);

            YoYo.with(Techniques.BounceInUp)
                    .duration(500)
                    .playOn(micExcuseText);

        }

        // In image mode the first miss reveals the written word, which prepareExercise hid, as a
        // hint.
        if (imageMode && attemptCount == 0) {
            wordHolderLayout.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.BounceInUp)
                    .duration(500)
                    .playOn(wordHolderLayout);

        }

        // The one-second delay lets the red state show before the button reverts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showTryAgain();
            }
        }, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters: views are bound before anything touches them, the recognizer exists
        // before the button can be pressed, and imageMode is read before prepareExercise uses it.
        View root = inflater.inflate(R.layout.fragment_exercise_speech, container, false);
        // A fragment recreated through the empty constructor gets imageMode back from its
        // arguments here.
        if (getArguments() != null) imageMode = getArguments().getBoolean("imageMode");
        bindViews(root);
        setupMicButton();
        prepareExercise();
        resetViews();
        practiseListener.setTitle(getString(R.string.speak_exclamation));
        requestMicPermission();

        trackScreen();

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The result is only logged. A recognizer permission error reaches onError, which asks
        // again.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Log.d("kesD", "onRequestPermissionsResult: PERMISSION GRANTED");

        } else {
            Log.d("kesD","onRequestPermissionsResult: PERMISSION NOT GRANTED");
        }
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {

        // Network and server errors end the attempt with the next button. A permission error shows
        // the request dialog and the try-again label, and every other error shows try-again alone.
        if (error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_SERVER) {
            showNetworkError();
        } else if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            requestMicPermission();

            showTryAgain();
        } else
            showTryAgain();

        soundButton.setEnabled(true);

        errorCount++;

        // The count is incremented first, so errors one, two and three give 1, 2 and 3, and the
        // skip option appears from the third error.
        if (errorCount> 2 ) {
            skipButton.setVisibility(View.VISIBLE);
            micExcuseText.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.BounceInUp)
                    .duration(500)
                    .playOn(skipButton);

            YoYo.with(Techniques.BounceInUp)
                    .duration(500)
                    .playOn(micExcuseText);

        }
    }


    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

        // These arrive only for phrases. Highlighting fills matchedIndices, which onResults can
        // accept without looking at the final text.
        ArrayList<String> results = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (results == null || results.size() == 0)
            return;

        highlightMatches(results);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onResults(Bundle results) {
        soundButton.setEnabled(true);


        ArrayList<String> resultsArr = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);


        // A phrase already matched well enough by partial results is accepted at once. Otherwise
        // each recognized alternative is checked. For a word, a match stays true once any
        // alternative gives it. For a phrase, matchFound is overwritten on each pass, so the last
        // pass decides.
        boolean matchFound = false;

        // requiredWordCount is 0 until partial results have been matched against the phrase
        if (isPhrase && requiredWordCount > 0 && matchedIndices.size() >= requiredWordCount) {
            matchFound = true;
        } else {
            for (String result : resultsArr) {
                Log.d("kesD", "onResults: speech result: " + result);

                if (isPhrase) {
                    // Rescanning starts from the phrase's first word and character, so
                    // highlightMatches can match positions again across all alternatives.
                    matchedStart = 0;
                    matchedCharPos = 0;

                    highlightMatches(resultsArr);
                    matchFound = matchedIndices.size() >= requiredWordCount;

                } else if (result.equalsIgnoreCase(wordToSay.getSimplified()) || result.equalsIgnoreCase(wordToSay.getWord())) {
                    matchFound = true;
                } else {
                    // Near misses count: a StringMatcher score of 75 or more between the
                    // lower-cased word and the heard text is accepted.
                    int matchPercent = StringMatcher.getMatchPercent(wordToSay.getWord().toLowerCase(), result.toLowerCase());

                    if (matchPercent >= 75) {
                        matchFound = true;
                    }
                }
            }
        }

        if (matchFound) {
            showCorrect();
        } else {
            showIncorrect();
        }

        // Only the first judged attempt is recorded, under the phrase id or the word id; retries
        // after a miss change only the screen.
        if (attemptCount == 0) {
            practiseListener.recordAnswer(matchFound, isPhrase ? phrase.getId() : wordToSay.getId(), true);
        }

        // Incremented after showIncorrect, so that method sees how many results came before this
        // one.
        attemptCount++;
    }


    @Override
    public void onRmsChanged(float rmsdB) {

    }

    // the recognizer is made with the view (setupMicButton), so it goes with the view
    @Override
    public void onDestroyView() {
        if (speechRecognizer != null) {
            try {
                speechRecognizer.destroy();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        super.onDestroyView();
    }

    /**
     * Compares heard words with the phrase word by word at the same position and colours each
     * matched word green. requiredWordCount is round(n × 0.5): 5 words need 3, 4 need 2, and 1
     * needs 1.
     */
    private void highlightMatches(ArrayList<String> results) {

        // The expected phrase is read back from the displayed text. Punctuation is removed only
        // for the word list, and testWord keeps it so that character offsets can be found.
        String testWord = testWordText.getText().toString().toLowerCase().trim();
        testWord = Word.simplifyWord(testWord);
        String stripped = testWord.replaceAll("\\p{Punct}", "");
        String[] words = stripped.split(" ");
        requiredWordCount = Math.round(words.length * 0.50f);

        for (int i = matchedStart; i < words.length; i++) {
            String word = words[i];

            for (String speechResult : results) {
                // A position already matched, by this alternative or an earlier one, is not looked
                // at again.
                if (matchedIndices.contains(i)) break;

                // the phrase is matched in small letters, so what is heard is too
                speechResult = Word.simplifyWord(speechResult.toLowerCase());

                String[] wordsFromSpeech = speechResult.split(" ");
                // Heard word i is compared only with phrase word i, so one extra word at the start
                // shifts every later position and none of them match.
                if (wordsFromSpeech.length > i) {
                    if (wordsFromSpeech[i].equals(word)) {

                        matchedStart = Math.max(i, matchedStart);

                        // The search starts from matchedCharPos so that repeated words get
                        // separate spans. In "a b a", the first a is 0–1 and b is 2–3, and the
                        // second a, searched from 3, is found at 4.
                        int wordStart = testWord.indexOf(words[i], matchedCharPos);
                        if (wordStart != -1) {
                            int wordEnd = wordStart + words[i].length();

                            matchedCharPos = wordEnd;

                            // SpannableString copies the current text together with its spans, so
                            // greens from earlier calls stay. A mic press clears them by setting
                            // the plain string.
                            Spannable spannable = new SpannableString(testWordText.getText());
                            int green = Color.parseColor("#1BE00D");
                            ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
                            spannable.setSpan(greenSpan, wordStart, wordEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            testWordText.setText(spannable);

                            matchedIndices.add(i);
                        }
                        // Once one alternative matches this position, the other alternatives are
                        // not checked for it.
                        break;
                    }
                }
            }
        }


    }

    private void requestMicPermission() {
        // The dialog appears only while RECORD_AUDIO is not granted. Its OK button makes the
        // system request through the activity with request code 1.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(R.string.mic_permission_title));
            builder.setMessage(getString(R.string.mic_permission_msg))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    1);
                        }
                    });

            final AlertDialog alertDialog = builder.create();
            // getButton is read in onShow, once the dialog's buttons exist.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final Button btnNeutral = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnNeutral.setTextColor(Color.parseColor("#000000"));
                }
            });
            alertDialog.show();

        }
    }

    /**
     * Plays the sound, updates navigation, shows the translation and the green done state, hides
     * can't-speak, and after two seconds shows the continue label that the click handler moves on
     * with.
     */
    private void showCorrect() {
        SpeechHelper.playCorrectSound(getContext());

        practiseListener.updateNavigation(1,false);
        YoYo.with(Techniques.BounceInUp)
                .duration(500)
                .playOn(correctAnswerHolder);



        // A word needs at least one translation, because the first entry is shown.
        correctAnswerText.setText(isPhrase ?
                phrasePair.getTranslation() :
                wordToSay.getTranslations().get(0).getWord());

        if (isPhrase) {


            // For a phrase the whole text turns green, not only the matched words.
            Spannable spannable = new SpannableString(testWordText.getText());
            int green = Color.parseColor("#1BE00D");
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
            spannable.setSpan(greenSpan, 0, spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            testWordText.setText(spannable);
        }


        if (blankBitmap == null) {
            blankBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.blank);
        }
        if (blankBitmap != null) {


            startListeningButton.doneLoadingAnimation(ContextCompat.getColor(getActivity(), R.color.positiveGreen), blankBitmap);

            tickIcon.setVisibility(View.VISIBLE);
            startListeningButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1BE00D")));

        }

        cantSpeakButton.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getString needs an attached fragment, so the literal "Continue" is used once the
                // fragment has been detached.
                String continueStr = getContext() == null ?
                        "Continue" : getString(R.string.continue_str);
                showNextButton(continueStr);
            }
        }, 2000);


    }

    private void bindViews(View root) {

        startListeningButton = root.findViewById(R.id.start_listening_btn);
        testWordText = root.findViewById(R.id.test_word);

        soundButton = root.findViewById(R.id.sound_btn);
        cantSpeakButton = root.findViewById(R.id.cant_speak_btn);
        correctAnswerText = root.findViewById(R.id.correct_answer_txt);
        correctAnswerHolder = root.findViewById(R.id.correct_answer_holder);
        sayThisText = root.findViewById(R.id.say_this_item);



        tickIcon = root.findViewById(R.id.tick);
        crossIcon = root.findViewById(R.id.cross);

        skipButton = root.findViewById(R.id.skipBtn);
        micExcuseText = root.findViewById(R.id.mic_excuse_txt);
        wordHolderLayout = root.findViewById(R.id.word_holder_layout);
        imageToSay = root.findViewById(R.id.img_to_say);

        // The current soundPlaying value is passed and then flipped, so successive presses
        // alternate the flag given to speakWord.
        soundButton.setOnClickListener(view -> {
            SpeechHelper.speakWord(getContext(), isPhrase ?
                    phrasePair.getPrimary() :
                    wordToSay.getWord(), soundPlaying, null);

            soundPlaying = !soundPlaying;
        });

        cantSpeakButton.setOnClickListener(v -> {
            finishExercise(true, true);
        });

        skipButton.setOnClickListener(v -> {
            finishExercise(false, false);
        });

    }

    /**
     * Image mode is checked first, then the phrase flag, then plain words. In image mode, a null
     * pair moves on to the next exercise and returns without setting wordToSay. The written word
     * is loaded but kept hidden until the first miss.
     */
    private void prepareExercise() {
        isPhrase = practiseListener.isComplete();

        imageToSay.setVisibility(imageMode ? View.VISIBLE : View.GONE);

        if (imageMode) {
            sayThisText.setText(R.string.say_what_see);
            wordHolderLayout.setVisibility(View.GONE);

            WordBitmapPair pair = practiseListener.getProgressTracker();

            if (pair == null) {
                practiseListener.nextExercise();
                return;
            }

            wordToSay = pair.getWord();
            testWordText.setText(wordToSay.getWord());
            imageToSay.setImageBitmap(pair.getBitmap());

            Log.d("kesD", "getData: wordToSay: " + wordToSay.getWord() + " bitmap: " + pair.getBitmap());

        } else if (isPhrase) {
            sayThisText.setText("Say this phrase:");
            phrase = practiseListener.getCurrentPhrase();
            // The pair's primary text is shown and spoken, and its translation is shown once the
            // phrase is said correctly.
            phrasePair = phrase.getPractisePair(true);
            testWordText.setText(phrasePair.getPrimary());
        } else {
            sayThisText.setText("Say this word:");
            wordToSay = practiseListener.getCurrentWord();
            testWordText.setText(wordToSay.getWord());
        }
    }
}
