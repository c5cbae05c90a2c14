/*
 * Runs one practise lesson from the launch extras: it loads a pool of candidate words or phrases,
 * shows a preview fragment, then builds each queued exercise fragment by reflection and ends with
 * a results fragment. The fragments drive the activity through its IPractise and listener
 * callbacks and share its state: the exercises queue, which also sizes the progress bar, the
 * lesson and practice lists, and the points, first answers, wrong counts and streaks. The timer
 * runs from finishExercise until showResults. showResults sets the returned extras, saves
 * confidences and marks the lesson finished, so later calls to nextExercise do nothing.
 */
package co.uk.MiteVel.Practise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.exercise.listening.ImageListeningFragment;
import app.exercise.listening.MatchWordsFragment;
import app.exercise.listening.MultiChoiceImageFragment;
import app.exercise.listening.SpeechExerciseFragment;
import app.exercise.listening.TextListeningFragment;
import app.exercise.listening.TypeWordsFragment;
import app.exercise.sentence.SentenceBuildFragment;
import app.exercise.sentence.SentenceMatchFragment;
import app.exercise.sentence.SentenceOptionsFragment;
import app.practise.BettingSheet;
import app.practise.IPractise;
import app.practise.PhraseCheck;
import app.practise.PractisePrerequisiteFragment;
import app.practise.PractiseResultsFragment;
import app.practise.WordBitmapPair;
import app.test.fragment.ChronometerController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A practise lesson: the preview of the lesson's words or phrases (with the XP bet), the
 * exercises one after another, then the results. Started by MainActivity with the extras
 * PRACTISE.CHOICE, PRACTISE.LIST_TITLE, PRACTISE_LIST_DB_NAME, PHRASE_PRACTISE and
 * PRACTISE_WORD_CLASS; returns RESULT.EXTRA_POINTS, RESULT.EXTRA_TIME_TAKEN and
 * RESULT.EXTRA_CORRECT_FIRST_TIME.
 */
