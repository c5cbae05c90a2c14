/*
 * Shows a browsable list of words or phrases for one group (all words, previously practised items,
 * a user's list or a category), filtered from a drawer of spinners, searchable, sortable and
 * selectable in an action mode that adds items to a list or removes them from one. onCreate reads
 * the intent extras into shared flags (phraseBrowse, isUserList, isCategory, favGroup), binds
 * views and builds the filters and toolbar. Creating the adapters and running the first query
 * waits until the window gains focus. loadResults then observes LiveData from WordViewModel and
 * hands each result to showWords or showPhrases, which refill the active adapter and update the
 * count in the drawer. readIntentExtras has to run after initState and before the view setup,
 * because it overrides categoryFilter and sets the flags that the later steps read.
 */
package co.uk.MiteVel.Dictionary.Browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.FavList;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.FavouriteSheet;
import app.words.WordCategory;
import app.words.Language;
import app.data.repository.WordFilters;
import app.data.repository.WordViewModel;
import app.data.repository.ViewModelHost;
import app.ui.dialogs.FirstRunDialog;
import app.ui.dialogs.LoginPromptDialog;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.SpeechHelper;
import app.util.UiUtils;
import app.phrase.list.PhraseAdapter;
import app.ui.wordlist.WordListAdapter;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Serves as its own selection listener for the adapters, item listener for every filter spinner,
 * action mode callback, favourite sheet listener and view model host. Exactly one of wordAdapter
 * or phraseAdapter is created, chosen by phraseBrowse, and most methods branch on that flag.
 */
public class BrowseActivity extends AppCompatActivity implements WordListAdapter.SelectionListener, AdapterView.OnItemSelectedListener, ActionMode.Callback, FavouriteSheet.Listener, ViewModelHost {

    public String[] classNames;
    /**
     * isBusy is the inverse of the filter controls' enabled state and blocks spinner changes,
     * search submits and sorting while a query runs. loaded stays false until setupRecycler runs,
     * which is what lets onWindowFocusChanged rebuild the adapters.
     */
    public boolean searchFocused, isBusy, filtersActive, loaded, addingToList, inActionMode, addToThisList, isUserList, isCategory, phraseBrowse, autoPhraseAdd;
    public LinearLayoutManager layoutManager;
    public List<WordCategory> categories;
    public SearchView searchView;
    public WordListAdapter wordAdapter;
    /**
     * Each filter holds a display or database string. The "any" resource string stands for no
     * filter, and languageFilter is either "def" or "sv". favGroup holds either a sentinel
     * ("$$$any$$$", "$$$practisedBefore$$$"), a list title or a category title.
     */
    public String languageFilter, categoryFilter, classFilter, popularityFilter, favFilter, favGroup, addToListTitle;
    public WordViewModel viewModel;
    public PhraseAdapter phraseAdapter;
    public ActionMode actionMode;
    public Spinner langSpinner, classSpinner, categorySpinner, popSpinner, favSpinner;
    public RecyclerView recyclerView;
    /**
     * minPop and maxPop bound the popularity range passed to queryWords. confidenceFilter is -1
     * unless the intent sets it. sortOrder is a code passed to the adapters' sort methods.
     */
    public int minPop, maxPop, confidenceFilter, sortOrder;
    public String[] favTitles;
    public Toolbar toolbar;
    public TextView toolbarTitle, filterWordsFound;
    public DrawerLayout drawerLayout;
    /**
     * Maps sort labels to sort codes. It is a LinkedHashMap so that the dialog's item index can be
     * mapped back to a code through keySet order.
     */
    public Map<String, Integer> sortOptions;
    public MenuItem filterIcon;
    public ProgressBar dataProgress, filterProgress;
    public Button filterResultsButton, filterClearButton, visibleButton, practiseNowButton, addMoreWordsButton;
    public LinearLayout buttonsHolder;

