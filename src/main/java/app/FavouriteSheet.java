package app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.data.repository.WordViewModel;
import app.util.UiUtils;
import app.words.Favouriteable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Bottom sheet that adds a word, a phrase or a selection of words and phrases to the user's lists.
 * <p>
 * One word or one phrase: every list is shown with a tick box that adds it to or removes it from
 * that list. A selection (or a whole list being copied): tapping a list copies the selection into it.
 * "New list" asks for a name and adds the item(s) to a new list. A phrase the user made up
 * ({@code isNewPhrase}) is stored in the dictionary when it is first added to a list.
 */
public class FavouriteSheet extends BottomSheetDialogFragment {

    /** Told when a selection has been copied to a list. */
    public interface Callback {
        void onDone();
    }

    /** The host of a selection (BrowseActivity): ends its selection once the items are in a list. */
    public interface Listener extends Callback {
        void finishSelection();

        @Override
        default void onDone() {
            finishSelection();
        }
    }

    private static final Pattern INVALID_NAME = Pattern.compile("[!@#$%^&*(),.?\":{}|<>£_\\-+=~';/\\\\`¬]");

    public WordViewModel viewModel;
    public List<Word> words = new ArrayList<>();
    public List<Phrase> phrases = new ArrayList<>();
    public String currentList;
    public boolean isNewPhrase, singleItem;
    public Listener listener;

    public LinearLayout listsHolder;
    public TextView titleText, emptyText;
    public Button newListButton;

    public FavouriteSheet() {
    }

    public FavouriteSheet(WordViewModel viewModel, Word word) {
        this.viewModel = viewModel;
        if (word != null) words.add(word);
        singleItem = true;
    }

    public FavouriteSheet(WordViewModel viewModel, List<Word> words, List<Phrase> phrases, String currentList) {
        this.viewModel = viewModel;
        if (words != null) this.words.addAll(words);
        if (phrases != null) this.phrases.addAll(phrases);
        this.currentList = currentList;
    }

    public FavouriteSheet(WordViewModel viewModel, Phrase phrase, boolean isNewPhrase) {
        this.viewModel = viewModel;
        if (phrase != null) phrases.add(phrase);
        this.isNewPhrase = isNewPhrase;
        singleItem = true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_favourite, container, false);
        titleText = view.findViewById(R.id.fav_sheet_title_txt);
        emptyText = view.findViewById(R.id.fav_sheet_empty_txt);
        listsHolder = view.findViewById(R.id.fav_lists_holder);
        newListButton = view.findViewById(R.id.new_list_btn);

        // The sheet cannot outlive a recreation of its host: its items are not saved
        if (viewModel == null || (words.isEmpty() && phrases.isEmpty())) {
            dismiss();
            return view;
        }

