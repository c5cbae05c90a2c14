/*
 * Shows a paged, newest-first feed of memes tagged with the "sv" language from Firestore, and
 * routes the adapter's callbacks to comment screens, dialogs and a settings sheet. onCreateView
 * binds the views and runs setupListeners before loadMemes and enableSnapMode, because
 * setupListeners creates the snap helper and scroll listener that enableSnapMode attaches.
 * loadMemes builds a date-limited query, taking the cut-off from the current user or, when signed
 * out, from a stored preference, and it installs a fresh adapter on every call, including
 * pull-to-refresh. The adapter reports its loading state back through onLoadingState, which drives
 * the spinner and an empty-feed message that appears after a 10 second timeout.
 */
package app.meme.comments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.PagerSnapHelper;

import co.uk.MiteVel.Dictionary.Memes.MemePagingAdapter;
import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.firestore.FirebaseFirestore;

import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.SpeechHelper;
import app.util.UiUtils;

import com.firebase.ui.firestore.SnapshotParser;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Date;

public class MemeListFragment extends Fragment implements MemePagingAdapter.MemeListener {

    public RecyclerView memeList;

    public ProgressBar spinner;
    public TextView noMemesText;
    public FirebaseFirestore firestore;
    public MemePagingAdapter memeAdapter;
    /**
     * Built in setupListeners; enableSnapMode adds it to the list only while the auto-speak
     * preference is on.
     */
    public PagerScrollListener snapScrollListener;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Created in setupListeners; it is attached to memeList only while the snap-mode preference is
     * on.
     */
    public PagerSnapHelper snapHelper;
    public MemeSettingsSheet settingsSheet;
    /**
     * Holds the 10 second empty-feed timeout that is posted on the initial load; onLoadingState
     * clears it once loading ends or fails.
     */
    public Handler loadingHandler;
    public LinearLayout likedTooltip;

