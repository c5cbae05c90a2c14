/*
 * Shows phrases in a RecyclerView as rows that expand on tap, plus an optional last row where the
 * user types a new phrase, sees it translated and saves it to a favourite group. Taps reach
 * onRowClicked through RowClickListener and onRowClick. In selection mode a tap toggles the phrase
 * in selectedPhrases; otherwise it moves expandedPosition and rebinds the old and new rows.
 * onBindViewHolder reads the shared row state (expandedPosition, lastSelectedPosition, the
 * highlight range, slowSpeech, suppressClick) to decide each row's colour, visible parts, speech
 * and word-detail frame. The phrases list set by submitList is the backing data, and sortList
 * reorders it in place.
 */
package app.phrase.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.FavouriteSheet;
import app.data.repository.WordViewModel;
import app.ui.dialogs.LoginPromptDialog;
import app.util.AppUtils;
import app.util.SpeechHelper;
import app.util.TranslationManager;
import app.util.UiUtils;
import app.ui.confidence.ConfidenceUi;
import app.ui.wordlist.WordListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhraseAdapter extends ListAdapter<Phrase, PhraseAdapter.PhraseViewHolder> {

	/**
	 * Rows count as the same item when their ids match, and as unchanged when their
	 * default-language text matches; a change to any other field does not count as a content
	 * change.
	 */
	private static final DiffUtil.ItemCallback<Phrase> DIFF_CALLBACK =
			new DiffUtil.ItemCallback<Phrase>() {

				@Override
				public boolean areItemsTheSame(@NonNull Phrase oldItem,
											   @NonNull Phrase newItem) {
					return oldItem.getId() == newItem.getId();
				}

				@Override
				public boolean areContentsTheSame(@NonNull Phrase oldItem,
												  @NonNull Phrase newItem) {
					return oldItem.getDefPhrase()
							.equals(newItem.getDefPhrase());
				}
			};

	Context context;
	private List<Phrase> phrases;
	private ArrayList<Phrase> selectedPhrases = new ArrayList<>();
	private WordListAdapter.SelectionListener listener;
	private ActionMode.Callback actionModeCallback;
	private boolean showConfidence;
	private WordViewModel phraseRepository;
	private FragmentManager fragmentManager;
	/**
	 * Adapter position of the one expanded row, or -1 when none is expanded; lastSelectedPosition
	 * keeps the row last bound as expanded so it can be rebound, and so collapsed, when expansion
	 * moves.
	 */
	private int expandedPosition = -1;
	private int lastSelectedPosition = -1;
	/**
	 * Inclusive range of positions painted as highlighted. With the default -1/-1 no row matches,
	 * because positions start at 0.
	 */
	int rangeMin = -1;
	int rangeMax = -1;
	boolean hasAddRow;
	String favouriteGroup;
	/**
	 * Set by bindWordDetails so that the next tap on the secondary text is ignored once, instead
	 * of hiding the word frame that was just shown.
	 */
	boolean suppressClick;
	/**
	 * One-shot flag: onBindViewHolder clears it the first time any row binds as expanded.
	 */
	boolean focusNewRow;
	/**
	 * slowSpeech is shared by all rows and flips after each sound-button tap, so taps alternate
	 * between normal and slow speech.
	 */
	boolean slowSpeech, hideWords;

	public PhraseAdapter(
			Context context,
			WordListAdapter.SelectionListener listener,
			ActionMode.Callback actionModeCallback,
			boolean showConfidence,
			WordViewModel phraseRepository,
			FragmentManager fragmentManager,
			boolean hasAddRow,
			String favouriteGroup,
			boolean focusNewRow) {

		super(DIFF_CALLBACK);
		this.context = context;
		this.listener = listener;
		this.actionModeCallback = actionModeCallback;
		this.showConfidence = showConfidence;
		this.phraseRepository = phraseRepository;
		this.fragmentManager = fragmentManager;
		this.hasAddRow = hasAddRow;
		this.favouriteGroup = favouriteGroup;
		this.focusNewRow = focusNewRow;

	}

	@Override
	public PhraseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// View type 1 is the trailing add row (see getItemViewType); every other type uses the
		// expandable phrase layout.
		int layout = (viewType == 1)
				? R.layout.list_item_phrase_add_new
				: R.layout.list_item_phrase_expandable;

		View view = inflater.inflate(layout, parent, false);

		return new PhraseViewHolder(view);
	}

	/**
	 * The expanded container goes GONE when hidden, but the bars go INVISIBLE, so they keep their
	 * layout space.
	 */
	private void showProgressBars(boolean show, PhraseViewHolder holder) {
		holder.expandedContainer.setVisibility(show ? View.VISIBLE : View.GONE);

		ProgressBar[] bars = {holder.bottomProgressBar, holder.topProgressBar};

		for (ProgressBar bar : bars) {
			bar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void bindWordButton(Word word, Button conjugateButton) {
	}

	/**
	 * Runs as the callback of Phrase.highlightWords with the Word it delivers, and fills the word
	 * frame inside the expanded row.
	 */
	private void bindWordDetails(PhraseViewHolder holder, Word word) {
		// Load word details into the expanded view
		suppressClick = true;
		holder.wordDivider.setVisibility(View.VISIBLE);
		holder.innerWordFrame.setVisibility(View.VISIBLE);
		holder.rowWord.setText(word.getWord());

		// Additional details
		holder.rowTranslations.setText(word.getTranslation(false));

		// Conjugate button
		holder.conjugateButton.setVisibility(View.GONE);
		// The sound button is hidden when the word's language equals "def", and the automatic
		// speech below is skipped under the same test.
		holder.miniSoundButton.setVisibility((word.getLanguage().equals("def")) ? View.GONE : View.VISIBLE);
		bindWordButton(word, holder.conjugateButton);
		// Speaks at the current speed, then flips slowSpeech for the next tap.
		holder.miniSoundButton.setOnClickListener((View.OnClickListener) view -> {
			SpeechHelper.speak(context, word.getWord(), slowSpeech, null);
			slowSpeech = !slowSpeech;
		});
		// Signed-out users get the login prompt; signed-in users get a FavouriteSheet for this
		// word.
		holder.addListButton.setOnClickListener((View.OnClickListener) view -> {
			if (!AppUtils.isSignedIn()) {
				new LoginPromptDialog().show(fragmentManager, null);
			} else {
				FavouriteSheet bottomSheet = new FavouriteSheet(phraseRepository, word);
				bottomSheet.show(fragmentManager, "bottomsheet");
			}

		});
		// The word is spoken as soon as its details appear.
		if(!word.getLanguage().equals("def"))
			SpeechHelper.speak(context, word.getWord(), false, null);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(PhraseViewHolder holder, int position) {

		// The add row also counts as expanded when it is the only row and should take focus
		final boolean expanded = position == expandedPosition || (focusNewRow && position == 0 && getItemCount() == 1 && hasAddRow);

		if (expanded) {
			holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.faded_primary));
			// Records this row so a later tap can rebind it to collapse it, and clears focusNewRow
			// so the forced expansion happens only once.
			lastSelectedPosition = position;
			focusNewRow = false;
		} else {
			holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		}

		// When hasAddRow is set, the last position has no phrase behind it. With 3 phrases,
		// getItemCount() is 4 and position 3 is the add row.
		if (hasAddRow && position == getItemCount() - 1) {
			// Add new phrase
			holder.newPhraseText.setVisibility(expanded ? View.GONE : View.VISIBLE);
			holder.expandedContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
			holder.confirmButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
			holder.inputText.setVisibility(expanded ? View.VISIBLE : View.GONE);
			holder.cancelButton.setVisibility(expanded ? View.VISIBLE : View.GONE);

			// A tap only expands a collapsed add row outside selection mode. Since the guard
			// requires !expanded, the assignment yields position.
			holder.itemView.setOnClickListener(view -> {
				if (!listener.isSelectionMode() && !expanded) {
					expandedPosition = expanded ? -1 : position;
					listener.onItemClicked(expandedPosition);

					// The previously expanded row is rebound first so it collapses, then this row
					// is rebound expanded.
					notifyItemChanged(lastSelectedPosition);
					notifyItemChanged(position);
				}
			});
			// Cancel collapses every row by setting expandedPosition to -1.
			holder.cancelButton.setOnClickListener(view -> {
				expandedPosition = -1;
				listener.onItemClicked(expandedPosition);

				notifyItemChanged(lastSelectedPosition);
				notifyItemChanged(position);
			});
			// Holders are recycled, so the watcher from an earlier bind is removed first; without
			// this one EditText would collect watchers, each starting its own translation.
			if (holder.inputWatcher != null)
				holder.inputText.removeTextChangedListener(holder.inputWatcher);
			holder.inputWatcher = new TextWatcher() {

				@Override
				public void afterTextChanged(Editable editable) {
					// Translate the input text and set it to the translation textview
					TranslationManager.translate(editable.toString(), false)
							.addOnSuccessListener(translation -> {
								holder.translatedText.setText(translation);
							})
							.addOnFailureListener(error -> {
								if (context instanceof Activity)
									UiUtils.showErrorAlert("Error translating", error.getLocalizedMessage(), 7500, (Activity) context);
							});
				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}
			};
			holder.inputText.addTextChangedListener(holder.inputWatcher);
			// Enter on key-down is consumed even when validation fails; other keys return false
			// and are handled normally.
			holder.inputText.setOnKeyListener((view, i, keyEvent) -> {
				if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
						(keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
					// Add phrase and clear text.
					String defPhrase = holder.inputText.getText().toString().trim();
					String esPhrase = holder.translatedText.getText().toString().trim();

					// The input is cleared only when addPhrase returns true; a phrase already in
					// the group keeps its text.
					if (Phrase.validateCustomPhrase(defPhrase, (Activity) context)) {
						if (addPhrase(defPhrase, esPhrase))
							holder.inputText.setText("");
					}
					return true;
				}
				return false;
			});
			// The confirm button runs the same validate-and-add path as the Enter key.
			holder.confirmButton.setOnClickListener(view -> {
				String defPhrase = holder.inputText.getText().toString().trim();
				String esPhrase = holder.translatedText.getText().toString().trim();

				if (Phrase.validateCustomPhrase(defPhrase, (Activity) context)) {
					if (addPhrase(defPhrase, esPhrase))
						holder.inputText.setText("");
				}
			});
			// An expanded add row takes focus and toggles the keyboard; this needs context to be
			// an Activity.
			if (expanded) {
				holder.inputText.requestFocus();
				UiUtils.toggleKeyboard((Activity) context);
			}

		} else {
			// Get the data model based on position
			Phrase phrase = phrases.get(position);

			// Display data
			String defPhrase = phrase.getDefPhrase();
			String esPhrase = phrase.getEsPhrase();
			holder.primaryText.setText(defPhrase);
			holder.secondaryText.setText(esPhrase);
			// Show last practised text and confidence icon
			if (showConfidence) {
				ConfidenceUi.bindConfidence(
						phrase.getLastTested(),
						phrase.getEsPhrase(),
						phrase.getUserConfidence(),
						context,
						UiUtils.formatDate(context.getResources(), phrase.getLastTested()),
						holder.lastPractisedText,
						holder.confidenceIcon
				);
			}

			// Bars are reset on every bind, so a recycled holder does not keep the fill from
			// another row before showProgressBars and animateBars run.
			ConfidenceUi.resetBars(holder.bottomProgressBar, holder.topProgressBar);

			showProgressBars(expanded, holder);
			holder.itemView.setActivated(expanded);

			// These copies are captured by the listeners. selected is the expanded state at bind
			// time, so a tap toggles relative to how the row was last bound.
			final Phrase clickedPhrase = phrase;
			final boolean selected = expanded;
			final int clickedPos = position;

			holder.itemView.setOnClickListener(new RowClickListener(this, clickedPhrase, holder, selected, clickedPos));

			// Outside selection mode a long press starts the action mode, vibrates and collapses
			// any expanded row. It is then handled like a tap, so the result depends on what
			// listener.isSelectionMode() reports once the action mode has started.
			holder.itemView.setOnLongClickListener(v -> {
				if (!listener.isSelectionMode()) {
					((AppCompatActivity) v.getContext()).startSupportActionMode(actionModeCallback);
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					collapseExpanded();
				}
				onRowClicked(clickedPhrase, holder.itemView, selected, clickedPos);

				return true;
			});

			// Animate the bars, speak the phrase and highlight its words when expanded
			if (expanded) {
				ConfidenceUi.animateBars(holder.bottomProgressBar, holder.topProgressBar);

				// Speak the target-language phrase
				SpeechHelper.speak(context, phrase.getEsPhrase(), false, null);
				Phrase.highlightWords(phraseRepository, esPhrase, !hideWords, holder.secondaryText, null, null, result -> {
					bindWordDetails(holder, result);
				});

			}

			// The word frame is hidden on every bind, so it appears only once bindWordDetails runs
			// for a chosen word.
			holder.innerWordFrame.setVisibility(View.GONE);
			holder.wordDivider.setVisibility(View.GONE);
			slowSpeech = false;
			holder.sentenceSoundButton.setOnClickListener(view -> {
				SpeechHelper.speak(context, holder.secondaryText.getText().toString(), slowSpeech, null);
				slowSpeech = !slowSpeech;
			});
			// Picks a filler index from getFillerNum, fades both texts out over 200 ms, swaps in
			// that filler's def and tar, re-highlights the tar text and fades both back in.
			holder.sentenceRefreshButton.setOnClickListener(view -> {
				final int rand = phrase.getFillerNum();
				slowSpeech = false;

				YoYo.with(Techniques.FadeOut)
						.onEnd((animator) -> {
							holder.primaryText.setText(phrase.getFillers().get(rand).getDef());
							YoYo.with(Techniques.FadeIn)
									.duration(200)
									.playOn(holder.primaryText);
						})
						.duration(200)
						.playOn(holder.primaryText);

				YoYo.with(Techniques.FadeOut)
						.onEnd((animator) -> {
							Phrase.highlightWords(phraseRepository, phrase.getFillers().get(rand).getTar(), !hideWords, holder.secondaryText, null, null, (Word result) -> {
								bindWordDetails(holder, result);
							});
							YoYo.with(Techniques.FadeIn)
									.duration(200)
									.playOn(holder.secondaryText);
						})
						.duration(200)
						.playOn(holder.secondaryText);
			});
			// Change background color if the row is highlighted
			if ((position <= rangeMax && position >= rangeMin) || expanded)
				holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.faded_primary));
			else
				holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));

			// Change the background color if selected
			holder.itemView.setActivated(selectedPhrases.contains(phrase));

			// Last-practised info appears only on an expanded row when showConfidence is set.
			holder.lastPractisedContainer.setVisibility((showConfidence && expanded) ? View.VISIBLE : View.GONE);
			// The refresh button replaces the confidence icon only when the row is expanded and
			// its default text contains the ellipsis character.
			if (expanded && defPhrase.contains("\u2026")) {
				// Show the Generate New button
				holder.sentenceRefreshButton.setVisibility(View.VISIBLE);
				holder.confidenceIcon.setVisibility(View.GONE);
			} else {
				holder.sentenceRefreshButton.setVisibility(View.GONE);
				if (showConfidence)
					holder.confidenceIcon.setVisibility(View.VISIBLE);
			}

			// The first tap after bindWordDetails is swallowed. Later taps hide the word frame and
			// recolour the whole text with one span, which requires the TextView to hold Spannable
			// text.
			holder.secondaryText.setOnClickListener(view -> {
				if (suppressClick) {
					suppressClick = false;
				} else {
					holder.innerWordFrame.setVisibility(View.GONE);
					holder.wordDivider.setVisibility(View.GONE);
					((Spannable) holder.secondaryText.getText()).setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, holder.secondaryText.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			});
			// Close does the same reset as the secondary-text tap, without checking suppressClick.
			holder.closeButton.setOnClickListener(view -> {
				holder.innerWordFrame.setVisibility(View.GONE);
				holder.wordDivider.setVisibility(View.GONE);
				((Spannable) holder.secondaryText.getText()).setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, holder.secondaryText.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			});
		}
	}

	/**
	 * In selection mode this toggles the phrase in selectedPhrases (using contains and remove) and
	 * reports the new count. Otherwise it toggles expansion. Example: with row 1 expanded, tapping
	 * collapsed row 4 sets expandedPosition to 4 and rebinds rows 1 and 4. Tapping row 4 again
	 * sets it to -1.
	 */
	private void onRowClicked(Phrase phrase,
							  View view,
							  boolean selected,
							  int clickedPos) {

		if (listener.isSelectionMode()) {
			boolean isSelected;

			if (selectedPhrases.contains(phrase)) {
				selectedPhrases.remove(phrase);
				isSelected = false;
			} else {
				selectedPhrases.add(phrase);
				isSelected = true;
			}

			view.setActivated(isSelected);
			listener.onSelectionCountChanged(selectedPhrases.size());

		} else {
			expandedPosition = (selected) ? -1 : clickedPos;
			listener.onItemClicked(expandedPosition);

			notifyItemChanged(lastSelectedPosition);
			notifyItemChanged(clickedPos);
		}
	}

	/**
	 * Sorts the backing list in place alphabetically, then re-sorts it for options 0 to 5; any
	 * other option keeps the alphabetical order. Options 2 to 5 put larger values first. The
	 * expanded row is collapsed because positions change, and every row is redrawn.
	 */
	public void sortList(int option) {
		Collections.sort(phrases, (word1, word2) -> word1.getDefPhrase().compareTo(word2.getDefPhrase()));
		switch (option) {
			case 0:
				// Alpha
				Collections.sort(phrases, (word1, word2) -> word1.getDefPhrase().compareTo(word2.getDefPhrase()));
				break;
			case 1:
				// Alpha Reverse
				Collections.sort(phrases, (word1, word2) -> word2.getDefPhrase().compareTo(word1.getDefPhrase()));
				break;
			case 2:
				// Relevance
				Collections.sort(phrases, (word1, word2) -> word2.getRelevance() - word1.getRelevance());
				break;
			case 3:
				// Length
				Collections.sort(phrases, (word1, word2) -> word2.getDefPhrase().length() - word1.getDefPhrase().length());
				break;
			case 4:
				// Confidence
				Collections.sort(phrases, (word1, word2) -> word2.getOrderConf() - word1.getOrderConf());
				break;
			case 5:
				// Last tested
				Collections.sort(phrases, (word1, word2) -> word2.getLastTestedMilli() - word1.getLastTestedMilli());
				break;
		}
		Log.d("kesD", "sortList: sort option: " + option);
		collapseExpanded();
		notifyDataSetChanged();
	}

	/**
	 * Looks the phrase up using the default text as its id. A missing phrase is created with that
	 * text as id and a relevance of 15. Returns true only when favouriteGroup was added, inserting
	 * new phrases and updating existing ones. A phrase already in the group shows an error and
	 * returns false.
	 */
	private boolean addPhrase(String defPhrase, String esPhrase) {
		Phrase phrase = phraseRepository.getPhraseById(defPhrase);
		boolean newPhrase = false;
		if (phrase == null) {
			phrase = new Phrase();
			phrase.setDefPhrase(defPhrase);
			phrase.setEsPhrase(esPhrase);
			phrase.setId(phrase.getDefPhrase());
			phrase.setRelevance(15);
			newPhrase = true;
		}

		if (phrase.getFavouriteGroup() == null || !phrase.getFavouriteGroup().contains(favouriteGroup)) {
			phrase.addFavouriteGroup(favouriteGroup);

			if (newPhrase) {
				phraseRepository.insertPhrase(phrase);
			} else {
				phraseRepository.updatePhrase(phrase);
			}
			UiUtils.showSuccessAlert("Added phrase!", "", 3000, (Activity) context);
			return true;
		} else {
			UiUtils.showErrorAlert("Already added!", "", 3000, (Activity) context);
			return false;
		}
	}


	/**
	 * Keeps the given list itself as the backing data; getItemCount, sortList and indexOfPhrase
	 * all read this same object.
	 */
	@Override
	public void submitList(@Nullable List<Phrase> list) {
		this.phrases = list;
	}

	/**
	 * Empties the selection but rebinds no rows, so rows stay activated until they are next bound.
	 */
	public void clearSelection() {
		selectedPhrases.clear();
	}

	/**
	 * Rebinds only lastSelectedPosition, and only when a row is expanded; calling it with nothing
	 * expanded does nothing.
	 */
	public void collapseExpanded() {
		if (expandedPosition != -1) {
			expandedPosition = -1;
			notifyItemChanged(lastSelectedPosition);
		}
	}

	public void clearSelectedPosition() { collapseExpanded(); }

	public List<Phrase> getPhrases() {
		return phrases;
	}

	public List<Phrase> getSelectedPhrases() {
		return selectedPhrases;
	}

	/**
	 * Takes max first and min second; every row is redrawn so that the new range is painted.
	 */
	public void setHighlightRange(int max, int min) {
		rangeMax = max;
		rangeMin = min;
		collapseExpanded();
		notifyDataSetChanged();
	}

	public int indexOfPhrase(Phrase phrase) {
		return phrases.indexOf(phrase);
	}

	/**
	 * A null list gives 0 rows, add row included; otherwise the add row adds one to the phrase
	 * count.
	 */
	@Override
	public int getItemCount() {
		return (phrases == null) ? 0 : phrases.size() + ((hasAddRow) ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return (hasAddRow && position == getItemCount() - 1) ? 1 : 2;
	}

	/**
	 * The entry point used by RowClickListener; it forwards the holder's item view to
	 * onRowClicked.
	 */
	void onRowClick(Phrase clickedPhrase,
					PhraseViewHolder holder,
					boolean selected,
					int clickedPos,
					View v) {

		onRowClicked(clickedPhrase, holder.itemView, selected, clickedPos);
	}

	/**
	 * Shared by both layouts: views whose ids are absent from the inflated layout are left null,
	 * and the word-detail views are looked up only when the inner word frame exists. The
	 * confidence icon starts visible or gone based on the adapter's showConfidence.
	 */
	public class PhraseViewHolder extends RecyclerView.ViewHolder {
		private TextView primaryText;
		private TextView secondaryText;
		private TextView lastPractisedText;
		private ProgressBar topProgressBar;
		private ProgressBar bottomProgressBar;
		private ImageView confidenceIcon;
		private LinearLayout expandedContainer;
		private Button sentenceSoundButton;
		private Button sentenceRefreshButton;
		private Button closeButton;
		private LinearLayout innerWordFrame;
		private View wordDivider;
		private TextView rowWord;
		private LinearLayout lastPractisedContainer;
		private TextView rowTranslations;
		private Button conjugateButton;
		private Button miniSoundButton;
		private Button addListButton;
		private TextView newPhraseText;
		private Button confirmButton;
		private TextView translatedText;
		private EditText inputText;
		private Button cancelButton;
		private TextWatcher inputWatcher;

		public PhraseViewHolder(@NonNull View itemView) {
			super(itemView);
			primaryText = itemView.findViewById(R.id.primary_phrase_txt);
			secondaryText = itemView.findViewById(R.id.secondary_phrase_txt);
			lastPractisedText = itemView.findViewById(R.id.last_practised_txt);
			topProgressBar = itemView.findViewById(R.id.progress_bar_top);
			bottomProgressBar = itemView.findViewById(R.id.progress_bar_bottom);
			confidenceIcon = itemView.findViewById(R.id.confidence_rating);
			if (confidenceIcon != null)
				confidenceIcon.setVisibility((showConfidence) ? View.VISIBLE : View.GONE);

			expandedContainer = itemView.findViewById(R.id.expanded_part_container);
			lastPractisedContainer = itemView.findViewById(R.id.last_practised_container);
			sentenceSoundButton = itemView.findViewById(R.id.sentence_sound_btn);
			sentenceRefreshButton = itemView.findViewById(R.id.sentence_refresh_btn);
			closeButton = itemView.findViewById(R.id.close_btn);
			innerWordFrame = itemView.findViewById(R.id.inner_word_frame);
			wordDivider = itemView.findViewById(R.id.divider_for_word);
			if (innerWordFrame != null) {
				rowWord = itemView.findViewById(R.id.row_word);
				rowTranslations = itemView.findViewById(R.id.row_translations);
				addListButton = itemView.findViewById(R.id.add_list_btn);
				miniSoundButton = itemView.findViewById(R.id.mini_sound_btn);
				conjugateButton = itemView.findViewById(R.id.conjugate_btn);
			}

			confirmButton = itemView.findViewById(R.id.confirm_btn);
			newPhraseText = itemView.findViewById(R.id.new_phrase_txt);
			translatedText = itemView.findViewById(R.id.translated_txt);
			inputText = itemView.findViewById(R.id.input_txt);
			cancelButton = itemView.findViewById(R.id.cancel_btn);
		}
	}
}
