/*
 * Reads an article aloud one sentence at a time while showing the fetched text and its translation
 * as two paired sentence lists. Loading is a chain of asynchronous steps: loadArticle fetches the
 * Article named by the "articleId" argument, loadTranslation translates its content, and
 * initArticle splits both texts and builds two adapters whose indices are meant to match. Speech
 * goes through TextToSpeech with each sentence's own text as its utterance id, so the progress
 * listener maps callbacks back to an index. A resumed partial sentence uses the fixed id "CONTINUE
 * SENTENCE", and its offsets are shifted by pausePos. currentPos, pausePos and speechPos are
 * shared by the play toggle, the back and next buttons, sentence clicks and the speech callbacks.
 */
package app.article.list;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;
import android.util.Property;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Dictionary.Articles.ArticleScrollView;
import co.uk.MiteVel.Models.Article.Article;
import co.uk.SpeedSwedish.R;

import com.google.firebase.firestore.FirebaseFirestore;

import app.dictionary.tools.ArticleSentenceDialog;
import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.ProgressSeekListener;
import app.util.SpeechHelper;
import app.util.TranslationManager;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ArticleReaderFragment extends Fragment
        implements ArticleSentenceAdapter.SentenceListener, ViewModelHost
{
    public ArticleScrollView defScrollView;
    public ArticleScrollView targetScrollView;
    /**
     * defText holds the fetched content and targetText its translation; both are rewritten with
     * line breaks by splitSentences.
     */
    public String defText, targetText, currentSentence;
    /**
     * Index into both sentence lists of the sentence being spoken or selected; it starts at 0.
     */
    public int currentPos;
    public TextToSpeech speaker;
    public List<String> targetSentences, defSentences;
    public ToggleButton playToggle, optionsBtn, switchLangBtn;
    public Button backBtn, nextBtn;
    public ProgressBar progressBar, progressSpinner;
    /**
     * skipQueueOnce makes the next play() speak only one sentence and then clears itself;
     * singleStep has the same effect on every play while it is set.
     */
    public boolean skipQueueOnce, singleStep;
    /**
     * Progress-bar units per sentence, set to 100 by initProgressBar.
     */
    public int progressStep;
    /**
     * Character offset in the current sentence that speech has reached, updated from onRangeStart
     * and copied into pausePos when playback is toggled off.
     */
    public int speechPos;
    /**
     * Offset at which a paused sentence resumes, or -1 when the next play should start a sentence
     * from its beginning.
     */
    public int pausePos;
    public View divider;
    public Article article;
    public AppCompatSeekBar speedBar, textSizeBar;
    public SwitchCompat splitSwitch, stepSwitch;
    public LinearLayout optionsHolder;
    public ArticleSentenceAdapter defAdapter, targetAdapter;
    public RecyclerView.SmoothScroller defScroller, targetScroller;
    public ViewModelHost viewModelHost;

    /* Background colour property of the highlight span, created but not stored */
    static
    {
        new Property<HighlightSpan, Integer>(Integer.class, "MUTABLE_BACKGROUND_COLOR_SPAN_FC_PROPERTY")
        {
            @Override
            public Integer get(HighlightSpan span) {return span.getBackgroundColor();}

            @Override
            public void set(HighlightSpan span, Integer color) {span.setColor(color);}
        };
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        if(context instanceof ViewModelHost)
        viewModelHost = (ViewModelHost) context;
        else throw new RuntimeException(context.toString() + " must implement IViewModel");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_single_article, container, false);
        findViews(view);
        setButtons();
        initSpeaker();
        // This only starts the asynchronous chain; the sentence lists and adapters exist only
        // after the translation completes.
        loadArticle();
        setListeners();
        initFields();
        return view;
    }

    @Override
    public WordViewModel getViewModel(){return viewModelHost.getViewModel();}

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The engine is released on detach, whereas onPause only stops speech so the same engine
        // can be used again.
        speaker.stop();
        speaker.shutdown();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        speaker.stop();
    }

    /**
     * Speaks the rest of the sentence from pausePos and flushes the queue; for example, pausePos
     * 12 resumes from the thirteenth character. The fixed id tells the progress listener to keep
     * pausePos and add it to the reported ranges.
     */
    public void speakFromPause(int index)
    {
        if(speaker != null)
        {
            String contSentence = targetSentences.get(index).substring(pausePos);
            speaker.speak(contSentence, TextToSpeech.QUEUE_FLUSH, null, "CONTINUE SENTENCE");
        }
    }

    /**
     * Find all the views
     */
    public final void findViews(View view)
    {
        /*PlayBar*/
        playToggle = view.findViewById(R.id.play_toggle);
        backBtn = view.findViewById(R.id.play_back_btn);
        nextBtn = view.findViewById(R.id.play_next_btn);
        progressBar = view.findViewById(R.id.progress_bar);
        progressSpinner = view.findViewById(R.id.progress_spinner);
        /*ScrollViews*/
        defScrollView = view.findViewById(R.id.def_scrollview);
        targetScrollView = view.findViewById(R.id.tar_scrollview);
        /*Other*/
        speedBar = view.findViewById(R.id.speech_speed_bar);
        textSizeBar = view.findViewById(R.id.text_size_bar);
        splitSwitch = view.findViewById(R.id.split_switch);
        optionsBtn = view.findViewById(R.id.options_btn);
        optionsHolder = view.findViewById(R.id.options_holder);
        divider = view.findViewById(R.id.divider2);
        switchLangBtn = view.findViewById(R.id.switch_lang_btn);
        stepSwitch = view.findViewById(R.id.step_switch);
    }

    public final int getTextSize()
    {
        // Maps the stored slider step (default 3) to a text size: 3*2+10 gives 16, and step 0
        // gives 10.
        return ((PreferenceHelper.getPrefs(getContext()).getInt("articleTextSize", 3) * 2) + 10);
    }

    public final void playPrevious()
    {
        // Moving by hand always restarts a sentence from its start instead of resuming
        // mid-sentence.
        pausePos = -1;
        // At the last sentence, that sentence is unmarked and replayed or scrolled to, and only
        // afterwards is currentPos moved back one.
        if(currentPos == targetSentences.size() - 1)
        {
            updateProgress(currentPos, false);
            if(playToggle.isChecked()) play(currentPos);
            else scrollToPos(currentPos);
            currentPos--;
        }
        else
        {
            int i = currentPos;
            int previousSentencePos = i - 1;
            // Nothing happens at index 0. Otherwise, for example, currentPos 2 becomes 1, sentence
            // 1 is unmarked and the bar animates to (1+2)*100 = 300.
            if(previousSentencePos >= 0)
            {
                String previousSentence = targetSentences.get(previousSentencePos);
                currentPos = previousSentencePos;
                updateProgress(currentPos, false);
                if(playToggle.isChecked()) play(currentPos);
                else scrollToPos(currentPos);
            }
        }
    }

    public final void playNext()
    {
        pausePos = -1;
        int i = currentPos;
        int nextSentencePos = i + 1;
        if(nextSentencePos > 0)
        {
            // The current sentence is marked done before moving on. With currentPos 3 of 5 the bar
            // goes to (3+2)*100 = 500 and currentPos becomes 4; at the last index the sentence is
            // only marked and currentPos stays.
            updateProgress(nextSentencePos - 1, true);
            if(nextSentencePos < targetSentences.size())
            {
                String nextSentence = targetSentences.get(nextSentencePos);
                currentPos = nextSentencePos;
                if(playToggle.isChecked()) play(currentPos);
                else scrollToPos(currentPos);
            }
        }
        defScrollView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("kesD", "onScrolled: dx: " + dx);
            }
        });
    }

    public final void initArticle()
    {
        splitSentences();
        initProgressBar();
        initScrollChecks();
        if((isResumed() && isVisible()))
        defScrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            defScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this::initArticle);
        });
    }

    @Override
    public boolean onSentenceLongClick(int destPos, boolean isTranslation)
    {
        // isTranslation picks which list was pressed; the dialog gets that adapter's sentence and
        // the inverted flag.
        Log.d("kesD", "sentenceLongPress: " + (isTranslation? defSentences : targetSentences).get(destPos));
        (isTranslation? defScrollView : targetScrollView).performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        ArticleSentenceDialog dialog = new ArticleSentenceDialog(
                (isTranslation? defAdapter : targetAdapter).getSentences().get(destPos).getSentence(),
                !isTranslation);
        dialog.show(getChildFragmentManager(), null);
        // Returning true consumes the long press so it does not also count as a click.
        return true;
    }

    @Override
    public void onSentenceClick(int destPos)
    {
        // Unmarks every sentence from destPos to the end in both lists, walking down from the last
        // index.
        for(int i = defAdapter.getItemCount() - 1; i >= destPos; i--)
        {
            defAdapter.setSentenceDone(i, false);
            targetAdapter.setSentenceDone(i, false);
        }
        currentPos = destPos;
        // Toggling off first saves speechPos into pausePos and stops speech; pausePos is reset
        // after that, so the toggle back on calls play(destPos) from the start of the sentence.
        if(playToggle.isChecked()) playToggle.toggle();
        pausePos = -1;
        playToggle.toggle();
    }

    public final void highlightTranslation(int end){
        // Stops when the translation has fewer sentences than the index reached.
        if(currentPos >= defSentences.size()) return;
        // Scales the spoken end offset by the ratio of sentence lengths. A 40-character target
        // sentence and a 60-character translation give a ratio of 1.5, so end 20 highlights
        // translation characters 0 to 30.
        final double lengthRatio =  defSentences.get(currentPos).length() / (double)targetSentences.get(currentPos).length();

        final int adjustedEnd = (int) (end * lengthRatio);

        defAdapter.highlight(currentPos, 0, adjustedEnd);
    }

    public final void updateProgress(int removeInc, boolean remove)
    {
        targetAdapter.setSentenceDone(removeInc, remove);
        defAdapter.setSentenceDone(removeInc, remove);
        // The bar moves to two steps past the changed index, for example index 3 gives 500.
        // Unmarking the first sentence is the one case that resets it to 0.
        int addJump = removeInc + 2;
        if(removeInc == 0 && !remove) addJump = 0;
        animateProgress(addJump);
    }

    public void animateProgress(int inc)
    {
        // Animates the ProgressBar "progress" property to inc steps over one second, slowing down
        // towards the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", inc * progressStep);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator(2));
        animation.start();
    }

    public void initSpeaker()
    {
    /* Make sure there isn't already a speaker set up to be used */
    if(speaker != null) return;
    speaker = new TextToSpeech(getContext(), i -> {
        if(i == TextToSpeech.SUCCESS) {
            Voice newVoice = null;
            // Keeps the last voice whose locale language matches one of the listed codes and whose
            // name differs from the current voice.
            for (Voice voice : speaker.getVoices()) {
                if (voice.getLocale().getLanguage().equals("es") || voice.getLocale().getLanguage().equals("es_US")) {
                    if(!speaker.getVoice().getName().equals(voice.getName()))
                    {
                        Log.d("kesD", "initSpeaker: another voice! " + voice.getName());
                        newVoice = voice;
                    }
                }
            }
            if(newVoice != null) speaker.setVoice(newVoice);
            // The language is set after the voice, to the "sv" locale.
            speaker.setLanguage(new Locale("sv"));
            // The progress listener is registered only when the engine starts successfully, so
            // without it no highlight, scroll or progress callbacks arrive.
            setUtteranceListener();
        } else UiUtils.showMessage("Sorry, there was an error", "", 5000, getActivity());
    });
}

    public final void initFields()
    {
        // -1 on both means nothing is paused and no offset has been spoken yet.
        pausePos = speechPos = -1;
        /* Init the smooth scrollers */
        defScroller = new androidx.recyclerview.widget.LinearSmoothScroller(getContext()
        ){
            @Override
            public int getVerticalSnapPreference() {return -1;}
        };
        targetScroller = new androidx.recyclerview.widget.LinearSmoothScroller(getContext()
        ){
            @Override
            public int getVerticalSnapPreference() {return -1;}
        };
        singleStep = false;
        defScrollView.setNestedScrollingEnabled(false);
        targetScrollView.setNestedScrollingEnabled(false);
        // Restores the saved step so the slider matches the size getTextSize returns.
        textSizeBar.setProgress(PreferenceHelper.getPrefs(getContext()).getInt("articleTextSize", 3));
    }

    public final void setButtons()
    {
        playToggle.setOnCheckedChangeListener((compoundButton, play) -> {
            // Toggling on plays from currentPos; toggling off keeps the reached offset so the next
            // play resumes mid-sentence through speakFromPause.
            if(play) play(currentPos);
            else
            {
                pausePos = speechPos;
                speaker.stop();
            }
        });
        backBtn.setOnClickListener(v -> playPrevious());
        nextBtn.setOnClickListener(v -> playNext());
    }

    public final void setListeners()
    {
        optionsBtn.setOnCheckedChangeListener((compoundButton, isOpen) -> {
            optionsHolder.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        });
        speedBar.setOnSeekBarChangeListener(new ProgressSeekListener(progress -> {
            PreferenceHelper.putInt("speechSpeed", progress, getContext());
            // The new step is stored first because SpeechHelper derives the rate from saved
            // preferences.
            speaker.setSpeechRate(SpeechHelper.getSpeechRate(getContext()));
        }));
        textSizeBar.setOnSeekBarChangeListener(new ProgressSeekListener(progress -> {
            PreferenceHelper.putInt("articleTextSize", progress, getContext());
            defAdapter.setTextSize(getTextSize());
            targetAdapter.setTextSize(getTextSize());
        }));
        splitSwitch.setOnCheckedChangeListener((compoundButton, split) -> {
            defScrollView.setVisibility(split ?    View.VISIBLE : View.GONE);
            // The target list's visibility follows switchLangBtn, and that button becomes
            // INVISIBLE in split mode, so it keeps its layout space.
            targetScrollView.setVisibility(switchLangBtn.isChecked() ? View.GONE : View.VISIBLE);
            divider.setVisibility( split ?   View.VISIBLE : View.GONE);
            switchLangBtn. setVisibility(split ? View.INVISIBLE : View.VISIBLE);

        });
        switchLangBtn.setOnCheckedChangeListener((compoundButton, translation)->{
            defScrollView.setVisibility(translation ?    View.VISIBLE : View.GONE);
            targetScrollView.setVisibility(!translation ? View.VISIBLE : View.GONE);
        });
        // Checked means the whole article is read; unchecked sets singleStep so each play speaks
        // one sentence.
        stepSwitch.setOnCheckedChangeListener((compoundButton, wholeArticle) -> singleStep = !wholeArticle);
    }

    /**
     * Init the play progress bar to the article length
     */
    public final void initProgressBar()
    {
        // One more slot than there are sentences: 9 sentences give a maximum of 10*100 = 1000.
        final int numberOfSpeakableObjects = targetSentences.size() + 1;
        progressStep = 100;
        progressBar.setMax(numberOfSpeakableObjects * progressStep);
        progressBar.setProgress(0);
    }

    public final void initScrollChecks()
    {
        /* Start a check shortly after */
            new Handler().postDelayed(() -> {
                Log.d("kesD", "bottom of def: " + defScrollView.computeVerticalScrollRange());
                defScrollView.computeVerticalScrollRange();
                targetScrollView.computeVerticalScrollRange();
            }, 200);
            // Touch handling is registered only from API 23; on ACTION_UP it starts the view's
            // scroll check. Returning false leaves the normal scrolling of the list intact.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                defScrollView.setOnTouchListener((view, motionEvent) -> {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        defScrollView.startScrollCheck();
                    }
                    return false;
                });
                defScrollView.setOnScrollStoppedListener(() -> {
                });
                targetScrollView.setOnTouchListener((view, motionEvent) -> {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        targetScrollView.startScrollCheck();
                    }
                    return false;
                });
                targetScrollView.setOnScrollStoppedListener(() -> {
                });
            }
    }

    public final void loadArticle()
    {
        Bundle args = getArguments();
        // Without an "articleId" argument nothing is fetched and only a message is shown.
        if(args != null && args.getString("articleId") != null){
            final String articleId = args.getString("articleId");
            // The article lives at articles/world/articles/{articleId}.
            FirebaseFirestore.getInstance().collection("articles").
                    document("world").
                    collection("articles").
                    document(articleId).
                    get().
                    addOnCompleteListener(task -> {
                if(task.isSuccessful())
                {
                    article = task.getResult().toObject(Article.class);
                    if(article != null) loadTranslation(article.getContent());
                    else UiUtils.showMessage("Unable to load article",
                            "Sorry, there has been an issue with loading the article, please try again later.",
                            10000,
                            getActivity());
                }
                else UiUtils.showMessage("Unable to load article",
                        task.getException().getLocalizedMessage(),
                        10000,
                        getActivity());
            });
        }
        else UiUtils.showMessage("Unable to load article",
            "Sorry, there has been an issue with loading the article, please try again later.",
                10000,
                getActivity());
    }

    public final void loadTranslation(String content)
    {
        // The sentence lists are reset to empty lists before the translation arrives.
        targetSentences = new ArrayList<>();
        defSentences = new ArrayList<>();
        defText = content;
        TranslationManager.translate(defText, false).addOnCompleteListener(task -> {
            if(task.isSuccessful())
            {
                targetText = AppUtils.parseTranslation(task.getResult());
                initArticle();
            }
            else UiUtils.showMessage("Unable to load article",
                    "Sorry, there has been an issue with loading the article, please try again later.",
                    10000,
                    getActivity());
            // The spinner is hidden on both success and failure of the translation.
            progressSpinner.setVisibility(View.GONE);
        });
    }

    /**
     * Split the content into an array of sentences and init the adapters
     */
    public final void splitSentences()
    {
        // Adds a line break after each ". " and each '.”'. The later split on "\.\s" still matches
        // because \s matches the new line break, so "Hi there. Bye." becomes ["Hi there", "Bye."],
        // and only the last sentence keeps its period.
        defText =    defText.replaceAll("\\.\\s", "\\.\n").
                replaceAll("\\.”", "\\.”\n").trim();
        // This also stores the rewritten translation back into targetText while building the list.
        targetSentences = Arrays.asList(
                (targetText = targetText.replaceAll("\\.\\s", "\\.\n").
                   replaceAll("\\.”", "\\.”\n").
                   trim()).split("\\.\\s|\\.”"));
        // Items in the two lists are paired by index, which assumes both texts split into the same
        // number of sentences.
        defSentences = Arrays.asList(defText.split("\\.\\s|\\.”"));
        defAdapter = new ArticleSentenceAdapter(defSentences, defScrollView, getTextSize(), true, this);
        targetAdapter = new ArticleSentenceAdapter(targetSentences, targetScrollView, getTextSize(), false, this);
        initScrollView(defScrollView, defAdapter);
        initScrollView(targetScrollView, targetAdapter);
    }

    /**
     * Init a scroll view with an adapter
     */
    public final void initScrollView(ArticleScrollView view, ArticleSentenceAdapter adapter)
    {
        view.setHasFixedSize(true);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        view.setAdapter(adapter);
    }

    public final void play(int index)
    {
        // A saved pause offset resumes the partial sentence; otherwise the sentence is spoken from
        // its start and the queue is flushed.
        if(pausePos != -1) speakFromPause(index);
        else speakSentence(index, true);
        // Unless a single step is wanted, every following sentence is queued with QUEUE_ADD; index
        // 2 of 5 queues sentences 3 and 4.
        if(skipQueueOnce || singleStep) skipQueueOnce = false;
        else for(int i = index + 1; i < targetSentences.size(); i++) speakSentence(i, false);
    }

    public final void setUtteranceListener()
    {
        speaker.setOnUtteranceProgressListener(new UtteranceProgressListener(){
            @Override
            public void onStart(String s)
            {
                Log.d("kesD", "onStart: s: " + s + " onPausePos: " + pausePos);
                // Callbacks are posted to the main looper, so fields and views are changed on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                if(!s.equals("CONTINUE SENTENCE")) pausePos = -1;
                    if(pausePos == -1)
                    {
                        currentSentence = s;
                        // The utterance id is the sentence text, so indexOf recovers the index,
                        // and a repeated sentence maps to its first occurrence.
                        currentPos = targetSentences.indexOf(s);
                        scrollToPos(currentPos);
                    }
                });
            }

            @Override
            public void onDone(String s)
            {
                Log.d("kesD", "onDone: s: " + s);
                new Handler(Looper.getMainLooper()).post(() -> {
                // Turns the toggle off once the engine is idle or the last sentence has finished.
                // That saves speechPos, but pausePos is cleared at the end of this block, so the
                // next play starts afresh.
                if(!speaker.isSpeaking() || currentPos == targetSentences.size() - 1) playToggle.toggle();
                targetAdapter.setSentenceDone(currentPos, true);
                int nextSentencePos = currentPos + 1;
                if(targetSentences.size() > nextSentencePos)
                {
                    currentPos = nextSentencePos;
                    currentSentence = targetSentences.get(nextSentencePos);
                    // Finishing sentence 1 of 4 makes currentPos 2 and moves the bar to 3 steps,
                    // 300.
                    animateProgress(nextSentencePos + 1);
                }
                else animateProgress(progressBar.getMax());
                pausePos = -1;
                });
            }

            @Override
            public void onError(String s) {}

            @Override
            public void onRangeStart(String s, int start, int end, int frame)
            {
                super.onRangeStart(s, start, end, frame);
                new Handler(Looper.getMainLooper()).post(() -> {
                if(s.equals("CONTINUE SENTENCE"))
                {
                    // A resumed utterance reports offsets within the remaining text, so pausePos
                    // is added to map them back: pausePos 12 and range 0 to 5 highlight 12 to 17.
                    targetAdapter.highlight(currentPos, start + pausePos, end + pausePos);
                    highlightTranslation(end + pausePos);
                }
                else
                {
                    targetAdapter.highlight(currentPos, start, end);
                    highlightTranslation(end);
                }
                // Records how far speech has reached, for the toggle to save as the pause offset.
                speechPos = pausePos + end;
                });
                Log.d("kesD", "onRangeStart: id: " + s + " start: " + start + " end: " + end + " frame: " + frame);

            }
        });
    }

    public void speakSentence(int position, boolean wholeSentence)
    {
        if(speaker != null)
        {
            String sentence = targetSentences.get(position);
            // The sentence text doubles as the utterance id; wholeSentence flushes the queue,
            // otherwise the sentence is appended to it.
            speaker.speak(sentence, wholeSentence? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, sentence);
        }
    }

    public final void scrollToPos(int targetPos)
    {
        Log.d("kesD", "scrollToPos: to: " + targetPos);
        // Both lists scroll to the same index so the paired sentences stay aligned.
        targetScroller.setTargetPosition(targetPos);
        defScroller.setTargetPosition(targetPos);
        defScrollView.getLayoutManager().startSmoothScroll(defScroller);
        targetScrollView.getLayoutManager().startSmoothScroll(targetScroller);
    }

}
