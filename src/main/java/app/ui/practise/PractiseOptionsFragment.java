/*
 * Shows a fixed two-column grid of practise options under two headers. onAttach checks that the
 * host is a ViewModelHost and, if no listener was passed in, uses the parent fragment as
 * OptionClickListener. onCreateView binds the RecyclerView, and setupList builds the option list,
 * adapter and layout manager. buildOptions and setupList are tied together: "Customization Pack"
 * sits at index 0 and "Word Class Pack" at index 5. Adding or removing an option before the second
 * header means changing the 5 in both setHeaderPositions and setSecondHeaderPosition.
 */
package app.ui.practise;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.SpeedSwedish.R;

import app.data.repository.ViewModelHost;
import app.words.Flashcard;

import java.util.ArrayList;
import java.util.List;

public class PractiseOptionsFragment extends Fragment {


    public RecyclerView recyclerView;
    /**
     * Set by the constructor or, after recreation, taken from the parent fragment in onAttach;
     * passed on to the adapter.
     */
    public ListOptionAdapter.OptionClickListener listener;
    public ListOptionAdapter adapter;

    public PractiseOptionsFragment() {
        //empty
    }
    public PractiseOptionsFragment(ListOptionAdapter.OptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Same host check as the category page; a host without ViewModelHost fails at attach time.
        if (!(context instanceof ViewModelHost)) {
            throw new IllegalStateException("context must impleament iViewModel");
        }
        ((ViewModelHost) context).getViewModel();
        // recreated by the system: the PractiseFragment that holds this page is the listener
        if (listener == null) listener = (ListOptionAdapter.OptionClickListener) getParentFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_other_list_practise, container, false);

        bindRecyclerView(v);
        setupList();

        return v;
    }

    public final void bindRecyclerView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.options_list_recycler);
    }

    /**
     * Header entries pass -1 for both number and icon; the six word class entries all pass 7 and
     * add a word class name as a fourth argument.
     */
    public final List<Flashcard> buildOptions() {
        //builds options for this fragment's RecyclerView
        return new ArrayList<Flashcard>() {{
            add(new Flashcard("Customization Pack", -1, -1));
            add(new Flashcard(getString(R.string.repeat_todays_words), 1,
                    R.drawable.ic_repeat_black_24dp));
            add(new Flashcard(getString(R.string.random_word_selection), 4,
                    R.drawable.ic_random));
            add(new Flashcard(getString(R.string.weakest_words), 5,
                    R.drawable.ic_weak));
            add(new Flashcard(getString(R.string.practised_before), 6,
                    R.drawable.ic_fast_rewind_black_24dp));
            // Index 5: the second header, which must match the 5 used twice in setupList.
            add(new Flashcard("Word Class Pack", -1, -1));
            add(new Flashcard("Adjectives", 7,
                    R.drawable.ic_paint_bucket, "Adjective"));
            add(new Flashcard("Verbs", 7,
                    R.drawable.ic_sport, "Verb"));
            add(new Flashcard("Nouns", 7,
                    R.drawable.ic_name, "Noun"));
            add(new Flashcard("Adverbs", 7,
                    R.drawable.ic_social_engagement, "Adverb"));
            add(new Flashcard("Pronouns", 7,
                    R.drawable.ic_pronoun, "Pronoun"));
            add(new Flashcard("Conjunctions", 7,
                    R.drawable.ic_link, "Conjunction"));
        }};
    }

    public final void setupList() {
        //sets up adapter and recycler view for this fragment
        adapter = new ListOptionAdapter(getContext(), listener);
        // Twelve items in all: two headers, four custom options and six word classes.
        adapter.submitList(buildOptions());
        // These indices must match the header entries in buildOptions and the span lookup below,
        // or headers and cells get laid out with each other's sizes.
        adapter.setHeaderPositions(new ArrayList<Integer>() {{
            add(0);
            add(5);
        }});

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Unlike the category page, the lookup is local and fully set before it goes to the layout
        // manager.
        TitleSpanSizeLookup sizeLookup = new TitleSpanSizeLookup();
        sizeLookup.setFirstHeaderPosition(0);
        sizeLookup.setSecondHeaderPosition(5);
        layoutManager.setSpanSizeLookup(sizeLookup);

        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter is attached last, once the layout manager and its span lookup are in place.
        recyclerView.setAdapter(adapter);
    }
}
