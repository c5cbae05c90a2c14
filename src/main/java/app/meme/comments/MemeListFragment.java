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

import b.b.k.b_2;
import b.i.o.t;
import b.m.d.m_2;
import b.t.h_2;
import b.v.e.u;

import co.uk.MiteVel.Dictionary.Memes.MemePagingAdapter;
import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.firestore.FirebaseFirestore;

import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.SpeechHelper;
import app.util.UiUtils;

import e.b.a.c.f_2;
import e.b.a.c.g.c_2;
import e.b.a.c.g.d_2;
import e.c.f.v.c0;
import e.c.f.v.j_2;

import java.util.Date;

public class MemeListFragment extends Fragment implements MemePagingAdapter.MemeListener {

    public RecyclerView memeList;

    public ProgressBar spinner;
    public TextView noMemesText;
    public FirebaseFirestore firestore;
    public MemePagingAdapter memeAdapter;
    public PagerScrollListener snapScrollListener;
    public SwipeRefreshLayout refreshLayout;
    public u snapHelper;
    public MemeSettingsSheet settingsSheet;
    public Handler loadingHandler;
    public LinearLayout likedTooltip;

    public MemeListFragment() {
    }

    @Override
    public void U0(@Nullable Bundle savedInstanceState) {
        super.U0(savedInstanceState);
        f2(true);

    }