    /**
     * The listener slides the bottom buttons away while the soft keyboard is open and brings them
     * back when it closes. onCreate registers it only for phrase browsing of a user list.
     */
    public final void animateButtonsHolder() {
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            YoYo.with(isOpen ? Techniques.SlideOutRight : Techniques.SlideInRight ).duration(1000).playOn(buttonsHolder);
        });
    }

    public final void trackBrowseEvent() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // The "list" parameter is logged only when favGroup is set and this is not a user list, so
        // it carries a sentinel or a category title and never a user-chosen list name.
        if (!(favGroup == null || isUserList)) bundle.putString("list", favGroup);
        String type = null;
        // The type is chosen by the first match among category, user list, all words and practised
        // before. If none matches, the event is logged without a type.
        if (isCategory) type = "category";
        else if (isUserList) type = "users list";
        else {
            if (favGroup != null && favGroup.equals("$$$any$$$")) {
                type = "all words";
            } else {
                if (favGroup != null && favGroup.equals("$$$practisedBefore$$$")) type = "practised before";
            }
        }
        if (type != null) bundle.putString("type", type);
        analytics.logEvent("browse", bundle);
    }

    /**
     * Does nothing when nothing is selected. The list title goes to the sheet only in user-list
     * mode, so elsewhere the sheet gets null.
     */
    public final void showFavSheet() {
        FavouriteSheet sheet;
        if (phraseBrowse) {
            List<Phrase> selectedPhrases = phraseAdapter.getSelectedPhrases();
            if (selectedPhrases == null || selectedPhrases.size() == 0) return;
            sheet = new FavouriteSheet(viewModel, null, selectedPhrases, isUserList ? favGroup : null);
        } else {
            List<Word> selectedWords = wordAdapter.getSelectedWords();
            if (selectedWords == null || selectedWords.size() == 0) return;
            sheet = new FavouriteSheet(viewModel, selectedWords, null, isUserList ? favGroup: null);
        }
        sheet.show(getSupportFragmentManager(), "favSheet");
        // The listener is attached after show(). Callbacks are routed back to this activity as the
        // FavouriteSheet.Listener.
        sheet.setListener(this);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // With nothing selected in add mode, the bar shows the target list instead of "0
        // selected". This uses actionMode, so it may only be called while an action mode is
        // active.
        if (count == 0 && addingToList) actionMode.setTitle(getString(R.string.add_to_user_list, addToListTitle));
        else actionMode.setTitle(getString(R.string.number_selected, count));
    }

    public final void finishWithPractiseChoice() {
        Intent returnIntent = new Intent();
        // The first matching case picks the PRACTISE.CHOICE code, so active filters take
        // precedence over the group type. Only with filters active is the currently shown list
        // handed to the caller, through WordViewModel's static setters.
        if (filtersActive) {
            if (phraseBrowse) WordViewModel.setPractisePhrases(phraseAdapter.getPhrases());
            else WordViewModel.setPractiseWords(wordAdapter.getWords());
            returnIntent.putExtra("PRACTISE.CHOICE", 8);
        } else if (isCategory) {
            returnIntent.putExtra("PRACTISE.CHOICE", 3);
        } else if (isUserList) {
            returnIntent.putExtra("PRACTISE.CHOICE", 2);
        } else if (favGroup.equals("$$$any$$$")) {
            returnIntent.putExtra("PRACTISE.CHOICE", 4);
        } else if (favGroup.equals("$$$practisedBefore$$$")) {
            returnIntent.putExtra("PRACTISE.CHOICE", 6);
        }

        // Category and user-list choices also need the list to reload. For a category, the
        // database name is the category filter rather than the display title.
        if (isCategory || isUserList) {
            returnIntent.putExtra("PRACTISE.LIST_TITLE", favGroup);
            returnIntent.putExtra("PRACTISE_LIST_DB_NAME", isCategory ? categoryFilter : favGroup);
        }
        returnIntent.putExtra("PHRASE_PRACTISE", phraseBrowse);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Builds a confirmation that is pluralised by the selection size and returns early when
     * nothing is selected. The confirm button runs the phrase or word removal.
     */
    public final void showRemoveDialog() {
        String title, deleteText;
        DialogInterface.OnClickListener onClickListener;
        final AlertDialog.Builder alert;

        if (phraseBrowse) {
            List<Phrase> selectedPhrases = phraseAdapter.getSelectedPhrases();
            if (selectedPhrases == null || selectedPhrases.size() == 0) return;
            String quantity = getResources().getQuantityString(R.plurals.number_phrases, selectedPhrases.size(), selectedPhrases.size());
            title = getString(R.string.remove_msg_from_group, quantity, favGroup);
            String message = getString(R.string.remove_confirm_msg, quantity);
            deleteText = getString(R.string.remove);
            onClickListener = (dialogInterface, i) -> removePhrasesFromList();

            alert = new AlertDialog.Builder(this);
            alert.setTitle(title);
            alert.setMessage(message);
        } else {
            List<Word> selectedWords = wordAdapter.getSelectedWords();
            if (selectedWords == null || selectedWords.size() == 0) return;
            String quantity = getResources().getQuantityString(R.plurals.number_words, selectedWords.size(), selectedWords.size());
            title = getString(R.string.remove_msg_from_group, quantity, favGroup);
            String message = getString(R.string.remove_confirm_msg, quantity);
            deleteText = getString(R.string.remove);
            onClickListener = (dialogInterface, i) -> removeWordsFromList();

            alert = new AlertDialog.Builder(this);
            alert.setTitle(title);
            alert.setMessage(message);
        }

        alert.setPositiveButton(deleteText, onClickListener);
        alert.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog dialog = alert.create();
        // Button colours are set in the show listener because the dialog's buttons only exist once
        // it is shown.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dialog.show();
    }

    /**
     * Each selected phrase loses the current group and is saved through the view model. The
     * adapter list is then trimmed locally, so the screen updates without waiting for a new query.
     */
    public final void removePhrasesFromList() {
        Toast.makeText(this, getString(R.string.removing_phrases), Toast.LENGTH_SHORT).show();
        List<Phrase> toBeRemoved = phraseAdapter.getSelectedPhrases();
        for (Phrase p : toBeRemoved) {
            p.removeFavouriteGroup(favGroup);
            viewModel.updatePhrase(p);
        }
        List<Phrase> allPhrases = phraseAdapter.getPhrases();
        allPhrases.removeAll(toBeRemoved);
        phraseAdapter.submitList(allPhrases);
        phraseAdapter.clearSelection();
        phraseAdapter.notifyDataSetChanged();
        // Resets the action bar title before the action mode is closed below.
        onSelectionCountChanged(0);
        Log.d("kesD", "removeWordsFromList: phrasesRemoving: " + toBeRemoved.size() + " | allphrases size: " + allPhrases.size());
        if (toBeRemoved.size() == allPhrases.size()) finish();
        actionMode.finish();
    }

    /**
     * Works like removePhrasesFromList for words: it persists the group removal for each word and
     * then drops those words from the adapter's list.
     */
    public final void removeWordsFromList() {
        Toast.makeText(this, getString(R.string.removing_words), Toast.LENGTH_SHORT).show();
        List<Word> toBeRemoved = wordAdapter.getSelectedWords();
        for (Word word : toBeRemoved) {
            word.removeFavouriteGroup(favGroup);
            viewModel.updateWord(word);
        }
        List<Word> allWords = wordAdapter.getWords();
        allWords.removeAll(toBeRemoved);
        wordAdapter.submitList(allWords);
        wordAdapter.clearSelection();
        wordAdapter.notifyDataSetChanged();
        onSelectionCountChanged(0);

        Log.d("kesD", "removeWordsFromList: wordsToBeRemoved: " + toBeRemoved.size() + " | allwords size: " + allWords.size());
        // The comparison uses the list size after removal. Example: removing 2 of 4 words leaves
        // 2, so the sizes match and the activity finishes unless this is phrase browsing or a user
        // list.
        if (toBeRemoved.size() == allWords.size() && !phraseBrowse && !isUserList) finish();

        actionMode.finish();
    }

    @Override
    public boolean isSelectionMode() {
        return inActionMode;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // When the activity was opened only to add to a list, leaving the action mode closes the
        // activity instead of returning to browsing.
        if (addToThisList) {
            finish();
        } else {
            inActionMode = false;
            if (phraseBrowse) {
                phraseAdapter.clearSelection();
                phraseAdapter.notifyDataSetChanged();
            } else {
                wordAdapter.clearSelection();
                wordAdapter.notifyDataSetChanged();
            }
            // Restores the status bar colour that onPrepareActionMode changed to the accent
            // colour.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            actionMode = null;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            YoYo.with(Techniques.SlideInRight).duration(1000).playOn(buttonsHolder);
            // When add mode was entered from a user list through "add more words", closing the
            // action mode returns to that list and reloads it.
            if (addingToList) {
                switchToUserList();
            }
        }
    }

    /**
     * Called whenever a query finishes. It re-enables the filters and updates the drawer's count.
     * A zero result turns the text red and disables the results button.
     */
    public final void showResultCount(int resultSize) {
        filterProgress.setVisibility(View.GONE);
        filterWordsFound.setVisibility(View.VISIBLE);
        setFiltersEnabled(true);
        if (resultSize == 0) {
            filterWordsFound.setText(getString(R.string.no_words_found));
            filterWordsFound.setTextColor(Color.parseColor("#ff0000"));
            filterResultsButton.setEnabled(false);
        } else {
            filterWordsFound.setText(getString(R.string.number_words_found, resultSize));
            filterWordsFound.setTextColor(Color.parseColor("#000000"));
            filterResultsButton.setEnabled(true);
        }
        if (filterIcon != null)
            filterIcon.setIcon(ContextCompat.getDrawable(this, filtersActive ? R.drawable.ic_filter_list_red_24dp : R.drawable.ic_filter_list_white_24dp));
        // Clears any search text, because the old query may no longer match the new result list.
        if (searchView != null) searchView.setQuery("", true);
    }

    /**
     * Returns every filter to its default and moves all spinners back to their first entry. The
     * category is kept in category mode because it is fixed by the intent.
     */
    public final void resetFilters() {
        languageFilter = getString(R.string.def);
        classFilter = getString(R.string.any);
        favFilter = getString(R.string.any);
        categoryFilter = isCategory ? categoryFilter : getString(R.string.any);
        maxPop = 999999999;
        minPop = 0;
        confidenceFilter = -1;
        classSpinner.setSelection(0);
        popSpinner.setSelection(0);
        categorySpinner.setSelection(0);
        langSpinner.setSelection(0);
        favSpinner.setSelection(0);
    }

    public final void loadAd() {
        Trace loadAdTrace = FirebasePerformance.startTrace("Load Browse Ad");
        BasicUser user = User.getCurrentUser();
        // An ad is requested when nobody is signed in, or when the signed-in user is known and not
        // subscribed. Otherwise the ad frame is hidden, which includes a signed-in state where no
        // current user is available.
        if (!AppUtils.isSignedIn() || (user != null && !user.isSubscribed())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = findViewById(R.id.browse_ad);
            adView.loadAd(adRequest);
        }  else findViewById(R.id.ad_frame).setVisibility(View.GONE);
        loadAdTrace.stop();
    }

    public Spinner setupCategorySpinner(int id) {
        Spinner spinner = findViewById(id);
        // Index 0 is a capitalised "any" and index i holds categories[i-1]. onItemSelected relies
        // on this offset by one when it maps a position back to a category.
        CharSequence[] categoryNames = new CharSequence[categories.size() + 1];
        categoryNames[0] = getString(R.string.any).substring(0, 1).toUpperCase() + getString(R.string.any).substring(1);
        int i = 1;
        for (WordCategory wordCategory : categories) {
            categoryNames[i] = wordCategory.getTitle();
            i++;
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.filter_spinner_item, categoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        return spinner;
    }

    public final void setupFilters() {
        // The filter drawer is locked shut when browsing phrases, since the filters apply to
        // words.
        drawerLayout.setDrawerLockMode(phraseBrowse ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        classSpinner = setupSpinnerFromResource(R.array.word_class_array, R.id.spin_class);
        categorySpinner = setupCategorySpinner(R.id.spin_category);
        popSpinner = setupSpinnerFromResource(R.array.popularity_levels_array, R.id.spin_popularity);
        langSpinner = setupLanguageSpinner(R.id.spin_lang);
        favSpinner = setupFavSpinner();
        languageFilter = getString(R.string.def);
        classFilter = getString(R.string.any);
        favFilter = getString(R.string.any);
        categoryFilter = isCategory ? categoryFilter : getString(R.string.any);
        maxPop = 999999999;
        // Opening the activity only to add to a list starts the word range above 20000.
        minPop = addToThisList ? 20001 :0;
        // Positions here have to line up with word_class_array, because onItemSelected indexes
        // this array by the class spinner's position and keeps the first three letters, e.g.
        // position 2 gives "ver".
        classNames = new String[]{getString(R.string.any), "Adjective", "Verb", "Noun", "Adverb", "Pronoun", "Conjunction", "Determiner", "Preposition"};
        // A category browse already fixes the category, so its spinner and label are hidden.
        categorySpinner.setVisibility(isCategory ? View.GONE : View.VISIBLE);
        TextView categoryTitle = findViewById(R.id.category_txt);
        categoryTitle.setVisibility(isCategory ? View.GONE : View.VISIBLE);
    }

    public final Spinner setupFavSpinner() {
        Spinner spinner = findViewById(R.id.fav_spinner);
        TextView yourListTxt = findViewById(R.id.your_list_txt);
        User user = User.getCurrentUser();
        // Without favourite lists the spinner and its label are hidden. The spinner is still
        // returned so that setFiltersEnabled can toggle it, and favTitles stays unset.
        if (user == null || user.getFavourites() == null || user.getFavourites().size() <= 0) {
            spinner.setVisibility(View.GONE);
            yourListTxt.setVisibility(View.GONE);
            return spinner;
        }
        List<FavList> favLists = user.getFavourites();
        favTitles = new String[favLists.size() + 1];
        favTitles[0] = getString(R.string.any).substring(0, 1).toUpperCase() + getString(R.string.any).substring(1);
        int i = 1;
        for (FavList favList : favLists) {
            favTitles[i] = favList.getTitle();
            i++;
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.filter_spinner_item, favTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        return spinner;
    }

    public Spinner setupLanguageSpinner(int id) {
        Spinner spinner = findViewById(id);
        // Entry 0 is the saved language's name and entry 1 the target language. onItemSelected
        // tells them apart by comparing the selected text with the saved language name.
        CharSequence[] languages = new CharSequence[2];
        languages[0] = Language.getSavedLanguage(this).getName();
        languages[1] = getString(R.string.target_language);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.filter_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        return spinner;
    }

    /**
     * Runs from initAdapters after the adapters exist. Setting loaded before the query stops later
     * focus changes from rebuilding everything again. In add-to-this-list mode it goes straight
     * into the action mode.
     */
    public final void setupRecycler() {
        recyclerView = findViewById(R.id.browse_recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(phraseBrowse ? phraseAdapter : wordAdapter);
        loaded = true;
        loadResults();
        if (addToThisList) enterAddMode();
    }

    public final void setupSearchView(MenuItem searchItem) {
        searchView =(SearchView) searchItem.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // While the search field has focus, the drawer is locked and the filter and sort icons are
        // ignored through searchFocused. The adapter's selected row is cleared either way.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            drawerLayout.setDrawerLockMode(hasFocus ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
            searchFocused = hasFocus;
            if (phraseBrowse) phraseAdapter.clearSelectedPosition();
            else wordAdapter.clearSelectedPosition();

        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (isBusy) return true;
                // Phrase matching ignores case, while word matching below is case-sensitive.
                if (phraseBrowse) {
                    phraseAdapter.setHighlightRange(-1, -1);
                    if (query.trim().length() == 0) return true;
                    // pos counts hits minus one and firstHit holds the index of the first hit. The
                    // loop stops at the first miss after a hit, so only one run of consecutive
                    // matches counts, which suits a list sorted alphabetically.
                    int pos = -1;
                    int firstHit = -1;
                    for (Phrase phrase : phraseAdapter.getPhrases()) {
                        if (phrase.getDefPhrase().toLowerCase().startsWith(query.toLowerCase())) {
                            if (pos == -1) {
                                firstHit = phraseAdapter.indexOfPhrase(phrase);
                            }
                            pos++;
                        } else if (pos != -1) break;
                    }
                    if (firstHit != -1) {
                        layoutManager.scrollToPositionWithOffset(firstHit, 0);
                        // Passes the last and first matching indices. Example: hits at 10, 11 and
                        // 12 give firstHit 10 and pos 2, so the range is (12, 10).
                        phraseAdapter.setHighlightRange(pos + firstHit, firstHit);
                    } else {
                        Toast.makeText(BrowseActivity.this, "Can't find phrase", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    // Clears the previous highlight first, so an empty or failed search leaves
                    // nothing highlighted.
                    wordAdapter.setVisibleRange(-1, -1);
                    if (query.trim().length() == 0) return true;
                    int pos = -1;
                    int firstHit = -1;
                    for (Word word : wordAdapter.getWords()) {
                        if (word.getWord().startsWith(query)) {
                            if (pos == -1) {
                                firstHit = wordAdapter.indexOfWord(word);
                            }
                            pos++;
                        } else if (pos != -1) break;
                    }
                    if (firstHit != -1) {
                        layoutManager.scrollToPositionWithOffset(firstHit, 0);
                        // Same range as for phrases. Hits at indices 5 and 6 give firstHit 5 and
                        // pos 1, so the range is (6, 5).
                        wordAdapter.setVisibleRange(pos + firstHit, firstHit);
                    } else {
                        Toast.makeText(BrowseActivity.this, getString(R.string.cant_find), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Shared setup for spinners whose entries come from a string-array resource. Every filter
     * spinner reports changes to this activity.
     */
    public Spinner setupSpinnerFromResource(int resource, int spinnerViewId) {
        Spinner spinner = findViewById(spinnerViewId);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
                resource, R.layout.filter_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(this);
        return spinner;
    }

    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_browse);
        setSupportActionBar(toolbar);

        toolbarTitle = findViewById(R.id.toolbar_title);

        // Lists and categories are titled with favGroup. Otherwise the practised-before sentinel
        // picks its own title, and anything else is titled as all words or all phrases.
        if (isUserList || isCategory) {
            String title = phraseBrowse ? String.format(getString(R.string.list_phrases), favGroup) : String.format(getString(R.string.list_words), favGroup);
            toolbarTitle.setText(title);
        } else {
            int id;
            if (favGroup.equals("$$$practisedBefore$$$")) {
                id = phraseBrowse ? R.string.practised_before_phrases_bracket : R.string.practised_before_words_bracket;
            } else {
                id = phraseBrowse ? R.string.all_phrases : R.string.all_words;
            }
            toolbarTitle.setText(getString(id));
        }
        if (isUserList) {
            // Tapping the title lets the user rename their list
            toolbarTitle.setOnClickListener(v -> {
                final AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                builder.setTitle(getString(R.string.list_name));
                builder.setNegativeButton(getString(R.string.cancel), null);
                final AlertDialog dialog = builder.create();
                dialog.setView(UiUtils.createInputDialogView(BrowseActivity.this, favGroup, dialog, 1, 50, true, null));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.change), (dialog1, which) -> {
                    String title = ((EditText) dialog.findViewById(R.id.dialog_edit_text)).getText().toString();
                    // A name is rejected if it is blank after trimming or contains any character
                    // from this set. Only an accepted name renames the list and updates the title.
                    if (title.trim().length() < 1 || Pattern.compile("[!@#$%^&*(),.?\":{}|<>£_\\-+=~';/\\\\`¬]").matcher(title).find()) {
                        UiUtils.showErrorAlert("Invalid name", getString(R.string.invalid_characters), 5000, BrowseActivity.this);
                    } else {
                        renameList(title, favGroup);
                        toolbarTitle.setText(title);
                    }
                });
                dialog.show();
            });
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
    }

    /**
     * Confirms copying the current selection into the list named by addToListTitle and returns
     * early when nothing is selected. The click handlers copy the adapter's selection as it is
     * when confirmed.
     */
    public final void showAddToListDialog () {
        String title, addWordsText;
        DialogInterface.OnClickListener onClickListener;
        final AlertDialog.Builder dialog;

        if (phraseBrowse) {
            List<Phrase> selectedPhrases = phraseAdapter.getSelectedPhrases();
            if (selectedPhrases == null || selectedPhrases.size() == 0) return;
            String quantity = getResources().getQuantityString(R.plurals.phrases, selectedPhrases.size());
            dialog = new AlertDialog.Builder(BrowseActivity.this);
            dialog.setMessage(getString(R.string.add_num_words_to_user_list, selectedPhrases.size(), quantity, addToListTitle));
            dialog.setTitle(getString(R.string.add_phrases_question));
            addWordsText = getString(R.string.add_phrases);
            onClickListener = (dialog1, which) -> {
                Word.copyList(addToListTitle, new ArrayList<>(phraseAdapter.getSelectedPhrases()), viewModel, this, BrowseActivity.this);
            };
        } else {
            List<Word> selectedWords = wordAdapter.getSelectedWords();
            if (selectedWords == null || selectedWords.size() == 0) return;
            String quantity = getResources().getQuantityString(R.plurals.words, selectedWords.size());
            dialog = new AlertDialog.Builder(BrowseActivity.this);
            dialog.setMessage(getString(R.string.add_num_words_to_user_list, selectedWords.size(), quantity, addToListTitle));
            dialog.setTitle(getString(R.string.add_words_question));
            addWordsText = getString(R.string.add_words);
            onClickListener = (dialog1, which) -> Word.copyList(addToListTitle, new ArrayList<>(wordAdapter.getSelectedWords()), viewModel, this, BrowseActivity.this);
        }

        dialog.setPositiveButton(addWordsText, onClickListener);
        dialog.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(dialog1 -> {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#666666"));
        });
        alertDialog.show();
    }

    public final void showTipsIfNeeded() {
        // The tips dialog shows only until the preference flag is stored, so it appears on the
        // first visit alone.
        if (!PreferenceHelper.getPreferences(this).getBoolean("seenBrowseActivity", false)) {
            FirstRunDialog tipsDialog = new FirstRunDialog(R.layout.dialog_browse_activity_tips, true);
            tipsDialog.show(getSupportFragmentManager(), "dialog");
            PreferenceHelper.putPreference("seenBrowseActivity", true, this);
        }
    }

    public final void enterAddMode() {
        addingToList = true;
        // startSupportActionMode calls onCreateActionMode, which stores actionMode, so the title
        // can be set right after. Word lists switch to sort code 2 here.
        startSupportActionMode(BrowseActivity.this);
        actionMode.setTitle(getString(R.string.add_to_user_list, addToListTitle));
        YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(buttonsHolder);
        if (!phraseBrowse) sortOrder = 2;
    }
    public final void showSortDialog() {
        final AlertDialog.Builder sortDialogBuilder = new AlertDialog.Builder(this);
        sortDialogBuilder.setTitle(getString(R.string.sort_by));
        sortDialogBuilder.setItems(sortOptions.keySet().toArray(new String[0]), (dialog, which) -> {
            // Maps the tapped row back to its code through keySet order, which matches the order
            // of the shown labels because the map is a LinkedHashMap.
            sortOrder = sortOptions.get(sortOptions.keySet().toArray()[which]);
            if (phraseBrowse) phraseAdapter.sortList(sortOrder);
            else wordAdapter.sortWords(sortOrder);
        });
        sortDialogBuilder.show();
    }
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.action_list_add): {
                // Adding needs a signed-in user. In add mode the selection goes to the target
                // list, and otherwise the favourite sheet lets the user pick one.
                if (!AppUtils.isSignedIn()) {
                    LoginPromptDialog loginPromptDialog = new LoginPromptDialog();
                    loginPromptDialog.show(getSupportFragmentManager(), null);
                } else if (addingToList) showAddToListDialog();
                else showFavSheet();
                break;
            }
            case (R.id.action_list_remove):
                showRemoveDialog();
                break;
        }
        return true;
    }
    public final void startAddMoreWords() {
        // The current action mode is closed before addingToList is set, so onDestroyActionMode
        // does not switch straight back to the user list.
        if (actionMode != null) actionMode.finish();
        isUserList = false;
        addingToList = true;
        // Turns the user-list view into all-words browsing while remembering the list as the
        // target for adding.
        addToListTitle = favGroup;
        favGroup = "$$$any$$$";
        loaded = false;
        // An empty list clears the old items. With loaded false, calling
        // onWindowFocusChanged(true) runs initAdapters again, which builds fresh adapters and
        // queries all words.
        if (phraseBrowse) phraseAdapter.submitList(new ArrayList<>());
        else wordAdapter.submitList(new ArrayList<>());
        YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(buttonsHolder);
        onWindowFocusChanged(true);
        startSupportActionMode(BrowseActivity.this);
        actionMode.setTitle(getResources().getString(R.string.add_to_user_list, addToListTitle));
    }

    public final void renameList(String newTitle, String oldTitle) {
        // Does nothing when the name is unchanged. Otherwise favGroup is updated so that later
        // queries and the remove dialog use the new name.
        if (newTitle.equals(oldTitle)) return;
        viewModel.renameGroup(oldTitle, newTitle);
        favGroup = newTitle;
    }

    public final void showPhrases(List<Phrase> phrases) {
        // A null result counts as zero in the drawer. Sorting happens after the list is submitted
        // so that the current sortOrder applies to the new data.
        showResultCount(phrases == null ? 0 : phrases.size());
        phraseAdapter.clearSelectedPosition();
        phraseAdapter.submitList(phrases);
        phraseAdapter.sortList(sortOrder);
        phraseAdapter.notifyDataSetChanged();
        dataProgress.setVisibility(View.GONE);
    }

    public final void toggleWordsVisibility() {
        wordAdapter.cycleHighlightMode();
    }
    public final void showWords(List<Word> words) {
        showResultCount(words == null ? 0 : words.size());
        // When adding to a list, hide the words that are already in it
        if (addingToList && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<Word> practiceWords = viewModel.getPractiseWords();
            // Fetches the target list's words through WordFilters with every other filter at "any"
            // and the current popularity range. Each result is matched against the shown words by
            // id.
            practiceWords = WordFilters.filter(practiceWords, getString(R.string.any), getString(R.string.any), minPop, maxPop, getString(R.string.any), "def", addToListTitle, getResources());
            if (practiceWords != null) {
                for (Word withoutWord : practiceWords) {
                    words.removeIf(withWord -> withWord.getId().equals(withoutWord.getId()));
                }
            }
        }
        wordAdapter.clearSelectedPosition();
        wordAdapter.submitList(words);
        wordAdapter.sortWords(sortOrder);
        wordAdapter.notifyDataSetChanged();
        dataProgress.setVisibility(View.GONE);
    }

    /**
     * The single switch for busy state: setting isBusy here is what gates onItemSelected, search
     * submits and the sort icon.
     */
    public final void setFiltersEnabled(boolean enabled) {
        isBusy = !enabled;
        langSpinner.setEnabled(enabled);
        classSpinner.setEnabled(enabled);
        categorySpinner.setEnabled(enabled);
        popSpinner.setEnabled(enabled);
        favSpinner.setEnabled(enabled);
        filterClearButton.setEnabled(enabled);
        filterResultsButton.setEnabled(enabled);
    }

    @Override
    public WordViewModel getViewModel() {
        return viewModel;
    }

    public final void loadResults() {
        // Returns before the view model exists, which is the case until initAdapters has run.
        // After that, the filters are disabled until the result arrives.
        if (viewModel == null) return;
        dataProgress.setVisibility(View.VISIBLE);
        filterProgress.setVisibility(View.VISIBLE);
        filterWordsFound.setVisibility(View.GONE);
        setFiltersEnabled(false);

        try {
            LiveData liveData;
            Observer observer;
            if (phraseBrowse) {
                // Practised-before browsing passes null where every other group passes "any". The
                // list argument is favGroup only for user lists.
                liveData = viewModel.queryPhrases(categoryFilter, favGroup.equals("$$$practisedBefore$$$") ? null : getString(R.string.any), isUserList ? favGroup : getString(R.string.any), confidenceFilter, getString(R.string.any));
                observer = (Observer<List<Phrase>>) phrases -> {
                    Log.d("kesD", "filter: phrases: " + phrases + " | size: " + (phrases != null ? phrases.size() : 0));
                    for (Phrase p : phrases) {
                        Log.d("kesD", "filter: p: " + p.getDefPhrase() + " | cat: " + p.getCategory());
                    }
                    showPhrases(phrases);
                    // User lists keep observing so that removals show up
                    if (!isUserList) liveData.removeObservers(this);
                };
                liveData.observe(this, observer);
            } else {
                liveData = viewModel.queryWords(classFilter, categoryFilter, minPop, maxPop, favGroup.equals("$$$practisedBefore$$$") ? null : getString(R.string.any), languageFilter, isUserList ? favGroup : favFilter, confidenceFilter, getString(R.string.any));
                observer = (Observer<List<Word>>) words -> {
                    showWords(words);
                    // Word queries are one-shot, and each filter change starts a new query through
                    // onItemSelected.
                    liveData.removeObservers(this);
                };
                liveData.observe(this, observer);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("kesD", "filter: e: " + e);
            UiUtils.showErrorAlert(getString(R.string.error_getting_words), getString(R.string.something_went_wrong), 5000, this);
            // On failure the error is recorded, an alert is shown and the activity closes once the
            // 5000 ms alert time has passed.
            new Handler().postDelayed(() -> finish(), 5000);
        }

    }

    public final void bindViews() {
        dataProgress = findViewById(R.id.data_load_progress);
        filterProgress = findViewById(R.id.filter_progress);
        filterWordsFound = findViewById(R.id.filter_words_found_txt);
        drawerLayout = findViewById(R.id.browser_drawer);

        filterResultsButton = findViewById(R.id.filter_results_btn);
        filterResultsButton.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.END);
        });

        filterClearButton = findViewById(R.id.filter_clear_btn);
        filterClearButton.setOnClickListener(v -> resetFilters());

        visibleButton = findViewById(R.id.visible_btn);
        visibleButton.setOnClickListener(v -> toggleWordsVisibility());
        // The visibility toggle only applies to words and cycles the adapter's highlight mode.
        visibleButton.setVisibility(phraseBrowse ? View.GONE : View.VISIBLE);

        buttonsHolder = findViewById(R.id.btns_holder);

        addMoreWordsButton = findViewById(R.id.add_more_words_btn);
        addMoreWordsButton.setVisibility(isUserList ? View.VISIBLE : View.GONE);
        addMoreWordsButton.setOnClickListener(v -> startAddMoreWords());

        practiseNowButton = findViewById(R.id.practise_now_btn);
        // "Practise now" appears only when the activity was started for a result, because
        // finishWithPractiseChoice returns its choice through setResult.
        practiseNowButton.setVisibility(getCallingActivity() != null ? View.VISIBLE : View.GONE);
        practiseNowButton.setOnClickListener(v -> finishWithPractiseChoice());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // inActionMode is set before onCreateOptionsMenu so that the action menu gets inflated
        // instead of the browse menu. This relies on the search view already existing from the
        // normal options menu.
        inActionMode = true;
        onCreateOptionsMenu(menu);
        actionMode = mode;
        YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(buttonsHolder);
        if (searchView.hasFocus()) searchView.clearFocus();
        // The drawer stays locked while selecting, and onDestroyActionMode unlocks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return true;
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        favGroup = intent.getStringExtra("FAV_GROUP");
        addToThisList = intent.getBooleanExtra("ADD_TO_THIS_LIST", false);
        addToListTitle = intent.getStringExtra("ADD_TO_LIST_TITLE");
        phraseBrowse = intent.getBooleanExtra("PHRASE_BROWSE", false);
        confidenceFilter = intent.getIntExtra("CONFIDENCE_FILTER", -1);
        autoPhraseAdd = intent.getBooleanExtra("AUTO_PHRASE_ADD", false);

        String categoryTitle = intent.getStringExtra("CATEGORY_GROUP");
        // A category title makes this a category browse and becomes the category filter.
        if (categoryTitle != null) categoryFilter = categoryTitle;
        isCategory = categoryTitle != null;
        // A user list is any favGroup that is present, is neither sentinel and does not come with
        // a category. For example, "Food" without CATEGORY_GROUP counts as a user list.
        isUserList = favGroup != null && !favGroup.equals("$$$any$$$") && !favGroup.equals("$$$practisedBefore$$$") && !isCategory;
    }

    public final void initAdapters() {
        viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        sortOptions = new LinkedHashMap<String, Integer>() {{
            put("A-Z", 0);
            put("Z-A", 1);
            put(getString(R.string.high_to_low_length), 3);
        }};
        // Selection is enabled only when signed in and not browsing all words.
        boolean enableSelect = !favGroup.equals("$$$any$$$") && AppUtils.isSignedIn();
        if (phraseBrowse) phraseAdapter = new PhraseAdapter(this, this, this, enableSelect, viewModel, getSupportFragmentManager(), isUserList, favGroup, autoPhraseAdd);
        else wordAdapter = new WordListAdapter(this, viewModel, this, this, enableSelect, false);
        // Popularity sorting is offered only for words, and the confidence and practised-recently
        // sorts only outside all-words browsing.
        if (!phraseBrowse) sortOptions.put(getString(R.string.high_to_low_pop), 2);
        if (!favGroup.equals("$$$any$$$")){
            sortOptions.put(getString(R.string.high_to_low_confidence), 4);
            sortOptions.put(getString(R.string.practised_recently), 5);
        }
        // Months and weekdays keep their calendar order
        if (categoryFilter.equalsIgnoreCase("months") || categoryFilter.equalsIgnoreCase("days of the week")) {
            sortOrder = 6;
        } else if (addingToList || phraseBrowse) {
            sortOrder = 2;
        } else {
            sortOrder = 0;
        }
        // Marks the controls busy before the first query. setupRecycler then triggers that query,
        // and showResultCount re-enables the controls once it completes.
        setFiltersEnabled(false);
        setupRecycler();
    }

    /**
     * Undoes startAddMoreWords: the target list becomes the browsed group again, the title is
     * reset and, with loaded false, the focus call rebuilds the adapters and reloads the list.
     */
    public final void switchToUserList() {
        isUserList = true;
        addingToList = false;
        favGroup = addToListTitle;
        loaded = false;
        if (phraseBrowse) {
            toolbarTitle.setText(String.format(getString(R.string.list_phrases), favGroup));
            phraseAdapter.submitList(new ArrayList<>());
        } else {
            toolbarTitle.setText(String.format(getString(R.string.list_words), favGroup));
            wordAdapter.submitList(new ArrayList<>());
        }
        YoYo.with(Techniques.SlideInRight).duration(1000).playOn(buttonsHolder);
        onWindowFocusChanged(true);
    }

    public final void initState() {
        // Defaults are set before readIntentExtras, which may override categoryFilter and
        // confidenceFilter from the intent.
        popularityFilter = getString(R.string.any);
        categoryFilter = getString(R.string.any);
        classFilter = getString(R.string.any);
        favFilter = getString(R.string.any);
        confidenceFilter = -1;
        loaded = false;
        addingToList = false;
        sortOrder = 0;
        categories = WordCategory.getWordCategories(this);
        if (User.getCurrentUser() != null) User.getCurrentUser().doneTask(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace BrowseCreateTrace = FirebasePerformance.startTrace("Dictionary onCreate");
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        initState();
        readIntentExtras();
        bindViews();
        setupFilters();
        setupToolbar();
        loadAd();
        trackBrowseEvent();
        UiUtils.lockPortraitUnlessLandscape(this);
        showTipsIfNeeded();
        SpeechHelper.initTextToSpeech(this);
        // The keyboard listener is registered only for phrases in a user list.
        if (isUserList && phraseBrowse) animateButtonsHolder();
        BrowseCreateTrace.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action menu shows "remove" only for user lists. Phrase browsing gets a menu without
        // the filter icon. Both normal menus set up the search view.
        if (inActionMode) {
            getMenuInflater().inflate(R.menu.browse_action_menu, menu);
            menu.findItem(R.id.action_list_remove).setVisible(isUserList);
        } else {
            if (phraseBrowse) getMenuInflater().inflate(R.menu.browse_no_filter_menu, menu);
            else {
                getMenuInflater().inflate(R.menu.browse_menu, menu);
                filterIcon = menu.findItem(R.id.filter_icon);
            }
            MenuItem searchItem = menu.findItem(R.id.search_menu_icon);
            setupSearchView(searchItem);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Changes are ignored while a query runs. Each accepted change updates one filter,
        // recomputes filtersActive and runs a new query.
        if (isBusy) return;
        if (parent.getId() == R.id.spin_class) {
            classFilter = classSpinner.getSelectedItemPosition() == 0 ? classSpinner.getItemAtPosition(0).toString() : classNames[classSpinner.getSelectedItemPosition()].substring(0, 3);
            classFilter = classFilter.toLowerCase();
        } else if (parent.getId() == R.id.spin_category) {
            // Position 0 stands for the capitalised "any" entry. Position p maps to
            // categories[p-1], and its database name is lowercased.
            categoryFilter = categorySpinner.getSelectedItemPosition() == 0 ? categorySpinner.getItemAtPosition(0).toString() : categories.get(categorySpinner.getSelectedItemPosition() - 1).getDbCategoryName();
            categoryFilter = categoryFilter.toLowerCase();
            if (categoryFilter.equalsIgnoreCase("months") || categoryFilter.equalsIgnoreCase("days of the week")) {
                sortOrder = 6;
            } else if (sortOrder == 6) sortOrder = 0;
        } else if (parent.getId() == R.id.spin_popularity) {
            popularityFilter = popSpinner.getSelectedItem().toString();
            String[] popLevels = getResources().getStringArray(R.array.popularity_levels_array);
            // Maps the popularity levels by index: level 0 covers 0 to 100000000, level 1 covers
            // 20000 to 100000000, level 2 covers 500 to 20000 and level 3 covers 0 to 500.
            if (popularityFilter.equalsIgnoreCase(popLevels[0])) {
                minPop = 0;
                maxPop = 100000000;
            } else if (popularityFilter.equalsIgnoreCase(popLevels[1])) {
                minPop = 20000;
                maxPop = 100000000;
            } else if (popularityFilter.equalsIgnoreCase(popLevels[2])) {
                minPop = 500;
                maxPop = 20000;
            } else if (popularityFilter.equalsIgnoreCase(popLevels[3])) {
                minPop = 0;
                maxPop = 500;
            }
        } else if (parent.getId() == R.id.spin_lang) {
            // The saved language's entry maps to "def" and the other entry to "sv", which also
            // tells the word adapter to swap the two languages.
            languageFilter = ((String) langSpinner.getSelectedItem()).equalsIgnoreCase(Language.getSavedLanguage(this).getName()) ? "def" : "sv";
            if (wordAdapter != null) wordAdapter.setSwapLanguages(languageFilter.equalsIgnoreCase("sv"));
        } else if (parent.getId() == R.id.fav_spinner) {
            favFilter = (String) favSpinner.getSelectedItem();
            if (favFilter.equalsIgnoreCase(getString(R.string.any))) favFilter = getString(R.string.any);
        }
        // Filters count as active when the class, category (not counted in category mode),
        // popularity or favourite filter differs from "any". Language and confidence do not count.
        filtersActive = !(classFilter.equalsIgnoreCase(getString(R.string.any)) &&
                (isCategory || categoryFilter.equalsIgnoreCase(getString(R.string.any))) &&
                popularityFilter.equalsIgnoreCase(getString(R.string.any)) &&
                favFilter.equalsIgnoreCase(getString(R.string.any)));
        loadResults();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.filter_icon: {
                // The filter drawer and the sort dialog are ignored while the search field has
                // focus. Sorting is also ignored while a query runs.
                if (!searchFocused) drawerLayout.openDrawer(GravityCompat.END);
                return true;
            }
            case R.id.sort_icon:
                if (!searchFocused && !isBusy) showSortDialog();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
        super.onSaveInstanceState(outState, persistentState);
    }

    @Override
    public void onStop() {
        SpeechHelper.releaseTextToSpeech(this);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Adapters and the first query are built on the first focus gain and again whenever
        // another method resets loaded and calls this directly.
        if (hasFocus && !loaded) {
            dataProgress.setIndeterminate(true);
            dataProgress.setVisibility(View.VISIBLE);
            isBusy = true;
            initAdapters();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the action menu was not changed. Only the status bar colour
        // switches while in selection mode.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        return false;
    }

    @Override
    public void finishSelection() {
        // When the activity was opened only to add to a list, ending a selection closes the
        // activity. Otherwise it just leaves the action mode.
        if (addToThisList) finish();
        else if (actionMode != null) actionMode.finish();
    }

    @Override
    public void onItemClicked(int highlightedPos) {
        // -1 means there is no highlighted row, so there is nothing to scroll to.
        if (highlightedPos == -1) return;
        layoutManager.scrollToPositionWithOffset(highlightedPos, 0);
    }
}
