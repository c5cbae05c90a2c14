/*
 * Hosts three pages (categories, more options and the user's lists) in a tabbed ViewPager. Taps
 * from those pages open a PractiseListDialog, an AddListDialog or BrowseActivity. onAttach
 * requires the host activity to implement PractiseFragmentListener. PractiseHost forwards the
 * lesson picked in a dialog to that listener. The pager adapter records each page fragment as it
 * is instantiated, so the phrases switch and the "your_list" start-up path can reach the pages;
 * those fields are null until their page exists.
 */
package app.ui.practise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.MainActivity;
import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.SpeedSwedish.R;

import app.data.repository.WordViewModel;
import app.ui.dialogs.AddListDialog;
import app.ui.dialogs.PractiseListDialog;

/**
 * The Practise tab: premade categories, other practise options and the user's own lists,
 * one page each. A click on a list or an option opens a PractiseListDialog, and the lesson
 * the user picks there is started by the host activity.
 */
public class PractiseFragment extends Fragment implements FavListAdapter.ItemListener,
        ListOptionAdapter.OptionClickListener, PractiseListDialog.SelectionListener {

    // the host activity starts the lessons
    public interface PractiseFragmentListener {
        void startPractise(int practiseChoice, String listTitle, boolean practisePhrases, double confidence);
        void practiseList(String title, String dbTitle, boolean practisePhrases, double confidence);
        void practiseWordClass(String listTitle, String wordClass);
        void startPractiseMode(int practiseChoice, boolean phrasePractise);
        /**
         * PractiseHost.getPractiseData asks for this on every call instead of storing it.
         */
        WordViewModel getViewModel();
    }

    // what a PractiseListDialog reports back once the user picked a lesson
    public interface PractiseListener {
        /**
         * PractiseHost implements this interface, and each of its methods becomes a different
         * PractiseFragmentListener call; see the comments there for which goes where.
         */
        WordViewModel getPractiseData();
        void onWordRated(String name, String dbCategory, boolean phrases, double confidence);
        void onGroupPicked(int type, String name, boolean phrases, double confidence);
        void onWordAdded(String name, String wordClass);
        void onConfidenceChanged(int type, boolean phrases);
    }

    /**
     * Page indices: getItem, getPageTitle and the "your_list" jump all use these, and getCount
     * must stay equal to their number.
     */
    public static final int PAGE_CATEGORIES = 0;
    public static final int PAGE_OPTIONS = 1;
    public static final int PAGE_YOUR_LISTS = 2;

    /**
     * Set in onAttach, and every PractiseHost method calls through it.
     */
    public PractiseFragmentListener listener;
    /**
     * Created once per fragment and passed to each PractiseListDialog opened here.
     */
    public final PractiseListener practiseHost = new PractiseHost();
    /**
     * Assigned in PractisePagerAdapter.instantiateItem, so it is null until the pager has created
     * that page; every use checks for null first.
     */
    public PractiseCategoryFragment categoryFragment;
    public PractiseOptionsFragment optionsFragment;
    public FavListsFragment favListsFragment;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SwitchCompat phrasesSwitch;

    public PractiseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time, before any lesson call could reach a missing listener.
        if (!(context instanceof PractiseFragmentListener)) {
            throw new IllegalStateException(context + " must implement PractiseFragmentListener");
        }
        listener = (PractiseFragmentListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_practise, container, false);

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.practise));

        viewPager = view.findViewById(R.id.practise_view_pager);
        tabLayout = view.findViewById(R.id.practise_tab_layout);
        phrasesSwitch = view.findViewById(R.id.practise_phrases_switch);

        // With three pages and a limit of 2, every page stays within reach of any current page.
        // All three fragments are kept and all three fields get set once the pager lays out.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PractisePagerAdapter());
        tabLayout.setupWithViewPager(viewPager);

        // The switch state reaches the pages only when it changes, and only pages whose fields are
        // already set receive it.
        phrasesSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (categoryFragment != null) categoryFragment.setSwitchProgress(checked);
            if (favListsFragment != null) favListsFragment.setPhraseMode(checked);
        });

        // task "practise one of your lists"
        if (getArguments() != null && getArguments().getBoolean("your_list")) {
            viewPager.setCurrentItem(PAGE_YOUR_LISTS);
            // The one-second delay lets the pager instantiate FavListsFragment and set the field
            // before selectFirstList runs. isAdded skips the call if this fragment has been
            // removed in the meantime.
            new Handler().postDelayed(() -> {
                if (favListsFragment != null && isAdded()) favListsFragment.selectFirstList();
            }, 1000);
        }

        return view;
    }

    /**
     * An inner class, so it can use the outer fragment's getChildFragmentManager, getArguments and
     * getString.
     */
    public class PractisePagerAdapter extends FragmentPagerAdapter {

        public PractisePagerAdapter() {
            // Page fragments belong to this fragment's child manager. With this behaviour only the
            // current page is resumed, and the other pages stop at STARTED.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 gives FavListsFragment.
            if (position == PAGE_CATEGORIES) {
                PractiseCategoryFragment fragment = new PractiseCategoryFragment(PractiseFragment.this);
                // "first_lesson" opens the first category
                fragment.setArguments(getArguments());
                return fragment;
            } else if (position == PAGE_OPTIONS) {
                return new PractiseOptionsFragment(PractiseFragment.this);
            }
            return new FavListsFragment(PractiseFragment.this);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass hands back a fragment already in the manager for this position and
            // calls getItem only when there is none. Recording the page here therefore also
            // catches fragments restored after recreation, which getItem never sees.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof PractiseCategoryFragment) {
                categoryFragment = (PractiseCategoryFragment) fragment;
            } else if (fragment instanceof PractiseOptionsFragment) {
                optionsFragment = (PractiseOptionsFragment) fragment;
            } else if (fragment instanceof FavListsFragment) {
                favListsFragment = (FavListsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == PAGE_CATEGORIES) return getString(R.string.categories);
            if (position == PAGE_OPTIONS) return getString(R.string.more_options);
            return getString(R.string.your_lists);
        }
    }

    // a premade category (type 3) or one of the user's lists (type 2) was tapped
    @Override
    public void onListClicked(FavWordsGroup item, int color, int listType, double confidence) {
        // The dialog receives practiseHost to start the chosen lesson and this fragment as its
        // SelectionListener for onSelected. Both dialog kinds use the same tag.
        new PractiseListDialog(practiseHost, item, listType, color, confidence, this)
                .show(getChildFragmentManager(), "practiseListDialog");
    }

    @Override
    public void onAddListClicked() {
        new AddListDialog().show(getChildFragmentManager(), "addListDialog");
    }

    // a practise option was tapped: the flashcard's score is the practise type, its hint the word class
    @Override
    public void onOptionClick(int flashcardId, int color, String title) {
        new PractiseListDialog(practiseHost, flashcardId, color, title)
                .show(getChildFragmentManager(), "practiseListDialog");
    }

    // a list has too few words or phrases: let the user add some
    @Override
    public void onSelected(boolean includePhrases, String listName) {
        // Opens BrowseActivity with the list's title and the phrase flag, so words can be added
        // straight to that list.
        Intent intent = new Intent(getContext(), BrowseActivity.class);
        intent.putExtra("FAV_GROUP", "$$$any$$$");
        intent.putExtra("ADD_TO_THIS_LIST", true);
        intent.putExtra("ADD_TO_LIST_TITLE", listName);
        intent.putExtra("PHRASE_BROWSE", includePhrases);
        startActivity(intent);
    }

    // turns the lesson the user picked in a PractiseListDialog into a call to the host activity
    public class PractiseHost implements PractiseListener {

        @Override
        public WordViewModel getPractiseData() {
            return listener.getViewModel();
        }

        // premade category
        @Override
        public void onWordRated(String name, String dbCategory, boolean phrases, double confidence) {
            listener.practiseList(name, dbCategory, phrases, confidence);
        }

        // one of the user's lists
        @Override
        public void onGroupPicked(int type, String name, boolean phrases, double confidence) {
            // The type comes first here but second in the other calls, so keep the argument order
            // when changing either side.
            listener.startPractise(type, name, phrases, confidence);
        }

        // word class pack
        @Override
        public void onWordAdded(String name, String wordClass) {
            listener.practiseWordClass(name, wordClass);
        }

        // today's words, random, weakest or practised before
        @Override
        public void onConfidenceChanged(int type, boolean phrases) {
            listener.startPractiseMode(type, phrases);
        }
    }
}