    @Override
    public void X0(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.meme_menu, menu);
        super.X0(menu, inflater);
    }

    @Override
    public boolean i1(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                settingsSheet.G2(R(), null);
                return true;
            case R.id.liked:
                openLikedMemes();
                return true;
            default:
                return super.i1(item);
        }
    }

    public final void openLikedMemes() {
        m_2 manager = f0();
        int backStackEntryCount = manager.d0();

        if (backStackEntryCount <= 0 || manager.c0(manager.d0() - 1).a() == null || !manager.c0(manager.d0() - 1).a().equals("liked_memes")) {
            b.m.d.u transaction = manager.i();
            transaction.i("liked_memes");

            transaction.v(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.c(R.id.frag_frame, new LikedMemesFragment(this));
            transaction.k();
        }
    }

    @Override
    public void k1() {
        super.k1();

        memeAdapter.getNeedsRefresh();

    }

    @Override
    public void p1() {
        super.p1();
        memeAdapter.setNeedsRefresh(false);
    }

    @Nullable
    @Override
    public View Y0(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meme_list, container, false);

        bindViews(view);
        setupListeners();
        loadMemes(false);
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
        firestore = FirebaseFirestore.f();
        c0 query;
        User user;
        boolean isPremium = false;

        if (User.getCurrentUser() != null) {

            user = User.getCurrentUser();
            isPremium = user.isSubscribed();

            // admins refreshing the list see every meme, others only those older than their scroll position
            c0 baseQuery = (user.isAdmin() && isRefreshing)
                    ? firestore.a("memes").A("langs", "sv")
                    : firestore.a("memes").A("langs", "sv").E("date", user.getMemeScrolledTo());
            query = baseQuery.s("date", c0.b_2.DESCENDING);

        } else {

            Date anonBaseDate = new Date(PreferenceHelper.getPreferences(T()).getLong("memeNotLoggedInDate", new Date().getTime()));
            c0 baseQuery = firestore.a("memes").A("langs", "sv")
                    .E("date", anonBaseDate);
            query = baseQuery.s("date", c0.b_2.DESCENDING);
        }

        h_2.f_2.a_2 pagingOpts = new h_2.f_2.a_2();
        pagingOpts.b(false);
        pagingOpts.e(7);
        pagingOpts.d(10);
        pagingOpts.c(25);
        h_2.f_2 config = pagingOpts.a();

        c_2.b_2<Meme> builder = new c_2.b_2<Meme>().b(this);
        c_2<Meme> options = builder.c(query, config, (f_2<Meme>) snapshot -> {
            if (snapshot == null) return null;
            else return snapshot.u(Meme.class);
        }).b(w0()).a();

        memeAdapter = new MemePagingAdapter(options, i0(), T(), R(), this, isPremium);

        memeList.setLayoutManager(new LinearLayoutManager(T()));
        memeList.setHasFixedSize(false);

        memeList.setAdapter(memeAdapter);

        refreshLayout.setRefreshing(false);
    }

    public final void enableSnapMode() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(T());

        if (prefs.getBoolean("memeSnapMode", false)) {
            Log.d("AppDebug", "enableSnapMode: adding snap helper");
            snapHelper.b(memeList);
        } else {
            Log.d("AppDebug", "enableSnapMode: removing snap helper");
            snapHelper.b(null);
        }

        if (prefs.getBoolean("memeSnapAutoSpeak", false)) {
            Log.d("AppDebug", "enableSnapMode: adding scroll listener");
            memeList.addOnScrollListener(snapScrollListener);
        } else {
            Log.d("AppDebug", "enableSnapMode: removing scroll listener");
            memeList.clearOnScrollListeners();
        }
    }


    @Override
    public void onCommentsRequested(Meme meme, ImageView poster) {
        if (meme == null) {
            UiUtils.showErrorAlert("Sorry, something went wrong", "Unfortunately, the meme could not be loaded. Please try again later.", 7500, K());
            return;
        }

        if (poster == null) {
            b.m.d.u transaction = f0().i();

            transaction.i(null);
            transaction.v(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.c(R.id.frag_frame, new MemeCommentsFragment(meme));
            transaction.k();

        } else {
            b.m.d.u transaction = f0().i();

            transaction.h(poster, t.E(poster));
            transaction.i(null);
            transaction.v(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.c(R.id.frag_frame, new MemeCommentsFragment(meme));
            transaction.k();
        }
    }

    @Override
    public void onAdMoreClicked() {
        b_2.a_2 menuBuilder = new b_2.a_2(T());
        menuBuilder.g(new CharSequence[]{"Remove Ads"}, (d, selection) -> {
            if (selection == 0) {
                AppUtils.openPremiumAd(K(), 5);
            }
        });

        menuBuilder.t();
    }

    public final void setupListeners() {
        snapHelper = new u();
        snapScrollListener = new PagerScrollListener(snapHelper, 1, true, position -> {
            j_2 snapshot = (j_2) memeAdapter.U().get(position);
            Meme meme = snapshot.u(Meme.class);
            SpeechHelper.speak(T(), meme.getTargetWords(), false, null);
        });

        settingsSheet = new MemeSettingsSheet(() -> {
            memeAdapter.readTapLanguage();
            enableSnapMode();
            memeAdapter.y();
        }, this);

        refreshLayout.setOnRefreshListener(() -> {
            noMemesText.setVisibility(View.GONE);
            loadMemes(true);
        });
    }

    @Override
    public void onRefresh() {
        if (!PreferenceHelper.getPreferences(T()).getBoolean("likedAMemeBefore", false)) {
            PreferenceHelper.putPreference("likedAMemeBefore", true, T());
            likedTooltip.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> likedTooltip.setVisibility(View.GONE), 5000);
        }
    }

    @Override
    public void onLoadingStateChanged(@NonNull d_2 state) {
        switch (state) {
            case LOADING_INITIAL:
                spinner.setVisibility(View.VISIBLE);
                loadingHandler = new Handler();
                loadingHandler.postDelayed(() -> {
                    spinner.setVisibility(View.GONE);
                    noMemesText.setVisibility(View.VISIBLE);
                }, 10000);
                break;
            case ERROR:
                UiUtils.showErrorAlert("Sorry, something went wrong",
                        "Unfortunately, the memes could not be loaded. Please try again later.", 7500, K());
                // falls through to hide the spinner
            case LOADED:
                spinner.setVisibility(View.GONE);
                noMemesText.setVisibility(View.GONE);
                if (loadingHandler != null) {
                    loadingHandler.removeCallbacksAndMessages(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTagSelected(String tag, TagMemeDialog.TagDialogListener listener) {
        new TagMemeDialog(tag, listener).G2(R(), null);
    }
}
