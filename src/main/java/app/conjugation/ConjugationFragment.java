/*
 * Hosts a Swedish verb search box above a two-tab pager of conjugation tables. onAttach gets the
 * WordViewModel from the host activity. onCreateView binds the views, wires the search field and
 * pager, then asks the view model for the verb list. When that list arrives, showWords gives it to
 * the suggestion adapter and enables the field. Picking a suggestion calls onWordSelected, which
 * pushes the verb and its first translation into both tab fragments and passes the verb to
 * SpeechHelper.speak. The pager adapter keeps the two tab fields pointing at whichever fragment
 * instances the pager actually shows.
 */
package app.conjugation;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.words.Translatable;
import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.search.adapter.SuggestionAdapter;
import app.util.SpeechHelper;
import app.util.UiUtils;

import java.util.List;

public class ConjugationFragment extends Fragment {

    public WordViewModel viewModel;

    //the search views
    public Button clearButton;
    public AutoCompleteTextView searchField;
    public ProgressBar progressBar;
    public SuggestionAdapter searchAdapter;

    //the pager and 2 conjugation tabs
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public AppBarLayout appBarLayout;
    public View shadowView;
    /**
     * The constructor argument becomes the tab's tabType. The tab built with 1 lists the second
     * group set and sits at pager position 1; the tab built with 0 lists the first set at position
     * 0.
     */
    public ConjugationListFragment firstTabFragment = new ConjugationListFragment(1),
            secondTabFragment = new ConjugationListFragment(0);


    public Word selectedWord;


    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear button only while the field holds text; for example, typing "g"
            // makes it visible and deleting back to empty hides it again.
            clearButton.setVisibility(searchField.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        }
    };


    public ConjugationFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ViewModelHost, or attaching fails with a
        // RuntimeException; it must also implement ConjugationHost, or the cast below throws
        // ClassCastException.
        if (context instanceof ViewModelHost) {
            viewModel = ((ViewModelHost) context).getViewModel();
        } else {
            throw new RuntimeException(context + " must implement " + "IViewModel");
        }
        ConjugationHost listener = (ConjugationHost) context;

        // If the host hands back null, this falls back to a view model scoped to this fragment, so
        // loadWords never sees null.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_conjugation, container, false);

        // bindViews must run first, since the setup steps and loadWords read the fields it fills.
        bindViews(v);

        setupSearch();

        setupPager();

        loadWords();

        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference while detached; onAttach fetches it again on the next attach.
        viewModel = null;
    }


    public final void loadWords() {
        // The field stays disabled, with a loading hint and a visible spinner, until showWords
        // re-enables it with the result.
        searchField.setEnabled(false);
        searchField.setHint(getString(R.string.loading_words));
        progressBar.setVisibility(View.VISIBLE);
        LiveData<List<Word>> words = viewModel.queryWords("ver",
                getString(R.string.any),
                0,
                9999999,
                getString(R.string.any),
                "sv",
                getString(R.string.any),
                -1,
                getString(R.string.any));

        // the word list is only needed once, so stop observing after the first result
        words.observe(getViewLifecycleOwner(), list -> {
            showWords(list);
            words.removeObservers(getViewLifecycleOwner());
        });

    }


    public final void setupSearch() {
        searchAdapter = new SuggestionAdapter(getActivity());
        searchAdapter.setLanguage("sv");
        searchField.setAdapter(searchAdapter);
        // Losing focus hides the soft keyboard.
        searchField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) UiUtils.hideKeyboard(getActivity(), getView());
        });
        searchField.addTextChangedListener(searchTextWatcher);
        clearButton.setOnClickListener(view -> searchField.setText(""));
        // Tapping a suggestion passes the adapter item at that position to onWordSelected, which
        // ignores a null item.
        searchField.setOnItemClickListener((adapterView, view, i, l) -> onWordSelected(searchAdapter.getItem(i), true));
        // Starts hidden because the field is empty at this point; the text watcher takes over
        // afterwards.
        clearButton.setVisibility(View.GONE);
    }



    public final void setupPager() {
        viewPager.setAdapter(new ConjugationPagerAdapter(getChildFragmentManager(), firstTabFragment, secondTabFragment));
        // These two listeners sync tabs and pages both ways: swiping selects the matching tab, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both tab fragments created at once, so both have
        // adapters ready when onWordSelected updates them.
        viewPager.setOffscreenPageLimit(2);

        // Only logs the app bar's offset and scroll range; it changes no state.
        appBarLayout.addOnOffsetChangedListener((ui, i) -> {
            Log.d("kesD", "setupPager: verticalOffset: " + i + " scroll range: " + ui.getTotalScrollRange());
        });
    }


    public final void showWords(List<Word> words) {
        // The hint reports the count; for example, a list of 120 words gives "Search a list of 120
        // Swedish verbs".
        searchField.setHint(String.format("Search a list of %d Swedish verbs", words.size()));
        progressBar.setVisibility(View.GONE);

        searchField.setEnabled(true);
        searchAdapter.setWords(words);
    }


    public final void onWordSelected(Translatable t, boolean isSearchSelection) {
        if (t == null) return;
        // The cast assumes each Translatable reaching here is a Word, and the word needs at least
        // one translation or get(0) throws.
        selectedWord = (Word) t;
        firstTabFragment.updateVerb(selectedWord.getWord(), selectedWord.getTranslations().get(0).getWord());
        secondTabFragment.updateVerb(selectedWord.getWord(), selectedWord.getTranslations().get(0).getWord());

        // Speaks the selected word after both tabs have been updated.
        SpeechHelper.speak(getContext(), selectedWord.getWord(),
                false, null);
    }


    public interface ConjugationHost {
    }


    /**
     * Because this is an inner class, it can reassign the outer fragment's tab fields when the
     * pager restores fragments.
     */
    public class ConjugationPagerAdapter extends FragmentPagerAdapter

    {

        public ConjugationListFragment primaryTab, secondaryTab;

        public ConjugationPagerAdapter(FragmentManager fm, ConjugationListFragment primary, ConjugationListFragment secondary) {
            super(fm);
            this.primaryTab = primary;
            this.secondaryTab = secondary;
        }


        @Override
        public Fragment getItem(int i) {
            // Position 0 returns the tab built with tabType 0 (the first group set) and position 1
            // returns the tab built with tabType 1, mirroring the mapping in instantiateItem
            // below.
            return i == 0 ? secondaryTab : primaryTab;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // the pager may hand back fragments it restored itself, so keep the fields pointing at them
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                // Position 0 maps to secondTabFragment and any other position maps to
                // firstTabFragment, the same split getItem uses.
                secondTabFragment = (ConjugationListFragment) fragment;
            } else {
                firstTabFragment = (ConjugationListFragment) fragment;
            }
            return fragment;
        }

    }


    public final void bindViews(View view) {
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.view_pager);


        clearButton = view.findViewById(R.id.clear_textbox_btn);
        searchField = view.findViewById(R.id.dictionary_search_txt);
        progressBar = view.findViewById(R.id.search_words_progress);

        appBarLayout = view.findViewById(R.id.app_bar);
        shadowView = view.findViewById(R.id.shadow);
    }


}