public class PractiseActivity extends AppCompatActivity implements IPractise, ViewModelHost,
        PractiseResultsFragment.ResultsHost, TypeWordsFragment.TypeWordsListener, BettingSheet.OnBetListener {

    /**
     * The queue runs in this order. TextListeningFragment and SpeechExerciseFragment appear twice,
     * so a word lesson has eight exercises, or six once the two picture exercises are removed.
     */
    public static final List<Class<?>> WORD_EXERCISES = Arrays.asList(TypeWordsFragment.class,
            TextListeningFragment.class, ImageListeningFragment.class, MatchWordsFragment.class,
            SpeechExerciseFragment.class, MultiChoiceImageFragment.class, TextListeningFragment.class,
            SpeechExerciseFragment.class);
    /**
     * Phrase lessons get these four, with no picture exercise among them.
     */
    public static final List<Class<?>> PHRASE_EXERCISES = Arrays.asList(SentenceOptionsFragment.class,
            SentenceMatchFragment.class, SpeechExerciseFragment.class, SentenceBuildFragment.class);

    public WordViewModel viewModel;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public ChronometerController timer;
    /**
     * The fragment last passed to showFragment. onToggleClicked, onWordLearned and
     * setCurrentPhrase cast it, so they throw ClassCastException unless a MatchWordsFragment or
     * the preview is showing.
     */
    public Fragment current;

    /**
     * started is set when the preview ends and finished when the results are shown. onResume
     * restarts the timer only between the two, and nextExercise does nothing once finished.
     */
    public boolean phraseLesson, started, finished;
    /**
     * With no extra, choice stays 4, which neither switch lists, so the pool falls back to the 20
     * most popular items. nextWordIndex and nextPhraseIndex only grow and are taken modulo the
     * list size to cycle.
     */
    public int choice, points, streak, bestStreak, nextWordIndex, nextPhraseIndex;
    public int betXp, betSeconds, betWinnings;
    public String listTitle, listName;

    /**
     * candidateWords is the pool loaded at start and stays null in a phrase lesson. lessonWords
     * comes from loadWords(List, boolean), practiceWords from setWords, and searchWords is a
     * lazily filled cache.
     */
    public List<Word> candidateWords, lessonWords = new ArrayList<>(), practiceWords = new ArrayList<>(), searchWords;
    public List<Phrase> candidatePhrases, lessonPhrases = new ArrayList<>(), searchPhrases;
    public List<Class<?>> exercises;
    /**
     * Keyed by the answer string, and only the first result for each key is kept. saveLesson reads
     * it by word or phrase id, so only answers whose key equals an id change a confidence.
     */
    public Map<String, Boolean> firstAnswers = new LinkedHashMap<>();
    public Map<String, Integer> wrongCounts = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practise);
        toolbar = findViewById(R.id.practise_toolbar);
        progressBar = findViewById(R.id.practise_progress);
        timer = new ChronometerController(findViewById(R.id.practise_chronometer));
        // The view model must exist before loadWords or loadPhrases run below, because both read
        // from it.
        viewModel = ViewModelProviders.of(this).get(WordViewModel.class);

        Intent intent = getIntent();
        choice = intent.getIntExtra("PRACTISE.CHOICE", 4);
        phraseLesson = intent.getBooleanExtra("PHRASE_PRACTISE", false);
        listTitle = intent.getStringExtra("PRACTISE.LIST_TITLE");
        listName = intent.getStringExtra("PRACTISE_LIST_DB_NAME");
        // For choice 2 the list name is the favourites group, taken from the title. The title is
        // also used when no database name was passed.
        if (listName == null || choice == 2) listName = listTitle;
        toolbar.setTitle(listTitle);

        if (phraseLesson) candidatePhrases = loadPhrases(intent);
        else candidateWords = loadWords(intent);

        // Copied because Arrays.asList gives a fixed-size list, on which removeAll and remove(0)
        // would throw UnsupportedOperationException.
        exercises = new ArrayList<>(phraseLesson ? PHRASE_EXERCISES : WORD_EXERCISES);
        // the picture exercises need pictures of at least four of the lesson's words
        if (phraseLesson || picturedWords(candidateWords).size() < 4)
            exercises.removeAll(Arrays.asList(ImageListeningFragment.class, MultiChoiceImageFragment.class));
        // The bar counts exercises: 8 for a word lesson with pictures, 6 without, and 4 for
        // phrases. openScreen lowers the maximum when exercises are dropped.
        progressBar.setMax(exercises.size());

        Bundle args = new Bundle();
        args.putString("filterOn", listTitle == null ? "#" : listTitle);
        args.putString("filerOff", "All");
        args.putBoolean("isPhrase", phraseLesson);
        args.putBoolean("showLoading", false);
        Fragment preview = new PractisePrerequisiteFragment();
        preview.setArguments(args);
        // The preview is shown first; the exercises only begin when nextExercise is called.
        showFragment(preview);
    }

    // The words the lesson chooses from, by PRACTISE.CHOICE
    public final List<Word> loadWords(Intent intent) {
        // Case 8 takes the list WordViewModel holds statically; every other case asks the view
        // model. Any result is then filtered and deduplicated below.
        List<Word> words;
        switch (choice) {
            case 1: words = viewModel.getTodaysWords(); break;
            case 2: words = viewModel.getPractiseWords(); break;
            case 3: words = viewModel.getWordsByGroup(listName); break;
            case 5: words = viewModel.getWordsList(); break;
            case 6: words = viewModel.getAllWords(); break;
            case 7: words = viewModel.getWordsByPrefix(intent.getStringExtra("PRACTISE_WORD_CLASS")); break;
            case 8: words = WordViewModel.takePractiseWords(); break;
            default: words = viewModel.getWordsByPopularity(20);
        }
        List<Word> result = new ArrayList<>();
        // A null list from the view model gives an empty pool rather than an exception.
        if (words == null) return result;
        for (Word w : words) {
            // Only words whose language is "def" enter the pool, and for choice 2 only those whose
            // favourite group contains listName.
            if (w == null || !"def".equals(w.getLanguage())) continue;
            if (choice == 2 && (w.getFavouriteGroup() == null || !w.getFavouriteGroup().contains(listName))) continue;
            result.add(w);
        }
        // the random draw can repeat a word: keep each word once
        Map<String, Word> once = new LinkedHashMap<>();
        // A LinkedHashMap keeps the first position of each id but the last Word object put for it:
        // ids a, b, a give [a (second object), b].
        for (Word w : result) once.put(w.getId(), w);
        return new ArrayList<>(once.values());
    }

    // The phrases the lesson chooses from, by PRACTISE.CHOICE
    public final List<Phrase> loadPhrases(Intent intent) {
        // Unlike loadWords, phrases are neither filtered by language nor deduplicated. For choices
        // 1, 3, 8 and the default, the list is returned as the source gives it.
        switch (choice) {
            case 1: return viewModel.getTodaysPhrases();
            case 3: return viewModel.getPhrasesByWord(listName);
            case 8: return WordViewModel.takePractisePhrases();
            case 2: case 5: case 6:
                List<Phrase> result = new ArrayList<>();
                // Choices 2, 5 and 6 filter the cached full phrase list: 2 keeps the favourites
                // group, 5 phrases with negative confidence, 6 phrases tested at least once.
                for (Phrase p : getPhraseQueue()) {
                    if ((choice == 2 && p.getFavouriteGroup() != null && p.getFavouriteGroup().contains(listName))
                            || (choice == 5 && p.getUserConfidence() < 0)
                            || (choice == 6 && p.getLastTested() != null))
                        result.add(p);
                }
                return result;
            default: return viewModel.getPhrasesByPopularity(20);
        }
    }

    public final void showFragment(Fragment fragment) {
        current = fragment;
        // The replacement is not added to the back stack, so Back leaves the activity. current
        // changes at once, although the commit runs later.
        getSupportFragmentManager().beginTransaction().replace(R.id.practise_frame, fragment).commit();
    }

    // The match toggles of MatchWordsFragment call this from their layout (android:onClick)
    public void onToggleClicked(View view) {
        ((MatchWordsFragment) current).onToggleClicked(view);
    }

    @Override
    public void nextExercise() {
        if (finished) return;
        if (exercises.isEmpty()) {
            showResults();
            return;
        }
        Fragment next;
        try {
            // Takes the front of the queue, which needs a public no-argument constructor; any
            // reflection failure is rethrown unchecked.
            next = (Fragment) exercises.remove(0).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The bar shows exercises already done. With a max of 6, starting the first exercise
        // leaves 5 queued and sets 0; updateProgress later sets 1.
        progressBar.setProgress(progressBar.getMax() - exercises.size() - 1);
        showFragment(next);
    }

    // The preview is over: the lesson's time starts
    @Override
    public void finishExercise() {
        // Only starts the clock; moving on to the first exercise is left to nextExercise.
        started = true;
        timer.resume();
    }

    @Override
    public void finishPractise() {
        nextExercise();
    }

    @Override
    public void updateProgress() {
        // Counts the current exercise as done: max 6 with 5 queued gives 1.
        progressBar.setProgress(progressBar.getMax() - exercises.size());
    }

    @Override
    public void updateNavigation(int progress, boolean answeredAll) {
        // Each exercise's points add to the lesson total, and the queue moves on only once
        // answeredAll is true.
        points += progress;
        if (answeredAll) nextExercise();
    }

    @Override
    public int getProgress2() {
        return 1;
    }

    // "I can't listen / speak now": the rest of the lesson leaves out that kind of exercise
    @Override
    public void openScreen(Class<?> c, boolean fragment, boolean clear) {
        // Drops every queued copy of the class, so both SpeechExerciseFragment entries go. It
        // lowers the maximum by the number removed so the bar still fills: max 8 with 6 queued,
        // two of them speech, becomes max 6 with 4 queued. fragment and clear are not used.
        int before = exercises.size();
        exercises.removeAll(Collections.singleton(c));
        progressBar.setMax(progressBar.getMax() - before + exercises.size());
    }

    @Override
    public void recordAnswer(boolean correct, String answer, boolean hintUsed) {
        // A repeated answer keeps its first result, while the streak counts every answer and
        // resets to 0 on a wrong one.
        if (!firstAnswers.containsKey(answer)) firstAnswers.put(answer, correct);
        streak = correct ? streak + 1 : 0;
        bestStreak = Math.max(streak, bestStreak);
    }

    @Override
    public void onWrongAnswer(String word) {
        Integer count = wrongCounts.get(word);
        wrongCounts.put(word, count == null ? 1 : count + 1);
    }

    @Override
    public void onBetPlaced(int xpStaked, int seconds, int potentialWinnings) {
        // Kept until showResults; with 0 xp staked, nothing is deducted or won.
        betXp = xpStaked;
        betSeconds = seconds;
        betWinnings = potentialWinnings;
    }

    public final void showResults() {
        // Set first, so any later nextExercise call returns at once.
        finished = true;
        timer.pause();
        // Paused before reading, so the offset is final. It is compared with the bet in
        // milliseconds, and betSeconds * 1000L is computed in long arithmetic.
        long timeTaken = timer.elapsedOffset;
        int winnings = betXp > 0 && timeTaken <= betSeconds * 1000L ? betWinnings : 0;
        // Example: 50 points with a 20 xp bet and 40 winnings give 70 if finished in time and 30
        // if not. earned can go below zero.
        int earned = points - betXp + winnings;

        int correct = 0;
        for (boolean b : firstAnswers.values()) if (b) correct++;
        // Share of distinct answers right at first try: 3 of 4 gives 75.0, and no answers give 0.
        double correctFirstTime = firstAnswers.isEmpty() ? 0 : correct * 100.0 / firstAnswers.size();

        // "#" stands for no wrong answers. A strictly greater count is needed to take over, so
        // among ties the first in HashMap iteration order wins.
        String mostWrong = "#";
        for (Map.Entry<String, Integer> e : wrongCounts.entrySet())
            if (mostWrong.equals("#") || e.getValue() > wrongCounts.get(mostWrong)) mostWrong = e.getKey();

        saveLesson();

        Intent data = new Intent();
        data.putExtra("RESULT.EXTRA_POINTS", earned);
        data.putExtra("RESULT.EXTRA_TIME_TAKEN", timeTaken);
        data.putExtra("RESULT.EXTRA_CORRECT_FIRST_TIME", correctFirstTime);
        // The result is set now, so it reaches the caller when goHome finishes the activity.
        setResult(RESULT_OK, data);

        Bundle args = new Bundle();
        args.putString("RESULT.EXTRA_REQUIRES_PRACTISE", mostWrong);
        args.putInt("RESULT.EXTRA_STREAK", bestStreak);
        args.putDouble("RESULT.EXTRA_CORRECT_FIRST_TIME", correctFirstTime);
        args.putInt("RESULT.EXTRA_POINTS", earned);
        args.putInt("RESULT.EXTRA_WINNINGS", winnings);
        Fragment results = new PractiseResultsFragment();
        results.setArguments(args);
        progressBar.setProgress(progressBar.getMax());
        showFragment(results);
    }

    // Marks the lesson's words and phrases as practised today, with the confidence the first answers earned
    public final void saveLesson() {
        Date today = new Date();
        // Lesson and practice words are merged by id, so a word in both lists is updated once, as
        // the practice list's object.
        Map<String, Word> words = new LinkedHashMap<>();
        for (Word w : lessonWords) words.put(w.getId(), w);
        for (Word w : practiceWords) words.put(w.getId(), w);
        for (Word w : words.values()) {
            Boolean correct = firstAnswers.get(w.getId());
            // A word with no first answer under its id keeps its confidence and only gets the test
            // date.
            if (correct != null && correct) w.increaseUserConfidence();
            else if (correct != null) w.decreaseUserConfidence();
            w.setLastTested(today);
            viewModel.updateWord(w);
        }
        // Phrases are not merged, so a phrase listed twice is adjusted twice.
        for (Phrase p : lessonPhrases) {
            Boolean correct = firstAnswers.get(p.getId());
            if (correct != null && correct) p.increaseUserConfidence();
            else if (correct != null) p.decreaseUserConfidence();
            p.setLastTested(today);
            viewModel.updatePhrase(p);
        }
    }

    @Override
    public void goHome() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause always pauses, so time away from the screen is not counted; the timer restarts
        // only mid-lesson.
        if (started && !finished) timer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.pause();
    }

    @Override
    public WordViewModel getSession() {
        return viewModel;
    }

    @Override
    public WordViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void setTitle(String s) {
        toolbar.setTitle(s);
    }

    @Override
    public void setSubtitle(String s) {
        toolbar.setSubtitle(s);
    }

    @Override
    public void loadWords(List<Word> words, boolean shuffle) {
        // Stores the caller's list itself and shuffles it in place, so the caller sees the new
        // order and later additions go into it.
        lessonWords = words;
        if (shuffle) Collections.shuffle(lessonWords);
    }

    @Override
    public List<Word> getAllWords() {
        return lessonWords;
    }

    @Override
    public void setWords(List<Word> word3) {
        practiceWords = word3;
    }

    @Override
    public List<Word> getPracticeWords() {
        return practiceWords;
    }

    @Override
    public List<Word> getWords() {
        // A copy, whereas getPracticeWords returns the live list.
        return new ArrayList<>(practiceWords);
    }

    @Override
    public List<Word> getLearnedWords() {
        return candidateWords;
    }

    @Override
    public List<Word> getNewWords() {
        if (searchWords == null) searchWords = viewModel.getWordsPractised();
        return searchWords;
    }

    @Override
    public Word findWord(String esWord) {
        return viewModel.findWord(esWord, true);
    }

    // A word added from AddWordDialogFragment joins the lesson with its translation
    @Override
    public void onWordLearned(Word word) {
        lessonWords.add(word);
        practiceWords.add(word);
        // Looks up the counterpart by the first translation's word plus a suffix: "sv" for a "def"
        // word, "def" otherwise.
        Word other = findWord(word.getTranslations().get(0).getWord() + ("def".equals(word.getLanguage()) ? "sv" : "def"));
        if (other != null) practiceWords.add(other);
        PractisePrerequisiteFragment preview = (PractisePrerequisiteFragment) current;
        // A fresh copy is submitted so the adapter does not hold lessonWords, which later
        // additions change.
        preview.wordAdapter.submitList(new ArrayList<>(lessonWords));
        preview.showWordLimitReached();
    }

    // A phrase added from AddWordDialogFragment joins the lesson
    @Override
    public void setCurrentPhrase(Phrase phrase) {
        lessonPhrases.add(phrase);
        PractisePrerequisiteFragment preview = (PractisePrerequisiteFragment) current;
        preview.phraseAdapter.submitList(new ArrayList<>(lessonPhrases));
        preview.showPhraseLimitReached();
    }

    @Override
    public Phrase getCurrentPhrase() {
        // Cycles through the phrases: with 3 phrases, calls give indexes 0, 1, 2, 0. An empty list
        // throws ArithmeticException.
        return lessonPhrases.get(nextPhraseIndex++ % lessonPhrases.size());
    }

    @Override
    public List<Phrase> getPhrases() {
        return lessonPhrases;
    }

    @Override
    public void setPhrases(List<Phrase> phrases) {
        lessonPhrases = phrases;
    }

    @Override
    public List<Phrase> getReviewPhrases() {
        return candidatePhrases;
    }

    @Override
    public List<Phrase> getPhraseQueue() {
        if (searchPhrases == null) searchPhrases = viewModel.getPhrasesList();
        return searchPhrases;
    }

    @Override
    public List<PhraseCheck> getPractiseItems() {
        List<PhraseCheck> items = new ArrayList<>();
        for (int i = 0; i < lessonPhrases.size(); i++)
            items.add(new PhraseCheck(lessonPhrases.get(i), i % 2 == 0));
        return items;
    }

    @Override
    public List<String> buildOptions(List<String> synonyms, boolean onlyPhrases, String[] filters) {
        return viewModel.getDistractorPhrases(synonyms, onlyPhrases, filters);
    }

    @Override
    public boolean isComplete() {
        return phraseLesson;
    }

    @Override
    public boolean isPractiseMode() {
        return true;
    }

    // The Swedish practice words in turn, for the listening and speaking exercises
    @Override
    public Word getNextWord() {
        // Scans at most one round from the cursor for an "sv" word. With [a def, b sv, c def] and
        // cursor 0, it returns b and leaves the cursor at 2; the next call checks c and a and
        // returns b again.
        for (int i = 0; i < practiceWords.size(); i++) {
            Word w = practiceWords.get(nextWordIndex++ % practiceWords.size());
            if ("sv".equals(w.getLanguage())) return w;
        }
        // With no "sv" word, the next word of any language is returned. An empty list throws
        // ArithmeticException.
        return practiceWords.get(nextWordIndex++ % practiceWords.size());
    }

    @Override
    public Word getCurrentWord() {
        // Advances the cursor too, so each call gives the next word.
        return getNextWord();
    }

    // Pictures of words are drawables named after the word
    @Override
    public Bitmap loadImage(String imgName) {
        // "Red Apple" looks up the drawable red_apple. getIdentifier gives 0 when there is none,
        // and then null is returned.
        int id = getResources().getIdentifier(imgName.toLowerCase().replace(' ', '_'), "drawable", getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
    }

    public final List<Word> picturedWords(List<Word> words) {
        List<Word> pictured = new ArrayList<>();
        if (words != null)
            for (Word w : words) if (loadImage(w.getWord()) != null) pictured.add(w);
        return pictured;
    }

    @Override
    public List<Word> getWordsForLevel(int level) {
        // level is not used: up to 5 random pictured words from the pool, copied so the result is
        // not a view of the shuffled list.
        List<Word> words = picturedWords(candidateWords);
        Collections.shuffle(words);
        return new ArrayList<>(words.subList(0, Math.min(5, words.size())));
    }

    // Pictures of other words, to choose the right one from
    @Override
    public List<Bitmap> loadImages(String selectedName) {
        List<Bitmap> images = new ArrayList<>();
        List<Word> words = picturedWords(candidateWords);
        Collections.shuffle(words);
        // Up to 3 pictures of other words, skipping any whose text equals selectedName; fewer come
        // back when the pool has fewer pictured words.
        for (Word w : words)
            if (!w.getWord().equals(selectedName) && images.size() < 3) images.add(loadImage(w.getWord()));
        return images;
    }

    @Override
    public WordBitmapPair getProgressTracker() {
        List<Word> words = getWordsForLevel(0);
        // A random pictured word with its picture, or null when the pool has none.
        return words.isEmpty() ? null : new WordBitmapPair(words.get(0), loadImage(words.get(0).getWord()));
    }
}
