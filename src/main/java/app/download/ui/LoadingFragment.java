package app.download.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.i.e.i_2;
import b.i.e.l_2;
import b.i.f.a_2;
import b.p.b0;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.FavList;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import app.words.Language;
import app.data.repository.WordRepository;
import app.data.repository.WordViewModel;
import app.ui.dialogs.FirstRunDialog;
import app.util.ContentDatabase;
import app.util.NotificationHelper;
import app.util.PreferenceHelper;
import app.util.ProgressListener;
import app.util.TranslationManager;
import app.util.UiUtils;

import e.c.b.c.p.h_2;
import e.c.f.i0.e0;
import e.c.f.i0.f_2;
import e.c.f.i0.m_2;
import e.c.f.p.c_2;
import e.f.a.b_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LoadingFragment extends Fragment implements WordRepository.FillProgressListener, ProgressListener {

    public DownloadCallback downloadCallback;
    public ProgressBar progressBar;
    public View countdownView;
    public AnimatedVectorDrawable logoAnimation;
    public TextView statusText;
    public TextView languageTitleText;
    public Language selectedLanguage;
    public RecyclerView languageRecycler;
    public boolean databaseLoaded;
    public i_2.e_2 notificationBuilder;
    public l_2 notificationManager;
    public b_2 downloadNotification;
    public FrameLayout recyclerFrame;
    public long downloadStartTime;
    public Animatable2.AnimationCallback animationCallback;
    public int animationStep;
    public LanguageAdapter languageAdapter;
    public WordViewModel viewModel;
    public List<Word> wordList;
    public List<Phrase> phraseList;
    public boolean isUpdate;

    @Override
    public void R0(@androidx.annotation.NonNull Context context) {
        super.R0(context);
        downloadCallback = (DownloadCallback) context;
    }

    @Override
    public View Y0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        viewModel = b0.c(this).a(WordViewModel.class);
        bindViews(view);
        checkDictionaryUpdate();

        return view;
    }

    public final void checkDictionaryUpdate() {
        if (Q().getBoolean("UpdateDictionary", false)) {
            startDownload(Language.getSavedLanguage(T()));

        } else {
            showLanguageList();
        }
    }

    public final void showLanguageList() {
        languageRecycler.setLayoutManager(new LinearLayoutManager(
                T()));
        languageRecycler.setHasFixedSize(true);
        languageAdapter = new LanguageAdapter(this::startDownload);
        languageAdapter.X(Language.getLanguages(T()));

        languageRecycler.setAdapter(languageAdapter);

    }

    public final void startDownload(Language language) {
        Bundle params = new Bundle();
        params.putString("language", language.getName());
        FirebaseAnalytics.getInstance(T()).a("dictionary_download", params);
        selectedLanguage = language;
        String path = String.format("databases/%s/%s_%s.zip", "sv", language.getCode(), "sv");
        try {
            createDownloadNotification(T());
            downloadStartTime = System.currentTimeMillis();
            databaseLoaded = false;
            downloadDatabase(path);
        } catch (IOException e) {
            e.printStackTrace();
            c_2.b().e(e);
        }
        showFirstRunDialog();
        YoYo.with(Techniques.FadeOut).duration(500).playOn(recyclerFrame);
        YoYo.with(Techniques.FadeOut).duration(500).onEnd((animator) -> {
            recyclerFrame.setVisibility(View.GONE);
            languageTitleText.setVisibility(View.GONE);
            statusText.setText(String.format(o0(R.string.getting_words), language.getName()));
            statusText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            TranslationManager.downloadTranslations(
                    T(),
                    language,
                    true);
            PreferenceHelper.putPreference("languageChoice", language.getLanguageId(), T());
            startLogoAnimation();
        }).playOn(languageTitleText);
    }

    public final void startLogoAnimation() {
        animationStep = 0;
        countdownView.setVisibility(View.VISIBLE);


        logoAnimation = (AnimatedVectorDrawable) a_2.f(T(), R.drawable.fast_full_logo_anim);
        if (Build.VERSION.SDK_INT >= 23) {
            Animatable2.AnimationCallback callback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    if (T() == null) return;
                    ((AnimatedVectorDrawable) drawable).start();
                    if (databaseLoaded) {
                        animationStep++;
                    }
                    if (animationStep == 6) {
                        statusText.setText(o0(R.string.nearly_finished));
                    } else if (animationStep == 9) {
                        statusText.setText(o0(R.string.last_words));
                    }
                }
            };

            animationCallback = callback;
            logoAnimation.registerAnimationCallback(callback);

            countdownView.setBackground(logoAnimation);
            logoAnimation.start();

        } else {
            Drawable simpleLogo = a_2.f(T(), R.drawable.logo_simple_grey);
            countdownView.setBackground(simpleLogo);
        }
    }

    public final void showFirstRunDialog() {
        if (PreferenceHelper.checkFirstRun("firstProfile", T())) {
            FirstRunDialog firstRunDialog = new FirstRunDialog(R.layout.dialog_first_run_profile, true);
            firstRunDialog.G2(K().t1(), "dialog");
        }
    }

    public final void bindViews(View view) {
        progressBar = view.findViewById(R.id.loading_activity_progressbar);
        countdownView = view.findViewById(R.id.countdown_anim);
        statusText = view.findViewById(R.id.loading_txt);
        languageRecycler = view.findViewById(R.id.language_recycler);
        languageTitleText = view.findViewById(R.id.language_title_txt);
        recyclerFrame = view.findViewById(R.id.recycler_frame);
        progressBar.setProgress(0);
        progressBar.setMax(15000);
        statusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);
    }

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) K().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            Log.d("kesD", "onReceive: network change. isConnected: " + isConnected);
            if (!isConnected) {
                b_2 statusBanner = b_2.b(K());
                statusBanner.p(o0(R.string.no_internet));
                statusBanner.o(o0(R.string.connection_req_for_download));
                statusBanner.k(R.color.negativeRed);
                statusBanner.m(10 * 60 * 1000);
                statusBanner.l(false);
                statusBanner.n(R.drawable.ic_error_outline_white_24dp);
                downloadNotification = statusBanner;
                if (K() == null || K().isFinishing()) {
                    // Fragment not attached to an Activity or the Activity is finishing.
                } else {
                    downloadNotification.q();
                }
                if (languageAdapter != null) {
                    languageAdapter.setSelectable(false);
                }
                statusText.setText(o0(R.string.please_connection_for_download));
            } else {
                statusText.setText(String.format(o0(R.string.getting_words),selectedLanguage == null ? o0(R.string.native_str) : selectedLanguage.getName()));
                if (languageAdapter != null) {
                    languageAdapter.setSelectable(true);
                }
                b_2.g();
            }
        }
    };

    public final void downloadDatabase(String path) throws IOException {
        m_2 databaseRef = f_2.d().l().e(path);

        File localFile = File.createTempFile("databases", ".zip");

        e0 downloadTask = databaseRef.q(localFile);

        downloadTask.H((h_2<e.c.f.i0.e_2.a_2>) snapshot -> {
            try {
                ZipFile zipFile = new ZipFile(localFile);
                final Enumeration<? extends ZipEntry> entries = zipFile.entries();
                final ZipEntry entry = (ZipEntry) entries.nextElement();
                final InputStream is = zipFile.getInputStream(entry);
                File file = copyToTempFile(is);
                databaseLoaded = true;
                ContentDatabase.setDatabase(SQLiteDatabase.openOrCreateDatabase(file, null));
                startDatabaseFill();
                if (T() == null) return;
                statusText.setText(isUpdate ? o0(R.string.loading_msg_2) : o0(R.string.loading_msg_1));
            } catch (IOException e) {
                Log.d("kesD", "getDb: e: " + e);
                UiUtils.showErrorAlert("Error", e.getLocalizedMessage(), 9999, K());
            }
        });
        downloadTask.D((Exception e) -> {
            Log.d("kesD", "getDb2: e: " + e);
            c_2.b().e(e);
            if (logoAnimation != null) {
                logoAnimation.stop();
            }
            if (T() == null) return;
            UiUtils.showErrorAlert(o0(R.string.error_getting_words), e.getLocalizedMessage(), 10000, K());

        });

        downloadTask.F((e.c.f.i0.j_2<e.c.f.i0.e_2.a_2>) snapshot -> {
            if (snapshot.e() != 0 && snapshot.d() != 0) {
                float progress = ((float) snapshot.d() / snapshot.e()) * 50;
                if (T() != null) {
                    statusText.setText(p0(R.string.getting_words_mb, selectedLanguage.getName(), ((float) snapshot.d() / (float) 1000000), ((float) snapshot.e() / (float) 1000000)));
                }
                onProgress2(Math.round(progress));
            }
        });
    }

    public final File copyToTempFile(InputStream inputStream) throws IOException {
        File file;
        try {
            final byte[] buff = new byte[8192];

            file = File.createTempFile("databases", ".db");
            FileOutputStream output = new FileOutputStream(file);
            try {
                int size;
                while ((size = inputStream.read(buff)) != -1) {
                    output.write(buff, 0, size);
                }
            } catch (Exception e) {
                Log.d("kesD", "unzip: e: " + e);
            } finally {
                output.close();
            }
        } finally {
            inputStream.close();
        }
        return file;
    }

    @Override
    public void onProgress2(int progress) {
        updateDownloadProgress(progress);
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progress * 100).setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void updateDownloadProgress(int progress) {
        notificationBuilder.u(150, progress, false);
        notificationBuilder.j(String.format("%.1f%%", ((float) progress / 150) * 100));
        notificationBuilder.k("Downloading Words");
        notificationManager.d(2, notificationBuilder.b());
    }


    public final void startDatabaseFill() {
        new Thread() {
            @Override
            public void run() {
                if (viewModel.getFavouriteWords().size() > 0 || viewModel.getPhrasesList().size() > 0){
                    wordList = viewModel.getFavouriteWords();
                    phraseList = viewModel.getPhrasesList();
                    viewModel.clearPhrases();
                    viewModel.clearWords();
                }
                FirebaseFirestore.f()
                        .a("info")
                        .H("database_versions")
                        .i()
                        .j((snapshot) -> {
                            int version = snapshot.p(String.format("%s_es", selectedLanguage.getCode())).intValue();
                            PreferenceHelper.putPreference("databaseVersion", version, K());
                        });
                Log.d("kesDt", "starting to fill db");
                boolean isPractised = viewModel.isPractised(LoadingFragment.this);
                Bundle params = new Bundle();
                params.putLong("time_taken", System.currentTimeMillis() - downloadStartTime);
                if (T() != null) {
                    FirebaseAnalytics.getInstance(T()).a("download_dictionary_time", params);
                }
                Log.d("kesDt", "getDb: room db filled in: " + (System.currentTimeMillis() - downloadStartTime));
                onDownloadResult(isPractised);
            }
        }.start();
    }

    public final void onDownloadResult(boolean isPractised){
        if (isPractised) {
            syncFavourites();
            syncPractisedWords();
            downloadCallback.onDownloadState(true);
            notificationBuilder.t(1);
            notificationBuilder.j("Download complete");
            notificationBuilder.u(0, 0, false);
            if (T() != null) notificationBuilder.A(5000);
            notificationManager.d(2, notificationBuilder.b());
            NotificationHelper.showDownloadNotification(K());

        } else {
            if (Build.VERSION.SDK_INT >= 23 && K() != null){
                K().runOnUiThread(() -> {
                    if(logoAnimation != null){
                        logoAnimation.unregisterAnimationCallback(animationCallback);
                        logoAnimation.stop();
                    }
                });
            }
            if (wordList != null && wordList.size() > 0){
                viewModel.clearWords();
                viewModel.clearPhrases();
                for (Word word : wordList) {
                    viewModel.insertWord(word);
                }
                for (Phrase phrase : phraseList) {
                    viewModel.insertPhrase(phrase);
                }
                if (K() != null){
                    K().runOnUiThread(() -> statusText.setText(o0(R.string.something_wrong_lang_same)));
                }
            }else {
                if (K() != null){
                    K().runOnUiThread(() -> statusText.setText(o0(R.string.something_wrong_restart_app)));
                }
            }
            if (K() != null){
                K().setResult(Activity.RESULT_CANCELED);
            }
        }
    }

    
    public final void syncFavourites() {
        List<FavList> favourites = null;
        if (User.getCurrentUser() != null) {
            favourites = User.getCurrentUser().getFavourites();
        }
        if (favourites == null || favourites.size() == 0) return;
        List<Word> updatedFavWords = new ArrayList<>();
        List<Phrase> updatedFavPhrases = new ArrayList<>();
        for (FavList favList : favourites) {
            List<Word> favWords = viewModel.getWordsByIds(favList.getWordIds());
            List<Phrase> favPhrases = viewModel.getPhrasesByIds(favList.getPhraseIds());
            for (Word word : favWords) {
                word.addFavouriteGroup(favList.getTitle());
            }
            for (Phrase phrase : favPhrases) {
                phrase.addFavouriteGroup(favList.getTitle());
            }
            updatedFavWords.addAll(favWords);
            updatedFavPhrases.addAll(favPhrases);
        }
        for (Word word : updatedFavWords) {
            viewModel.updateWord(word);
        }
        for (Phrase phrase : updatedFavPhrases) {
            viewModel.updatePhrase(phrase);
        }
    }

    public final void syncPractisedWords() {
        User user = User.getCurrentUser();
        if (user == null) return;
        Log.d("kesD", "getPractised: user: " + user.toString());
        if (user != null) {
            User.updatePractisedWords(user, viewModel);
            User.updatePractisedPhrases(user, viewModel);
        }
    }

    public i_2.e_2 createDownloadNotification(Context context) {
        notificationManager = l_2.b(context);


        notificationBuilder = new i_2.e_2(context, "download_notifications")
                .k("Downloading Words - 0%")
                .j("Getting words")
                .w(R.drawable.ic_cloud_download_yellow_24dp)
                .t(-1)
                .B(null)
                .s(true);

        notificationBuilder.u(150, 0, false);
        notificationManager.d(2, notificationBuilder.b());

        return notificationBuilder;
    }

    @Override
    public void onProgress(int progress) {

    }

    public interface DownloadCallback {
        void onDownloadState(boolean isDownloaded);
    }

    @Override
    public void k1() {
        super.k1();
        K().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void p1() {
        super.p1();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        K().registerReceiver(connectivityReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= 23){
            K().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
