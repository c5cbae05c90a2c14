/*
 * Shows a two-column grid of practice categories built from the view model's filtered practised
 * words. onAttach takes the view model from the hosting context and, if none was passed in, uses
 * the parent fragment as click listener. onCreateView binds the RecyclerView, installs the grid
 * layout manager and then starts observing. Each emission makes a fresh PremadeListAdapter, fills
 * it with either the default word categories or the premade packs followed by a "Traveller Pack"
 * header and phrase categories, and records the header positions in both the span lookup and the
 * adapter.
 */
package app.ui.practise;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.LastPractiseInfo;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.util.AppUtils;
import app.words.WordCategory;

import java.util.ArrayList;
import java.util.List;

public class PractiseCategoryFragment extends Fragment {


    /**
     * Handed to every adapter; set by the constructor or, when the system recreates the fragment
     * without it, taken from the parent fragment in onAttach.
     */
    public FavListAdapter.ItemListener listener;
    /**
     * Index of the last category matched by scrollToCategory; only written and read inside that
     * method here.
     */
    public int scrollPosition;
    /**
     * Set in onAttach from the hosting ViewModelHost, so onAttach must run before
     * observeCategories uses it.
     */
    public WordViewModel viewModel;
    public GridLayoutManager layoutManager;
    /**
     * Replaced on each LiveData emission and null until the first one, which is why
     * setSwitchProgress checks it.
     */
    public PremadeListAdapter adapter;
    public RecyclerView recyclerView;

    public PractiseCategoryFragment() {
        //empty
    }

    public PractiseCategoryFragment(FavListAdapter.ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the current adapter between showing phrases or not and rebinds every row; a call
     * before the first emission does nothing.
     */
    public void setSwitchProgress(boolean progress) {
        if(adapter == null) {
            return;
        }
        adapter.setShowPhrases(progress);
        adapter.notifyDataSetChanged();
        Log.d("kesD", "switchProgress: notified");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must supply the view model; any other context fails here instead of
        // later on a null viewModel.
        if (!(context instanceof ViewModelHost)) {
            throw new IllegalStateException("context must impleament iViewModel");
        }
        viewModel = ((ViewModelHost) context).getViewModel();
        // recreated by the system: the PractiseFragment that holds this page is the listener
        if (listener == null) listener = (FavListAdapter.ItemListener) getParentFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_general_list_practise, container, false);
        bindRecyclerView(v);
        // Order matters: this needs recyclerView from bindRecyclerView, and observeCategories
        // casts this layout manager's span lookup.
        setupLayoutManager();
        observeCategories();
        return v;
    }

    public final void bindRecyclerView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.general_list_recycler);
    }

    public final void observeCategories() {
        viewModel.getLiveWordsFiltered().observe(getViewLifecycleOwner(), wordsPractised -> {
            // The adapter shares the layout manager's TitleSpanSizeLookup, so the same lookup both
            // sizes cells and holds the header positions.
            adapter = new PremadeListAdapter(listener, getContext(), AppUtils.isSignedIn(),
                    (TitleSpanSizeLookup) layoutManager.getSpanSizeLookup());
            recyclerView.setAdapter(adapter);

            // With a null or empty practised list only the standard word categories are shown, and
            // no header positions are set in this branch.
            if(wordsPractised == null || wordsPractised.size() == 0) {
                Log.d("kesD", "listenForCategoryWords: submitting 2");
                adapter.submitList(WordCategory.getWordCategories(getContext()));
            } else {

                List<Phrase> phrasesPractised = viewModel.getPhrasesPractised();

                //adds PremadePacks to RecyclerView
                List<WordCategory> categories = new PremadePackList(this, wordsPractised,
                        phrasesPractised);

                //adds phrasePack title category
                int phraseHeaderPosition = categories.size();
                // The phrase header goes right after the premade packs: with 5 packs at indices 0
                // to 4 it lands at index 5, the value later given as the second header position.
                categories.add(new WordCategory("Traveller Pack",
                        null, -1, phraseHeaderPosition));

                //gets categories based on words in words practised list
                List<WordCategory> phraseCategories = WordCategory.getPhraseCategories(getContext());
                // Phrase categories are filled from the practised words and phrases, then appended
                // after the header.
                List<WordCategory> formattedCategories = Word.getWordsInCategories(
                        phraseCategories, wordsPractised, phrasesPractised);

                categories.addAll(formattedCategories);

                //sets header positions for PremadeListAdapter
                TitleSpanSizeLookup sizeLookup = (TitleSpanSizeLookup)
                        ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanSizeLookup();

                // Index 0 is treated as the first header, so the first entry of PremadePackList is
                // laid out as a header.
                sizeLookup.setFirstHeaderPosition(0);
                sizeLookup.setSecondHeaderPosition(phraseHeaderPosition);

                adapter.setHeaderPositions(new IntPairList(this, 0, phraseHeaderPosition));

                adapter.submitList(categories);
                // Forces a full rebind after submitList so rows pick up the header positions just
                // set.
                adapter.notifyDataSetChanged();

                //scroll to last practised category if there is one
                if(User.getCurrentUser() != null) {
                    User u = User.getCurrentUser();
                    if(u.getLastPractiseInfo() != null) {

                        LastPractiseInfo info = u.getLastPractiseInfo();
                        if(info.getLastLessonSubject() != null) {
                            // The subject is lowercased here because scrollToCategory compares it
                            // against lowercased titles.
                            scrollToCategory(info.getLastLessonSubject().toLowerCase(), categories);
                        }
                    }
                }
            }

            //opens the first list when this is the first lesson
            if(getArguments() != null && getArguments().getBoolean("first_lesson")) {
                // Runs only when the arguments carry first_lesson as true, and opens whichever
                // item sits at index 0 in either branch.
                listener.onListClicked(adapter.getItem(0), Color.parseColor("#edbf00"),
                        3, 0.0);
            }
        });
    }

    public void scrollToCategory(String catTitle, List<WordCategory> categories) {
        for(int i = 0; i < categories.size(); i++) {
            WordCategory wc = categories.get(i);
            // Case-insensitive match on the title; if no category matches, the list is not
            // scrolled.
            if(wc.getTitle().toLowerCase().equals(catTitle)) {
                scrollPosition = i;
                Log.d("kesD", "scrollToCategory: scrolling to: " + scrollPosition + " cat: " +
                        catTitle);
                // Stops at the first match, so a later category with the same title is never the
                // target.
                recyclerView.scrollToPosition(scrollPosition);
                return;
            }
        }
    }

    public final void setupLayoutManager() {

        // Two columns per row; the TitleSpanSizeLookup decides per position how many columns an
        // item spans.
        layoutManager = new GridLayoutManager(getContext(), 2);
        //span sizes depend on whether there are headers in the given positions
        layoutManager.setSpanSizeLookup(new TitleSpanSizeLookup());

        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change its own size.
        recyclerView.setHasFixedSize(true);
    }
}