    public MemeListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the meme_menu
        // items would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.meme_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The sheet is created once in setupListeners, so each open reuses the same instance
            // and its dismiss callback.
            case R.id.settings:
                settingsSheet.show(getChildFragmentManager(), null);
                return true;
            case R.id.liked:
                openLikedMemes();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void openLikedMemes() {
        FragmentManager manager = getParentFragmentManager();
        int backStackEntryCount = manager.getBackStackEntryCount();

        // A liked-memes screen is pushed only when the top back-stack entry is not already
        // "liked_memes". An empty stack, or a top entry named null or something else, adds one;
        // with entries [null, "liked_memes"] a second tap does nothing. The null check must come
        // before equals.
        if (backStackEntryCount <= 0 || manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName() == null || !manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName().equals("liked_memes")) {
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            // The back-stack entry gets the same name the guard above checks, which is what stops
            // duplicates.
            transaction.addToBackStack("liked_memes");

            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            // The transaction uses add rather than replace, so this feed stays in the container
            // underneath the new fragment, and the new fragment receives this fragment as its
            // argument.
            transaction.add(R.id.frag_frame, new LikedMemesFragment(this));
            transaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        memeAdapter.getNeedsRefresh();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the adapter's refresh flag each time the fragment comes back to the foreground.
        memeAdapter.setNeedsRefresh(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_meme_list, container, false);

        bindViews(view);
        setupListeners();
        loadMemes(false);
        enableSnapMode();
        return view;
    }

    public final void bindViews(View view) {
        memeList = view.findViewById(R.id.recycler);
        spinner = view.findViewById(R.id.meme_spinner);
        noMemesText = view.findViewById(R.id.no_memes_txt);
        refreshLayout = view.findViewById(R.id.refresh_memes);
        likedTooltip = view.findViewById(R.id.liked_memes_tooltip);
    }

    public final void loadMemes(boolean isRefreshing) {
        firestore = FirebaseFirestore.getInstance();
        Query query;
        User user;
        boolean isPremium = false;

        // Signed-in users are filtered by their own scroll position; signed-out users are filtered
        // by a date kept in shared preferences.
        if (User.getCurrentUser() != null) {

            user = User.getCurrentUser();
            isPremium = user.isSubscribed();

            // admins refreshing the list see every meme, others only those older than their scroll position
            Query baseQuery = (user.isAdmin() && isRefreshing)
                    ? firestore.collection("memes").whereArrayContains("langs", "sv")
                    : firestore.collection("memes").whereArrayContains("langs", "sv").whereLessThan("date", user.getMemeScrolledTo());
            // Firestore requires a query with a range filter to order first by the filtered field;
            // here both use "date", so the newest memes below the cut-off come first.
            query = baseQuery.orderBy("date", Query.Direction.DESCENDING);

        } else {

            // If "memeNotLoggedInDate" was never stored, the default is the current time, so the
            // feed starts at the newest meme dated before now.
            Date anonBaseDate = new Date(PreferenceHelper.getPreferences(getContext()).getLong("memeNotLoggedInDate", new Date().getTime()));
            Query baseQuery = firestore.collection("memes").whereArrayContains("langs", "sv")
                    .whereLessThan("date", anonBaseDate);
            query = baseQuery.orderBy("date", Query.Direction.DESCENDING);
        }

        // Placeholders are off. The first load asks for 25 items and later pages for 10 each, and
        // a new page is requested once scrolling comes within 7 items of the loaded end. For
        // example, after the first 25 load, reaching about position 18 fetches the next 10.
        PagedList.Config.Builder pagingOpts = new PagedList.Config.Builder();
        pagingOpts.setEnablePlaceholders(false);
        pagingOpts.setPrefetchDistance(7);
        pagingOpts.setPageSize(10);
        pagingOpts.setInitialLoadSizeHint(25);
        PagedList.Config config = pagingOpts.build();

        FirestorePagingOptions.Builder<Meme> builder = new FirestorePagingOptions.Builder<Meme>().setLifecycleOwner(this);
        // The setLifecycleOwner call after the parser replaces the one set on the builder above,
        // so paging starts and stops with the fragment's view lifecycle rather than with the
        // fragment itself.
        FirestorePagingOptions<Meme> options = builder.setQuery(query, config, (SnapshotParser<Meme>) snapshot -> {
            // A null snapshot yields a null item; otherwise the document is mapped onto a Meme.
            if (snapshot == null) return null;
            else return snapshot.toObject(Meme.class);
        }).setLifecycleOwner(getViewLifecycleOwner()).build();

        // Signed-out users always get isPremium false, because it is set only inside the signed-in
        // branch.
        memeAdapter = new MemePagingAdapter(options, getResources(), getContext(), getChildFragmentManager(), this, isPremium);

        memeList.setLayoutManager(new LinearLayoutManager(getContext()));
        memeList.setHasFixedSize(false);

        // Every call swaps in a brand-new adapter, so pull-to-refresh restarts paging from the
        // first page of the rebuilt query.
        memeList.setAdapter(memeAdapter);

        // The pull-to-refresh indicator is stopped as soon as the adapter is set, not when data
        // arrives; the spinner in onLoadingState covers the wait.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Runs once at startup and again whenever the settings sheet is cancelled, re-reading both
     * preferences each time.
     */
    public final void enableSnapMode() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(getContext());

        if (prefs.getBoolean("memeSnapMode", false)) {
            Log.d("AppDebug", "enableSnapMode: adding snap helper");
            snapHelper.attachToRecyclerView(memeList);
        } else {
            Log.d("AppDebug", "enableSnapMode: removing snap helper");
            // Passing null detaches the helper, so the list scrolls freely again.
            snapHelper.attachToRecyclerView(null);
        }

        if (prefs.getBoolean("memeSnapAutoSpeak", false)) {
            Log.d("AppDebug", "enableSnapMode: adding scroll listener");
            memeList.addOnScrollListener(snapScrollListener);
        } else {
            Log.d("AppDebug", "enableSnapMode: removing scroll listener");
            // clearOnScrollListeners removes every scroll listener on the list, not only the
            // auto-speak one.
            memeList.clearOnScrollListeners();
        }
    }


    @Override
    public void onCommentsClicked(Meme meme, ImageView poster) {
        // A null meme shows an error alert and opens no screen.
        if (meme == null) {
            UiUtils.showErrorAlert("Sorry, something went wrong", "Unfortunately, the meme could not be loaded. Please try again later.", 7500, getActivity());
            return;
        }

        // Without a poster view the comments screen only fades in; with one, the poster is also
        // registered as a shared element under its transition name.
        if (poster == null) {
            androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

            // Adding the transaction to the back stack lets the back button pop the comments
            // screen and reveal this feed again.
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.add(R.id.frag_frame, new MemeCommentsFragment(meme));
            transaction.commit();

        } else {
            androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

            transaction.addSharedElement(poster, ViewCompat.getTransitionName(poster));
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.add(R.id.frag_frame, new MemeCommentsFragment(meme));
            transaction.commit();
        }
    }

    @Override
    public void onAdMoreClicked() {
        AlertDialog.Builder menuBuilder = new AlertDialog.Builder(getContext());
        // The menu has a single item, so selection 0 is the only value that opens the premium
        // offer.
        menuBuilder.setItems(new CharSequence[]{"Remove Ads"}, (d, selection) -> {
            if (selection == 0) {
                AppUtils.openPremiumAd(getActivity(), 5);
            }
        });

        menuBuilder.show();
    }

    public final void setupListeners() {
        snapHelper = new PagerSnapHelper();
        // When the snap listener reports a settled position, the item at that index in the
        // adapter's current list is read as a DocumentSnapshot, mapped to a Meme, and its target
        // words are spoken. memeAdapter is read when the callback runs, so after a refresh it uses
        // the newest adapter.
        snapScrollListener = new PagerScrollListener(snapHelper, 1, true, position -> {
            DocumentSnapshot snapshot = (DocumentSnapshot) memeAdapter.getCurrentList().get(position);
            Meme meme = snapshot.toObject(Meme.class);
            SpeechHelper.speak(getContext(), meme.getTargetWords(), false, null);
        });

        // When the sheet is cancelled, the adapter re-reads the tap-to-see language, the snap
        // preferences are applied again, and every item is rebound so the visible cards pick up
        // the change.
        settingsSheet = new MemeSettingsSheet(() -> {
            memeAdapter.readTapLanguage();
            enableSnapMode();
            memeAdapter.notifyDataSetChanged();
        }, this);

        // A pull-to-refresh passes isRefreshing as true, which for admins drops the date cut-off
        // from the query.
        refreshLayout.setOnRefreshListener(() -> {
            noMemesText.setVisibility(View.GONE);
            loadMemes(true);
        });
    }

    @Override
    public void onLikeClicked() {
        // Only the first like ever shows the tooltip; the stored flag makes every later like a
        // no-op here.
        if (!PreferenceHelper.getPreferences(getContext()).getBoolean("likedAMemeBefore", false)) {
            PreferenceHelper.putPreference("likedAMemeBefore", true, getContext());
            likedTooltip.setVisibility(View.VISIBLE);
            // The tooltip hides after 5000 ms.
            new Handler().postDelayed(() -> likedTooltip.setVisibility(View.GONE), 5000);
        }
    }

    @Override
    public void onLoadingState(@NonNull LoadingState state) {
        switch (state) {
            case LOADING_INITIAL:
                spinner.setVisibility(View.VISIBLE);
                // A new handler is created for each initial load. If neither LOADED nor ERROR
                // arrives within 10000 ms, the spinner is hidden and the no-memes text is shown.
                loadingHandler = new Handler();
                loadingHandler.postDelayed(() -> {
                    spinner.setVisibility(View.GONE);
                    noMemesText.setVisibility(View.VISIBLE);
                }, 10000);
                break;
            case ERROR:
                UiUtils.showErrorAlert("Sorry, something went wrong",
                        "Unfortunately, the memes could not be loaded. Please try again later.", 7500, getActivity());
                // falls through to hide the spinner
            case LOADED:
                spinner.setVisibility(View.GONE);
                noMemesText.setVisibility(View.GONE);
                // The handler is null if LOADED or ERROR arrives before any LOADING_INITIAL.
                // removeCallbacksAndMessages(null) drops every pending post, which cancels the
                // empty-feed timeout.
                if (loadingHandler != null) {
                    loadingHandler.removeCallbacksAndMessages(null);
                }
                break;
            // Other states, such as LOADING_MORE and FINISHED, leave the spinner and text
            // unchanged.
            default:
                break;
        }
    }

    @Override
    public void onTagClicked(String tag, TagMemeDialog.TagDialogListener listener) {
        // The listener passed in is notified when the tag dialog is dismissed.
        new TagMemeDialog(tag, listener).show(getChildFragmentManager(), null);
    }
}