        titleText.setText(isSingleItem() ? getString(R.string.add_to_list_title, getItemText())
                : getString(R.string.copy_to_list_title));
        newListButton.setOnClickListener(v -> askNewListName());
        showLists();
        return view;
    }

    private boolean isSingleItem() {
        return singleItem;
    }

    private String getItemText() {
        return words.isEmpty() ? phrases.get(0).getDefPhrase() : words.get(0).getWord();
    }

    private List<String> getItemLists() {
        List<String> lists = words.isEmpty() ? phrases.get(0).getFavouriteGroup() : words.get(0).getFavouriteGroup();
        return lists == null ? new ArrayList<>() : lists;
    }

    /** The titles of the user's lists, from the words and phrases that carry them. */
    private List<String> getListTitles() {
        List<List<String>> groups = new ArrayList<>();
        List<Word> favouriteWords = viewModel.getFavouriteWords();
        List<Phrase> favouritePhrases = viewModel.getFavouritePhrases();
        if (favouriteWords != null) for (Word word : favouriteWords) groups.add(word.getFavouriteGroup());
        if (favouritePhrases != null) for (Phrase phrase : favouritePhrases) groups.add(phrase.getFavouriteGroup());
        // A single item's own lists are shown even if no other item is in them
        if (isSingleItem()) groups.add(getItemLists());

        List<String> titles = new ArrayList<>();
        for (List<String> group : groups) {
            if (group == null) continue;
            for (String title : group) {
                if (!titles.contains(title) && !title.equals(currentList)) titles.add(title);
            }
        }
        Collections.sort(titles, String::compareToIgnoreCase);
        return titles;
    }

    public final void showLists() {
        listsHolder.removeAllViews();
        List<String> titles = getListTitles();
        emptyText.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);

        for (String title : titles) {
            if (isSingleItem()) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setText(title);
                checkBox.setChecked(getItemLists().contains(title));
                checkBox.setOnCheckedChangeListener((button, checked) -> {
                    if (checked) addSingleItem(title);
                    else removeSingleItem(title);
                });
                listsHolder.addView(checkBox);
            } else {
                TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_item_fav_sheet_list, listsHolder, false);
                row.setText(title);
                row.setOnClickListener(v -> copyToList(title));
                listsHolder.addView(row);
            }
        }
    }

    /** Adds the single word or phrase to a list. */
    public final void addSingleItem(String title) {
        if (!words.isEmpty()) {
            Word word = words.get(0);
            Word.addTranslationToGroup(word, title, viewModel);
            if (word.addFavouriteGroup(title)) viewModel.updateWord(word);
        } else {
            Phrase phrase = phrases.get(0);
            if (phrase.getId() == null) phrase.setId(phrase.getDefPhrase());
            if (phrase.getId() == null || phrase.getEsPhrase() == null) {
                UiUtils.showErrorAlert(getString(R.string.no_phrase_to_add), "", 3000, getActivity());
                dismiss();
                return;
            }
            if (phrase.addFavouriteGroup(title)) {
                if (isNewPhrase) {
                    viewModel.insertPhrase(phrase);
                    isNewPhrase = false;
                } else {
                    viewModel.updatePhrase(phrase);
                }
            }
        }
        User user = User.getCurrentUser();
        if (user != null) user.doneTask(4);
        UiUtils.showSuccessAlert(getString(R.string.added_to_list, getItemText(), title), "", 2500, getActivity());
    }

    /** Removes the single word or phrase from a list. */
    public final void removeSingleItem(String title) {
        if (!words.isEmpty()) {
            Word word = words.get(0);
            word.removeFavouriteGroup(title);
            viewModel.updateWord(word);
            // The translation was added with the word (Word.addTranslationToGroup), so it leaves with it
            if (word.getTranslations() != null && word.getTranslations().size() > 0) {
                String otherLanguage = word.getLanguage().equals("def") ? "sv" : "def";
                Word other = viewModel.findWord(word.getTranslations().get(0).getWord() + otherLanguage, true);
                if (other != null && other.getFavouriteGroup() != null && other.getFavouriteGroup().contains(title)) {
                    other.removeFavouriteGroup(title);
                    viewModel.updateWord(other);
                }
            }
        } else if (!isNewPhrase) {
            Phrase phrase = phrases.get(0);
            phrase.removeFavouriteGroup(title);
            viewModel.updatePhrase(phrase);
        }
        UiUtils.showSuccessAlert(getString(R.string.removed_from_list, getItemText(), title), "", 2500, getActivity());
    }

    /** Copies every word and phrase of the selection into a list, then ends the host's selection. */
    public final void copyToList(String title) {
        List<Favouriteable> items = new ArrayList<>(words);
        items.addAll(phrases);
        Activity activity = getActivity();
        if (activity != null) Word.copyList(title, items, viewModel, listener, activity);
        dismiss();
    }

    public final void askNewListName() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.new_list));
        builder.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog dialog = builder.create();
        dialog.setView(UiUtils.createInputDialogView(requireContext(), "", dialog, 1, 50, true, getString(R.string.list_name)));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.create), (dialog1, which) -> {
            String title = ((EditText) dialog.findViewById(R.id.dialog_edit_text)).getText().toString().trim();
            if (title.length() < 1 || INVALID_NAME.matcher(title).find()) {
                UiUtils.showErrorAlert(getString(R.string.invalid_name), getString(R.string.invalid_characters), 5000, getActivity());
            } else if (isSingleItem()) {
                addSingleItem(title);
                showLists();
            } else {
                copyToList(title);
            }
        });
        dialog.show();
    }
}
