/*
 * Backs a RecyclerView of vocabulary rows from its own words list, which submitList sorts
 * alphabetically and sortWords reorders. Each bind fills in the word and its first translation.
 * The row at selectedPosition expands to show phrases, translation lists, animated bars and
 * confidence, and it speaks the "sv" side. Taps and long-presses go through toggleSelection, which
 * either ticks the word in a multi-select set reported to the SelectionListener, or moves
 * selectedPosition and rebinds both the old and the new expanded row. highlightMode covers the
 * word or its translation with a drawable that a press reveals, and while it is non-zero rows do
 * not expand.
 */
package app.ui.wordlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ListAdapter;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.data.repository.WordViewModel;
import app.dictionary.tools.TranslationHelper;
import app.ui.confidence.ConfidenceUi;
import app.util.SpeechHelper;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordListAdapter extends ListAdapter<Word, WordListAdapter.WordViewHolder>  {
 public boolean showConfidence;
 public boolean swapLanguages;
 public TranslationHelper renderer;
 public WordViewModel repository;
 /**
  * -1 means no row is expanded; toggleSelection, selectWord and clearSelectedPosition change it,
  * and onBindViewHolder compares each position against it.
  */
 public int selectedPosition = -1;
 /**
  * Position of the last row bound as expanded, kept so that row can be rebound, and so collapsed,
  * when the selection moves.
  */
 public int expandedPosition = -1;
 public Context context;
 public List<Word> words;
 public Drawable wordCover;
 /**
  * Words ticked in selection mode; membership uses the list's contains, so Word equality decides
  * what counts as a duplicate.
  */
 public ArrayList<Word> selectedWords = new ArrayList<>();
 public SelectionListener listener;
 public androidx.appcompat.view.ActionMode.Callback actionModeCallback;
 public int visibleStart = -1;
 public int visibleEnd = -1;
 public boolean expandable;
 /**
  * 0 shows everything, 1 covers the translation and 2 covers the word; cycleHighlightMode steps
  * through these values.
  */
 public int highlightMode = 0;

 public interface SelectionListener {
  boolean isSelectionMode();
  void onSelectionCountChanged(int count);
  void onItemClicked(int position);
 }

 /**
  * Two rows are the same item when their ids match, and have the same contents when text,
  * popularity and language all match.
  */
 public static final androidx.recyclerview.widget.DiffUtil.ItemCallback<Word> DIFF_CALLBACK = new androidx.recyclerview.widget.DiffUtil.ItemCallback<Word>() {
  @Override
  public boolean areContentsTheSame(Word oldItem, Word newItem) {
   return oldItem.getWord()
           .equals(newItem.getWord()) && oldItem.getPopularity() == newItem.getPopularity() && oldItem.getLanguage().equals(newItem.getLanguage());
  }

  @Override
  public boolean areItemsTheSame(Word word1, Word word2) {
   return word1.getId() == word2.getId();
  }
 };

 public WordListAdapter(Context context, WordViewModel repository, SelectionListener listener, androidx.appcompat.view.ActionMode.Callback actionModeCallback, boolean showConfidence, boolean expandable) {
  super(DIFF_CALLBACK);
  this.context = context;
  this.repository = repository;
  this.listener = listener;
  this.actionModeCallback = actionModeCallback;
  this.showConfidence = showConfidence;
  this.expandable = expandable;
  // Drawable laid over masked text as a foreground; one instance is shared by all rows.
  this.wordCover = context.getDrawable(R.drawable.word_cover);
  this.renderer = new TranslationHelper(repository);
 }
 public void setSwapLanguages(boolean swapLanguages) {
  this.swapLanguages = swapLanguages;
 }
 @Override
 public WordListAdapter.WordViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
  View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_word_back_trans, parent, false);
  return new WordViewHolder(itemView);

 }

 @Override
 public void onBindViewHolder(final WordListAdapter.WordViewHolder holder,
                              final int position) {
  // Only the row at selectedPosition binds as expanded and every other row binds collapsed, which
  // is how moving the selection collapses the old row.
  boolean selected = (position == selectedPosition);
  Word word = words.get(position);
  String wordName = word.getWord(), translatedWord = "";
  // A word with no translations shows an empty translation, and "" is then also used as its spoken
  // and confidence text further down.
  if (word.getTranslations()
          .size() > 0) translatedWord = word.getTranslations()
          .get(0)
          .getWord();
  holder.getWordText()
          .setText(wordName);
  holder.getTranslationText()
          .setText(translatedWord);
  if (selected) {
   holder.itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.faded_primary));
  } else {
   holder.itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
  }

  holder.getFavButton().setVisibility(View.GONE);
  // The confidence circle uses the "sv" side: the word itself when its language is "sv", otherwise
  // its first translation.
  if (showConfidence) {
   String crntWord = null;
   String lastTested = word.getLastTested();
   if (word.getLanguage()
           .equals("sv")) {
    crntWord = wordName;
   } else {
    crntWord = translatedWord;
   }
   String lastTestedStr = UiUtils.formatDate(context.getResources(), word.getLastTested());
   ConfidenceUi.bindConfidence(lastTested, crntWord, word.getUserConfidence(), context, lastTestedStr, holder.lastPractisedText(), holder
           .getConfidenceIcon());
  }
  // Progress is zeroed on every bind because holders are recycled; the selected row then animates
  // from 0 to 100 below.
  ConfidenceUi.resetBars(holder.getScoreBar(), holder.getPracticeBar());
  setExpanded(selected, holder);
  if (selected) {
   // Recorded so toggleSelection and clearSelectedPosition can later rebind this row to collapse
   // it.
   expandedPosition = position;
   // The lookup key is the translated text followed by the other language code. For example, a
   // "def" word whose first translation is "hej" looks up "hejsv", and a word in any other
   // language gets "def" appended.
   String translationWord = word.getLanguage()
           .equalsIgnoreCase("def") ? "sv" : "def";
   loadTranslation(holder, word, translatedWord + translationWord);
   ConfidenceUi.animateBars(holder.getScoreBar(), holder.getPracticeBar());
   String aWord = translatedWord;
   if (word.getLanguage()
           .equals("sv")) aWord = wordName;
   // Speaks the "sv" side every time the expanded row is bound, not only when it is first tapped.
   SpeechHelper.speakText(context, aWord, false, null);

   // In expandable lists the favourite button reports the position to the listener; in other lists
   // toggleSelection does the reporting.
   if (expandable) {
    holder.getFavButton()
            .setVisibility(View.VISIBLE);
    holder.getFavButton()
            .setOnClickListener((v) -> {
             listener.onItemClicked(position);
            });
   }
  }
  holder.getBottomDivider()
          .setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
  int visibleStart = this.visibleStart;
  int visibleEnd = this.visibleEnd;
  // setForeground on a plain View needs API 23, so older devices get the click listeners below
  // instead of the press-to-reveal touch handling.
  if (highlightMode != 0 && Build.VERSION.SDK_INT >= 23) {
   // Pressing or dragging removes the cover and any other action, such as lifting or cancelling,
   // puts it back, so the text shows only while the row is held.
   holder.itemView.setOnTouchListener((vi, event) -> {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
     if (highlightMode == 1) {
      holder.getTranslationText().setForeground(null);
      // Speech starts once on the first press, not on every move event.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
       SpeechHelper.speakText(context, holder.getTranslationText().getText()
               .toString(), false, null);
      }
     } else {
      holder.getWordText().setForeground(null);
     }
    } else {
     if (highlightMode == 1) {
      holder.getTranslationText().setForeground(wordCover);
      SpeechHelper.stopSpeaking();
     } else {
      holder.getWordText().setForeground(wordCover);
     }
    }
    // Consuming every event means the row's click and long-click listeners do not fire while
    // masking is active.
    return true;
   });
  } else {
   // A new listener is made on every bind so its captured flag and position match this binding.
   holder.itemView.setOnClickListener(new WordClickListener(this, word, holder, selected, position));
   holder.itemView.setOnLongClickListener((v) -> {
    // Outside selection mode, and only when the context is an AppCompatActivity, a long-press
    // starts the action mode with haptic feedback and collapses any expanded row before the word
    // is toggled.
    if (!listener.isSelectionMode()) {
     if (v.getContext() instanceof androidx.appcompat.app.AppCompatActivity) {
      ((androidx.appcompat.app.AppCompatActivity) v.getContext()).startSupportActionMode(actionModeCallback);
      v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
      clearSelectedPosition();
     }
    }

    toggleSelection(word, holder.itemView, selected, position);
    return true;
   });
   // Removes a masking touch listener that a recycled holder may still carry from an earlier mode.
   holder.itemView.setOnTouchListener(null);
  }

  if ((position > visibleStart || position < visibleEnd) && !selected) {
   holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
  } else {
   holder.itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.faded_primary));
  }
  // Runs after setExpanded, so the activated state ends up showing membership in selectedWords
  // rather than expansion.
  holder.itemView.setActivated(selectedWords.contains(word));
  // Speaks the primary phrase for "sv" words and the secondary phrase otherwise.
  holder.getPhraseContainer().setOnClickListener((v) -> {
   String speakWord = word.getLanguage().equals("sv") ? holder.getPrimaryPhrase().getText().toString() : holder.getSecondaryPhrase().getText().toString();
   SpeechHelper.speakText(context, speakWord, false, null);
  });

  // Overrides setExpanded here: the last-practised line shows only when confidence is enabled and
  // the row is expanded.
  holder.getLastPractisedContainer().setVisibility(showConfidence && selected ? View.VISIBLE : View.GONE);
  // Both foregrounds are set on every bind, since a recycled holder may still carry the cover from
  // another mode.
  if (Build.VERSION.SDK_INT >= 23) {
   if (highlightMode == 0) {
    holder.getTranslationText().setForeground(null);
    holder.getWordText().setForeground(null);
   } else if (highlightMode == 1) {
    holder.getWordText().setForeground(null);
    holder.getTranslationText().setForeground(wordCover);
   } else if (highlightMode == 2) {
    holder.getTranslationText().setForeground(null);
    holder.getWordText().setForeground(wordCover);
   }
  }
 }

 /**
  * In selection mode it toggles the word in selectedWords and reports the new count. Otherwise,
  * unless masking is on, it collapses the row if it was expanded or makes it the expanded row,
  * then rebinds the old expanded row and this one. For example, tapping row 4 while row 2 is
  * expanded sets selectedPosition to 4 and rebinds rows 2 and 4.
  */
 public final void toggleSelection(Word word, View itemView, boolean selected, int position) {
  if (listener.isSelectionMode()) {
   if (selectedWords.contains(word)) {
    selectedWords.remove(word);
    itemView.setActivated(false);
   } else {
    selectedWords.add(word);
    itemView.setActivated(true);
   }

   listener.onSelectionCountChanged(selectedWords.size());
  } else if(highlightMode != 2 &&  highlightMode != 1) { // if word masking just return
   selectedPosition = selected ? -1 : position;
   // Non-expandable lists pass the new position, or -1 after a collapse, to the listener.
   if(!expandable) listener.onItemClicked(selectedPosition);
   notifyItemChanged(expandedPosition);
   notifyItemChanged(position);
  }
 }

 /**
  * Shows or hides all the expanded-only parts together; onBindViewHolder later overwrites the
  * activated flag set here.
  */
 public final void setExpanded(boolean selected, WordViewHolder holder) {
  holder.getEnglishRecycler()
          .setVisibility(selected ? View.VISIBLE : View.GONE);
  holder.getSpanishRecycler()
          .setVisibility(selected ? View.VISIBLE : View.GONE);
  holder.getScoreBar()
          .setVisibility(selected ? View.VISIBLE : View.GONE);
  holder.getPracticeBar()
          .setVisibility(selected ? View.VISIBLE : View.GONE);
  holder.getTopDivider()
          .setVisibility(selected ? View.VISIBLE : View.GONE);
  holder.getMiddleDivider()
          .setVisibility(selected ? View.VISIBLE : View.GONE);
  holder.getPhraseContainer()
          .setVisibility(selected ? View.VISIBLE : View.GONE);
  holder.getLastPractisedContainer()
          .setVisibility(selected ? View.VISIBLE : View.GONE);
  holder.itemView.setActivated(selected);
 }

 /**
  * Sorts the words list in place, collapses any expanded row and rebinds everything; a sortType
  * outside 0–6 leaves only the alphabetical base order.
  */
 public void sortWords(int sortType) {
  // secondary sort (first applied, so primary takes precedence)
  Collections.sort(words,
          (lhs, rhs) -> lhs.getWordSimplified().compareTo(rhs.getWordSimplified()));
  switch (sortType) {
   case 0: // word (a-z)
    Collections.sort(words,
            (lhs, rhs) -> lhs.getWordSimplified().compareTo(rhs.getWordSimplified()));
    break;
   case 1: // word (z-a)
    Collections.sort(words,
            (lhs, rhs) -> rhs.getWordSimplified().compareTo(lhs.getWordSimplified()));
    break;
   case 2: // popularity
    // Higher popularity comes first; words with equal keys keep their alphabetical order because
    // the sort is stable.
    Collections.sort(words, (lhs, rhs) -> rhs.getPopularity() - lhs.getPopularity());
    break;
   case 3: // length
    Collections.sort(words, (l, r) -> r.getWord().length() - l.getWord().length());
    break;
   case 4: // user confidence
    Collections.sort(words, (l, r) -> r.getOrderConf() - l.getOrderConf());
    break;
   case 5: // last_tested (recent to least)
    Collections.sort(words, (l, r) -> r.getLastTestedMilli() - l.getLastTestedMilli());
    break;
   case 6: // custom order stored as a number in misc
    // Ascending by the number parsed from misc; words without a usable number go last.
    Collections.sort(words, (l, r) -> Integer.compare(customOrder(l), customOrder(r)));
    break;
  }
  clearSelectedPosition();
  notifyDataSetChanged();
 }

 /**
  * Returns misc parsed as an int; a null or unparsable value gives Integer.MAX_VALUE, and a parse
  * failure is also recorded to Crashlytics. For example "12" gives 12 and "abc" gives MAX_VALUE.
  */
 private static int customOrder(Word w) {
  if (w.getMisc() == null) return Integer.MAX_VALUE;
  try {
   return Integer.parseInt(w.getMisc());
  } catch(Exception err){
   com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
           .recordException(err);
   return Integer.MAX_VALUE;
  }
 }

 @Override
 public void submitList(List<Word> list) {
  Collections.sort(list,
          (lhs, rhs) -> lhs.getWord().compareToIgnoreCase(rhs.getWord()));
  this.words = list;
  notifyDataSetChanged();
 }

 /**
  * allow user to cycle hiding different types of words via "word masking"
  */
 public void cycleHighlightMode() {
  // Steps 0 to 1 to 2 and back to 0, and collapses the expanded row so no row stays open under
  // masking.
  highlightMode++;
  if (highlightMode == 3) {
   highlightMode = 0;
  }
  clearSelectedPosition();
  notifyDataSetChanged();
 }

 @Override public int getItemCount() {
  // Zero until submitList has run.
  if (this.words == null) return 0;
  return this.words.size();
 }

 /**
  * An inner class so it can read showConfidence; the confidence icon's visibility is fixed when
  * the holder is created, not on each bind.
  */
 public class WordViewHolder extends RecyclerView.ViewHolder {
  public TextView wordText;

  public TextView translationText;

  public ProgressBar scoreBar;

  public RecyclerView englishRecycler;

  public RecyclerView spanishRecycler;

  public ProgressBar practiceBar;

  public View topDivider;

  public View middleDivider;

  public View bottomDivider;

  public LinearLayout phraseContainer;

  public TextView primaryPhrase;

  public TextView secondaryPhrase;

  public Button favButton;
  public TextView lastPractisedText;
  public ImageView confidenceIcon;

  public LinearLayout lastPractisedContainer;

  public WordViewHolder(View itemView) {
   super(itemView);

   this.wordText = itemView.findViewById(R.id.primary_txt);
   this.translationText = itemView.findViewById(R.id.translated_txt);
   this.englishRecycler = itemView.findViewById(R.id.english_words_recycler);
   this.spanishRecycler = itemView.findViewById(R.id.spanish_words_recycler);
   this.scoreBar = itemView.findViewById(R.id.score_progress);
   this.practiceBar = itemView.findViewById(R.id.progressBar2);
   this.topDivider = itemView.findViewById(R.id.divider);
   this.middleDivider = itemView.findViewById(R.id.divider2);
   this.bottomDivider = itemView.findViewById(R.id.divider3);
   this.phraseContainer = itemView.findViewById(R.id.phrase_container);
   this.primaryPhrase = itemView.findViewById(R.id.primary_phrase);
   this.secondaryPhrase = itemView.findViewById(R.id.secondary_phrase);
   confidenceIcon = itemView.findViewById(R.id.confidence_rating);
   confidenceIcon.setVisibility(showConfidence ? View.VISIBLE : View.GONE);

   lastPractisedContainer = itemView.findViewById(R.id.last_practised_container);
   lastPractisedText = itemView.findViewById(R.id.last_practised_txt);
   favButton = itemView.findViewById(R.id.fav_word_btn);
  }

  private TextView getWordText() {
   return this.wordText;
  }

  private LinearLayout getLastPractisedContainer() {
   return this.lastPractisedContainer;
  }

  private RecyclerView getEnglishRecycler() {
   return this.englishRecycler;
  }

  private RecyclerView getSpanishRecycler() {
   return this.spanishRecycler;
  }

  private View getTopDivider() {
   return this.topDivider;
  }

  private View getMiddleDivider() {
   return this.middleDivider;
  }

  private TextView getPrimaryPhrase() {
   return this.primaryPhrase;
  }

  private TextView getSecondaryPhrase() {
   return this.secondaryPhrase;
  }

  private TextView getTranslationText() {
   return this.translationText;
  }

  private Button getFavButton() {
   return favButton;
  }

  private TextView lastPractisedText() {
   return this.lastPractisedText;
  }

  private ImageView getConfidenceIcon() {
   return this.confidenceIcon;
  }

  private ProgressBar getScoreBar() {
   return this.scoreBar;
  }

  private ProgressBar getPracticeBar() {
   return this.practiceBar;
  }

  private View getBottomDivider() {
   return this.bottomDivider;
  }

  private LinearLayout getPhraseContainer() {
   return this.phraseContainer;
  }
 }

 public Word getWordAt(int index) {
  return this.words.get(index);
 }

 /**
  * Does nothing when no row is expanded; otherwise it collapses that row by rebinding the last
  * expanded position.
  */
 public void clearSelectedPosition() {
  if (selectedPosition != -1) {
   selectedPosition = -1;
   notifyItemChanged(expandedPosition);
  }
 }

 public List<Word> getSelectedWords() {
  return selectedWords;
 }

 /**
  * Empties the set without rebinding, so activated rows keep their look until they are next bound.
  */
 public void clearSelection() {
  selectedWords.clear();
 }

 public List<Word> getWords() {
  return words;
 }

 /**
  * Returns true when the lookup found nothing and, if a context is present, logs a DATABASE_ERROR
  * analytics event with the lookup key and base word; callers stop when it returns true.
  */
 public final boolean logMissingWord(Word translatedWord, Word baseWord, String lang) {
  if (translatedWord == null) {
   if (context != null) {
    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    Bundle bundle = new Bundle();
    bundle.putString("secondaryId", lang);
    bundle.putString("primaryWord", baseWord.getWord());
    mFirebaseAnalytics.logEvent("DATABASE_ERROR", bundle);
   }
   return true;
  }
  return false;
 }

 /**
  * Looks up the translated word by key and returns early on a miss. Otherwise it fills the phrase
  * pair, with the order flipped by swapLanguages, and then the two translation lists.
  */
 public final void loadTranslation(final WordViewHolder holder, Word word, String translationKey) {
  // check/render english
  Word translatedWord = repository.findWord(translationKey, false);

  if (logMissingWord(translatedWord, word, translationKey)) return;
  if (swapLanguages) {
   renderer.showPhrase(holder.getPrimaryPhrase(), holder.getSecondaryPhrase(), holder.getPhraseContainer(), translatedWord
           .getWord(), word.getWord());
  } else {
   renderer.showPhrase(holder.getPrimaryPhrase(), holder.getSecondaryPhrase(), holder.getPhraseContainer(), word
           .getWord(), translatedWord.getWord());
  }

  // Each list shows one word's translations into the other word's language.
  renderer.setupTranslations(holder.getEnglishRecycler(), word, translatedWord.getLanguage(), context);
  // render spanish
  renderer.setupTranslations(holder.getSpanishRecycler(), translatedWord, word.getLanguage(), context);
 }

 /**
  * Expands the row holding the word and returns its index, or -1 when indexOf finds no equal word.
  */
 public int selectWord(Word selectedWord) {
  selectedPosition = words.indexOf(selectedWord);
  if(!expandable) listener.onItemClicked(selectedPosition);
  notifyItemChanged(expandedPosition);
  notifyItemChanged(selectedPosition);
  return selectedPosition;
 }

 public int indexOfWord(Word word) {
  return words.indexOf(word);
 }
 /**
  * Stores the range that later binds read, collapses any expanded row and rebinds all rows.
  */
 public void setVisibleRange(int start, int end) {
  this.visibleStart = start;
  this.visibleEnd = end;
  // trigger refresh via swapping current state
  clearSelectedPosition();
  notifyDataSetChanged();
 }
 /**
  * Entry point for WordClickListener; a tap takes the same path as a long-press once selection
  * mode has started.
  */
 public void onRowClick(Word word, WordViewHolder holder, boolean selected, int position, View view) {
  toggleSelection(word, holder.itemView, selected, position);
 }
}
