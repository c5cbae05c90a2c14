package app.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.ExpandableHeightGridView;
import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.FavouriteSheet;
import app.words.WordCategory;
import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.ui.dialogs.FirstRunDialog;
import app.ui.dialogs.LoginPromptDialog;
import app.ui.dialogs.WordOrPhraseDialog;
import app.util.AppUtils;
import app.util.UiUtils;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browse screen with three grids: word categories, traveller phrase categories and the user's own
 * lists. It is the BrowseListener the adapters call when a tile is tapped.
 */
public class BrowseFragment extends Fragment implements BrowseListener
{
    public FavWordsAdapter favWordsAdapter;
    public CategoryAdapter categoryAdapter;
    public CategoryAdapter travellerAdapter;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public boolean phrasesOnly;
    public boolean pendingScroll = false;
    public List<FavWordsGroup> favWordsGroups;
    public LinearLayout emptyView;
    public ExpandableHeightGridView favWordsGrid, categoryGrid, travellerGrid;
    public TextView titleText;
    public WordViewModel viewModel;

    // Runs right when fragment is first attached
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The host activity must implement ViewModelHost; any other host fails at attach.
        if (context instanceof ViewModelHost)
        {
            viewModel = ((ViewModelHost) context).getViewModel();
        }
        else
        {
            throw new RuntimeException(context + " must implement IViewModel");
        }
        // A host may hand back null, so a WordViewModel scoped to this fragment is used instead.
        if (viewModel == null)
        {
            viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        }
    }

    // Runs when a context menu item is selected
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item)
    {
        // The position is the one FavWordsAdapter recorded on the last long click. Item ids 0, 1
        // and 2 match the ids FavWordsAdapter adds to the context menu, so both places must change
        // together.
        int listPosition = favWordsAdapter.getSelectedPosition();
        switch(item.getItemId())
        {
            case 0:
                confirmDeleteList(listPosition);
                break;
            case 1:
                showListSheet(listPosition);
                break;
            case 2:
                showRenameDialog(listPosition);
                break;
        }
        return super.onContextItemSelected(item);
    }

    // Creates and inflates the options menu
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        inflater.inflate(R.menu.infomation_menu, menu);
        // Only MenuBuilder offers setOptionalIconsVisible, which shows icons next to overflow
        // items.
        if (menu instanceof MenuBuilder)
        {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
        }
    }

    // Runs whenever an item on the options menu is selected
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.more_info_icon:
                // Show info dialog
                new FirstRunDialog(R.layout.dialog_first_run_dict_frag, false)
                        .show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Runs when the layout is inflated
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Order matters. bindViews and setupGrids must run before watchFavWords, which touches the
        // progress bar, empty view and list grid. setupGrids must also run before
        // scrollAndPulseTitle, which uses travellerAdapter.
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        setHasOptionsMenu(true);
        bindViews(view);
        readPhrasesOnlyArg();
        setupGrids(view);
        setupButtons(view);
        trackScreen();
        watchFavWords();
        scrollAndPulseTitle();
        return view;
    }

    // Scrolls to the bottom of the page and starts animation if value set
    public final void scrollAndPulseTitle()
    {
        // One-shot: the flag is cleared as soon as the scroll is queued, so later calls do nothing
        // until it is set again.
        if (pendingScroll)
        {
            // Posting waits for layout, so fullScroll sees the real content height.
            scrollView.post(() ->
            {
                // Scroll to bottom
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                // Pulse the traveller title text
                new Handler().postDelayed(() ->
                {
                    // The pulse is queued 500 ms after the scroll and waits its own 500 ms delay.
                    // It then repeats 10 times at 1000 ms each.
                    travellerAdapter.startAnimation();
                    YoYo.with(Techniques.Pulse)
                            .repeat(10)
                            .delay(500)
                            .duration(1000)
                            .playOn(titleText);

                }, 500);
            });
            pendingScroll = false;
        }
    }

    @Override
    public void openBrowse(String title, String categoryName, int drawableId)
    {
        // Phrase-book mode needs a signed-in, subscribed user; anyone else sees the premium ad and
        // no browse screen opens. Other modes go through the word-or-phrase dialog first.
        Intent browseIntent = new Intent(getContext(), BrowseActivity.class);
        browseIntent.putExtra("FAV_GROUP", title);
        if (categoryName != null)
        {
            browseIntent.putExtra("CATEGORY_GROUP", categoryName);
        }

        // If opened from the phrases book
        if (phrasesOnly)
        {
            // Check if premium before opening
            if (AppUtils.isSignedIn() && User.getCurrentUser() != null
                    && User.getCurrentUser().isSubscribed())
            {
                browseIntent.putExtra("PHRASE_BROWSE", true);
                getActivity().startActivityForResult(browseIntent, 8);
                return;
            }
            AppUtils.openPremiumAd(getActivity(), 2);
            return;
        }

        // Open browse sheet before launching browse activity
        startBrowseForResult(browseIntent, drawableId);
    }

    // Creates dialog to let user rename list
    public final void showRenameDialog(int position)
    {
        // position indexes the adapter's current groups.
        final FavWordsGroup favGroup = favWordsAdapter.getItem(position);
        final String previousTitle = favGroup.getTitle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.list_name));
        builder.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog addToListDialog = builder.create();
        // The positive button reads R.id.dialog_edit_text, so this view must contain that id. The
        // button is added after create() so its listener can refer to the dialog.
        final View view = UiUtils.createInputDialogView(getContext(), previousTitle,
                addToListDialog, 1, 50, true, null);
        addToListDialog.setView(view);
        addToListDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.change),
                (dialogInterface, i) ->
                {
                    // When done, get the text entered into input and rename the list
                    EditText editText = addToListDialog.findViewById(R.id.dialog_edit_text);
                    String newListTitle = editText.getText().toString();
                    renameGroup(newListTitle, previousTitle, favGroup);
                });
        addToListDialog.show();
    }

    @Override
    public void onDestroyOptionsMenu()
    {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onPause()
    {
        super.onDestroyOptionsMenu();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    // Removes VM reference
    @Override
    public void onDetach()
    {
        super.onDetach();
        viewModel = null;
    }
    
    // Renames a word group and all words attached to it
    public final void renameGroup(String newTitle, String previousTitle, FavWordsGroup favGroup)
    {
        // If names are the same, nothing needs to be done
        if (newTitle.equals(previousTitle))
        {
            return;
        }

        // The comparison is exact and case-sensitive, so a change of case alone still renames.
        // setTitle changes only the in-memory group; the new name is saved through each updated
        // word and phrase.
        favGroup.setTitle(newTitle);

        // Move each word to new list and delete old list
        for (Word word : favGroup.getWords())
        {
            word.removeFavouriteGroup(previousTitle);
            word.addFavouriteGroup(newTitle);
            viewModel.updateWord(word);
        }

        // Move each phrase to new list and delete old list
        for (Phrase phrase : favGroup.getPhrases())
        {
            phrase.removeFavouriteGroup(previousTitle);
            phrase.addFavouriteGroup(newTitle);
            viewModel.updatePhrase(phrase);
        }
    }

    public final void bindViews(View view)
    {
        emptyView = view.findViewById(R.id.empty_view);
        titleText = view.findViewById(R.id.traveller_title_txt);
        progressBar = view.findViewById(R.id.fav_words_progress);
        scrollView = view.findViewById(R.id.browse_scroll_view);
    }

    public final void readPhrasesOnlyArg()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Missing arguments or a missing key leave phrasesOnly false.
            phrasesOnly = bundle.getBoolean("PhrasesOnly", false);
        }
    }

    public final void trackScreen()
    {
        FirebaseAnalytics.getInstance(getContext())
                .setCurrentScreen(getActivity(), "DictionaryBrowseFragment", null);
    }

    // Sets listeners to all the buttons on page
    public final void setupButtons(View view)
    {
        // Open full dictionary button
        Button openDictBtn = view.findViewById(R.id.open_dict_btn);
        // These buttons pass fixed marker titles with no category name.
        openDictBtn.setOnClickListener(view1 -> openBrowse(
                "$$$any$$$", null, R.drawable.ic_dictionary_white_48dp));

        // Browse practiced words button
        Button openPracticedBtn = view.findViewById(R.id.open_dict_practised_btn);
        openPracticedBtn.setOnClickListener(view1 -> openBrowse(
                "$$$practisedBefore$$$", null, R.drawable.ic_pencil_white_48dp));

        // Disable open practiced words button if user has not practised before
        final WordViewModel wordViewModel = viewModel;
        // getAllWords runs off the main thread, and any stored word counts as practised. The
        // result is dropped if the fragment has already left its activity.
        new Thread()
        {
            @Override
            public void run()
            {
                // Determine if user has practiced before
                boolean hasPractised = wordViewModel.getAllWords().size() != 0;

                // Only update the button if the activity still exists
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> openPracticedBtn.setEnabled(hasPractised));
                }
            }
        }.start();

        // Create new words list button
        Button addToListBtn = view.findViewById(R.id.create_new_list_btn);
        View.OnClickListener listButtonListener = view1 ->
        {
            // Creating a list needs sign-in.
            if (!AppUtils.isSignedIn())
            {
                // If not logged in, show login first dialog
                new LoginPromptDialog().show(getActivity().getSupportFragmentManager(), null);
                return;
            }

            // Create new browse activity and pass arguments to it
            Intent intent = new Intent(getContext(), BrowseActivity.class);
            // BrowseActivity opens in add-to-list mode with a default title for the new list.
            intent.putExtra("FAV_GROUP", "$$$any$$$");
            intent.putExtra("ADD_TO_THIS_LIST", true);
            intent.putExtra("ADD_TO_LIST_TITLE", getString(R.string.my_first_list));
            startActivity(intent);
        };
        addToListBtn.setOnClickListener(listButtonListener);

        // Add shrink animation to button
        PushDownAnim viewHelper = PushDownAnim.setPushDownAnimTo(addToListBtn);
        // The button shrinks to 90% over 150 ms while pressed.
        viewHelper.setScale(0.9f);
        viewHelper.setDurationPush(150);
    }

    public final void watchFavWords()
    {
        Log.d("kesD", "watchFavWords: new watch");

        // The observer is tied to the view lifecycle, so it goes away with the view; each call
        // still adds another observer.
        if (AppUtils.isSignedIn())
        {
            // Show progress bar while loading lists
            progressBar.setVisibility(View.VISIBLE);

            // If signed in, fetch the current user's favourite words
            viewModel.getFavWords().observe(getViewLifecycleOwner(), wordsLite ->
            {
                // When data changed, update the grid
                Collections.sort(wordsLite, (word1, word2) ->
                        word1.getWord().compareToIgnoreCase(word2.getWord()));
                // The emitted list has just been sorted in place, case-insensitively by word,
                // before grouping.
                favWordsGroups = Word.getWordsInGroups(wordsLite, viewModel.getPhrasesSorted());

                // Hide progress bar
                progressBar.setVisibility(View.GONE);

                // In this branch the adapter keeps its old groups; only the grid is hidden.
                if (favWordsGroups == null || favWordsGroups.size() == 0)
                {
                    // Show empty view if no groups were found
                    favWordsGrid.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                // Update list of word lists and notify adapter of new data
                favWordsAdapter.setGroups(favWordsGroups);
                // setGroups copies the list, so the adapter must be told to redraw.
                favWordsAdapter.notifyDataSetChanged();
                favWordsGrid.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            });
        }
        else
        {
            // Show the empty sign-in text and hide the grid
            emptyView.setVisibility(View.VISIBLE);
            favWordsGrid.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public final void startBrowseForResult(Intent browseIntent, int drawableId)
    {
        // Uses request code 8, the same as the phrase-book path.
        WordOrPhraseDialog wordOrPhraseDialog = new WordOrPhraseDialog(
                browseIntent, drawableId, (intent) ->
                getActivity().startActivityForResult(intent, 8));

        wordOrPhraseDialog.show(getChildFragmentManager(), null);
    }

    public final void setupGrids(View view)
    {
        //! Category words grid

        // Get category items
        List<WordCategory> wordCategories = WordCategory.getWordCategories(getContext());
        categoryAdapter = new CategoryAdapter(wordCategories, getContext(), this);
        categoryGrid = view.findViewById(R.id.category_grid);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setExpanded(true);

        //! Traveller edition entries grid

        // Get category items
        List<WordCategory> phraseCategories = WordCategory.getPhraseCategories(getContext());
        travellerAdapter = new CategoryAdapter(phraseCategories, getContext(), this);
        travellerGrid = view.findViewById(R.id.traveller_grid);
        travellerGrid.setAdapter(travellerAdapter);
        travellerGrid.setExpanded(true);

        //! User's favourite lists grid

        // Start with empty array of data
        favWordsAdapter = new FavWordsAdapter(new ArrayList<>(), getContext(), this);
        favWordsGrid = view.findViewById(R.id.your_words_grid);
        favWordsGrid.setAdapter(favWordsAdapter);
        favWordsGrid.setExpanded(true);
    }

    // Shows the favourite list sheet for the selected list
    public final void showListSheet(int position)
    {
        // Opening a list's sheet needs sign-in.
        if (!AppUtils.isSignedIn())
        {
            // If not logged in, show login first dialog
            new LoginPromptDialog().show(getActivity().getSupportFragmentManager(), null);
            return;
        }
        FavWordsGroup favGroup = favWordsAdapter.getItem(position);
        new FavouriteSheet(viewModel, favGroup.getWords(),
                favGroup.getPhrases(), favGroup.getTitle())
                .show(getParentFragmentManager(), "favSheet");
    }

    // Shows alert dialog asking user for confirmation of deleting the list
    public final void confirmDeleteList(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.delete_list));
        builder.setMessage(getString(R.string.delete_list_confirm));
        builder.setPositiveButton(getString(R.string.delete), (dialog, i) ->
                deleteList(position));
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(arg0 ->
        {
            // Delete shows in red and cancel in black. The buttons exist only once the dialog is
            // shown, hence the show listener.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        
        alertDialog.show();
    }

    // Deletes the specified list from the grid and database
    public final void deleteList(int position)
    {
        // position comes from the context menu selection. Only the stored words and phrases change
        // here; the grid stays as it is until getFavWords emits again.
        FavWordsGroup favGroup = favWordsAdapter.getItem(position);

        // Remove each word's reference to fav group
        for (Word word : favGroup.getWords())
        {
            word.removeFavouriteGroup(favGroup.getTitle());
            viewModel.updateWord(word);
        }

        // Remove each phrase's reference to fav group
        for (Phrase phrase : favGroup.getPhrases())
        {
            phrase.removeFavouriteGroup(favGroup.getTitle());
            viewModel.updatePhrase(phrase);
        }
    }
}
