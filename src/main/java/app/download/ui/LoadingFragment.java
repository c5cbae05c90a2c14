/*
 * Runs the dictionary download screen. The user picks a language from the list, or the saved
 * language is used at once when the arguments ask for an update. A zipped SQLite database is then
 * fetched from Firebase Storage, unpacked to a temp file and given to ContentDatabase. A
 * background thread refills the word and phrase data through WordViewModel and, on success,
 * reapplies the current user's favourites and practised items and tells the host through
 * DownloadCallback. Progress appears on the progress bar, in notification id 2 and in the status
 * text, and createDownloadNotification must run before any progress update. A connectivity
 * receiver, active between onResume and onPause, stops language selection and shows a banner while
 * offline.
 */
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

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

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

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tapadoo.alerter.Alerter;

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
    /**
     * Set by startDownload; progress text, the connectivity receiver and the version lookup read
     * it.
     */
    public Language selectedLanguage;
    public RecyclerView languageRecycler;
    /**
     * Reset to false when a download starts and set true once the zip is unpacked; the logo loop
     * counts steps only after that.
     */
    public boolean databaseLoaded;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManagerCompat notificationManager;
    public Alerter downloadNotification;
    public FrameLayout recyclerFrame;
    public long downloadStartTime;
    public Animatable2.AnimationCallback animationCallback;
    public int animationStep;
    public LanguageAdapter languageAdapter;
    public WordViewModel viewModel;
    /**
     * Favourite words and phrases saved before the tables are cleared, so they can be put back if
     * the fill fails.
     */
    public List<Word> wordList;
    public List<Phrase> phraseList;
    /**
     * Chooses which of the two loading messages appears after unpacking.
     */
    public boolean isUpdate;

    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement DownloadCallback, or this cast throws
        // ClassCastException.
        downloadCallback = (DownloadCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        bindViews(view);
        // Runs after bindViews, because both branches use the bound views.
        checkDictionaryUpdate();

        return view;
    }

    public final void checkDictionaryUpdate() {
        // Requires arguments to be set. A missing "UpdateDictionary" key counts as false and shows
        // the picker.
        if (getArguments().getBoolean("UpdateDictionary", false)) {
            startDownload(Language.getSavedLanguage(getContext()));

        } else {
            showLanguageList();
        }
    }

    public final void showLanguageList() {
        languageRecycler.setLayoutManager(new LinearLayoutManager(
                getContext()));
        languageRecycler.setHasFixedSize(true);
        // Tapping a row starts the download for that row's language.
        languageAdapter = new LanguageAdapter(this::startDownload);
        languageAdapter.submitList(Language.getLanguages(getContext()));

        languageRecycler.setAdapter(languageAdapter);

    }

    public final void startDownload(Language language) {
        Bundle params = new Bundle();
        params.putString("language", language.getName());
        FirebaseAnalytics.getInstance(getContext()).logEvent("dictionary_download", params);
        selectedLanguage = language;
        // Builds the storage path; a language code of "en" gives "databases/sv/en_sv.zip".
        String path = String.format("databases/%s/%s_%s.zip", "sv", language.getCode(), "sv");
        try {
            // The notification is created first because the download's progress listener updates
            // notificationBuilder and notificationManager.
            createDownloadNotification(getContext());
            downloadStartTime = System.currentTimeMillis();
            databaseLoaded = false;
            downloadDatabase(path);
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Runs even if the download could not start, since the IOException is caught above.
        showFirstRunDialog();
        YoYo.with(Techniques.FadeOut).duration(500).playOn(recyclerFrame);
        // Both fades last 500 ms. Only the title fade's end swaps the list for the status text and
        // progress bar, starts the translation download, saves the language id and starts the
        // logo.
        YoYo.with(Techniques.FadeOut).duration(500).onEnd((animator) -> {
            recyclerFrame.setVisibility(View.GONE);
            languageTitleText.setVisibility(View.GONE);
            statusText.setText(String.format(getString(R.string.getting_words), language.getName()));
            statusText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            TranslationManager.downloadTranslations(
                    getContext(),
                    language,
                    true);
            PreferenceHelper.putPreference("languageChoice", language.getLanguageId(), getContext());
            startLogoAnimation();
        }).playOn(languageTitleText);
    }

    public final void startLogoAnimation() {
        animationStep = 0;
        countdownView.setVisibility(View.VISIBLE);


        logoAnimation = (AnimatedVectorDrawable) ContextCompat.getDrawable(getContext(), R.drawable.fast_full_logo_anim);
        // Animatable2 callbacks need API 23. Older devices get a static grey logo with no step
        // counting.
        if (Build.VERSION.SDK_INT >= 23) {
            Animatable2.AnimationCallback callback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    // Once the fragment is detached the drawable is not restarted, so the loop
                    // ends.
                    if (getContext() == null) return;
                    ((AnimatedVectorDrawable) drawable).start();
                    // Restarting in onAnimationEnd makes the drawable loop. Steps count only after
                    // the database has loaded, so the text changes on the 6th and 9th loop end
                    // after loading.
                    if (databaseLoaded) {
                        animationStep++;
                    }
                    if (animationStep == 6) {
                        statusText.setText(getString(R.string.nearly_finished));
                    } else if (animationStep == 9) {
                        statusText.setText(getString(R.string.last_words));
                    }
                }
            };

            animationCallback = callback;
            logoAnimation.registerAnimationCallback(callback);

            countdownView.setBackground(logoAnimation);
            logoAnimation.start();

        } else {
            Drawable simpleLogo = ContextCompat.getDrawable(getContext(), R.drawable.logo_simple_grey);
            countdownView.setBackground(simpleLogo);
        }
    }

    public final void showFirstRunDialog() {
        if (PreferenceHelper.checkFirstRun("firstProfile", getContext())) {
            FirstRunDialog firstRunDialog = new FirstRunDialog(R.layout.dialog_first_run_profile, true);
            firstRunDialog.show(getActivity().getSupportFragmentManager(), "dialog");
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
        // onProgress2 sets the bar to progress × 100, so a progress of 150 fills the 15000
        // maximum.
        progressBar.setMax(15000);
        statusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);
    }

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            Log.d("kesD", "onReceive: network change. isConnected: " + isConnected);
            if (!isConnected) {
                Alerter statusBanner = Alerter.create(getActivity());
                statusBanner.setTitle(getString(R.string.no_internet));
                statusBanner.setText(getString(R.string.connection_req_for_download));
                statusBanner.setBackgroundColorRes(R.color.negativeRed);
                // Ten minutes and not dismissable; Alerter.hide removes it when the connection
                // returns.
                statusBanner.setDuration(10 * 60 * 1000);
                statusBanner.setDismissable(false);
                statusBanner.setIcon(R.drawable.ic_error_outline_white_24dp);
                downloadNotification = statusBanner;
                if (getActivity() == null || getActivity().isFinishing()) {
                    // Fragment not attached to an Activity or the Activity is finishing.
                } else {
                    downloadNotification.show();
                }
                // Blocks row clicks while offline; the reconnect branch allows them again.
                if (languageAdapter != null) {
                    languageAdapter.setSelectable(false);
                }
                statusText.setText(getString(R.string.please_connection_for_download));
            } else {
                // Falls back to the native_str text when no language has been chosen yet.
                statusText.setText(String.format(getString(R.string.getting_words),selectedLanguage == null ? getString(R.string.native_str) : selectedLanguage.getName()));
                if (languageAdapter != null) {
                    languageAdapter.setSelectable(true);
                }
                Alerter.hide();
            }
        }
    };

    public final void downloadDatabase(String path) throws IOException {
        StorageReference databaseRef = FirebaseStorage.getInstance().getReference().child(path);

        File localFile = File.createTempFile("databases", ".zip");

        FileDownloadTask downloadTask = databaseRef.getFile(localFile);

        downloadTask.addOnSuccessListener((OnSuccessListener<FileDownloadTask.TaskSnapshot>) snapshot -> {
            try {
                ZipFile zipFile = new ZipFile(localFile);
                final Enumeration<? extends ZipEntry> entries = zipFile.entries();
                // Only the first zip entry is read; it is taken as the database file.
                final ZipEntry entry = (ZipEntry) entries.nextElement();
                final InputStream is = zipFile.getInputStream(entry);
                File file = copyToTempFile(is);
                // Set before the fill starts, so the logo loop begins counting steps from this
                // point.
                databaseLoaded = true;
                ContentDatabase.setDatabase(SQLiteDatabase.openOrCreateDatabase(file, null));
                startDatabaseFill();
                // The fill thread is already started, so returning here only skips the status text
                // when the fragment is detached.
                if (getContext() == null) return;
                statusText.setText(isUpdate ? getString(R.string.loading_msg_2) : getString(R.string.loading_msg_1));
            } catch (IOException e) {
                Log.d("kesD", "getDb: e: " + e);
                UiUtils.showErrorAlert("Error", e.getLocalizedMessage(), 9999, getActivity());
            }
        });
        downloadTask.addOnFailureListener((Exception e) -> {
            Log.d("kesD", "getDb2: e: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Stops the logo drawable, which would otherwise keep restarting.
            if (logoAnimation != null) {
                logoAnimation.stop();
            }
            if (getContext() == null) return;
            UiUtils.showErrorAlert(getString(R.string.error_getting_words), e.getLocalizedMessage(), 10000, getActivity());

        });

        downloadTask.addOnProgressListener((com.google.firebase.storage.OnProgressListener<FileDownloadTask.TaskSnapshot>) snapshot -> {
            // Skips snapshots with zero bytes so the division below never uses a zero total.
            if (snapshot.getTotalByteCount() != 0 && snapshot.getBytesTransferred() != 0) {
                // The download fills 0–50 of the 150 scale. For example, 3 MB of 12 MB gives 0.25
                // × 50 = 12.5, rounded to 13, which sets the bar to 1300 of 15000.
                float progress = ((float) snapshot.getBytesTransferred() / snapshot.getTotalByteCount()) * 50;
                if (getContext() != null) {
                    // Megabytes here are 1,000,000 bytes.
                    statusText.setText(getString(R.string.getting_words_mb, selectedLanguage.getName(), ((float) snapshot.getBytesTransferred() / (float) 1000000), ((float) snapshot.getTotalByteCount() / (float) 1000000)));
                }
                onProgress2(Math.round(progress));
            }
        });
    }

    public final File copyToTempFile(InputStream inputStream) throws IOException {
        File file;
        try {
            // Copies in 8 KB chunks; read returns -1 at end of stream.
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
        // Animates from the bar's current value to the new one over one second, slowing toward the
        // end.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progress * 100).setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void updateDownloadProgress(int progress) {
        // Uses the same 150 maximum as createDownloadNotification.
        notificationBuilder.setProgress(150, progress, false);
        // A progress of 13 shows as "8.7%" (13 / 150 × 100).
        notificationBuilder.setContentText(String.format("%.1f%%", ((float) progress / 150) * 100));
        notificationBuilder.setContentTitle("Downloading Words");
        // Reusing id 2 replaces the existing notification instead of adding another.
        notificationManager.notify(2, notificationBuilder.build());
    }


    public final void startDatabaseFill() {
        // Runs on a plain Thread so the view-model reads, clears and fill happen off the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                // Saves favourites and phrases before clearing, so onDownloadResult can restore
                // them if the fill fails.
                if (viewModel.getFavouriteWords().size() > 0 || viewModel.getPhrasesList().size() > 0){
                    wordList = viewModel.getFavouriteWords();
                    phraseList = viewModel.getPhrasesList();
                    viewModel.clearPhrases();
                    viewModel.clearWords();
                }
                // This version lookup is asynchronous and does not hold up the fill. It reads the
                // field named "<code>_es".
                FirebaseFirestore.getInstance()
                        .collection("info")
                        .document("database_versions")
                        .get()
                        .addOnSuccessListener((snapshot) -> {
                            int version = snapshot.getLong(String.format("%s_es", selectedLanguage.getCode())).intValue();
                            PreferenceHelper.putPreference("databaseVersion", version, getActivity());
                        });
                Log.d("kesDt", "starting to fill db");
                // Blocks this thread until the view model returns; this fragment is passed in, and
                // the result decides success or failure.
                boolean isPractised = viewModel.isPractised(LoadingFragment.this);
                Bundle params = new Bundle();
                // Time taken is measured from startDownload.
                params.putLong("time_taken", System.currentTimeMillis() - downloadStartTime);
                if (getContext() != null) {
                    FirebaseAnalytics.getInstance(getContext()).logEvent("download_dictionary_time", params);
                }
                Log.d("kesDt", "getDb: room db filled in: " + (System.currentTimeMillis() - downloadStartTime));
                // Still on the background thread, so the failure branch switches to the UI thread
                // for view changes.
                onDownloadResult(isPractised);
            }
        }.start();
    }

    public final void onDownloadResult(boolean isPractised){
        if (isPractised) {
            // Reapplies the user's saved data to the new tables before telling the host the
            // download is done.
            syncFavourites();
            syncPractisedWords();
            downloadCallback.onDownloadState(true);
            // Priority 1 is high. Progress 0,0 removes the bar, and the timeout dismisses the
            // notification after 5 s.
            notificationBuilder.setPriority(1);
            notificationBuilder.setContentText("Download complete");
            notificationBuilder.setProgress(0, 0, false);
            if (getContext() != null) notificationBuilder.setTimeoutAfter(5000);
            notificationManager.notify(2, notificationBuilder.build());
            NotificationHelper.showDownloadNotification(getActivity());

        } else {
            if (Build.VERSION.SDK_INT >= 23 && getActivity() != null){
                // The callback is unregistered before stopping, so onAnimationEnd cannot restart
                // the drawable.
                getActivity().runOnUiThread(() -> {
                    if(logoAnimation != null){
                        logoAnimation.unregisterAnimationCallback(animationCallback);
                        logoAnimation.stop();
                    }
                });
            }
            // Puts the saved favourites and phrases back into the cleared tables.
            if ((wordList != null && wordList.size() > 0) || (phraseList != null && phraseList.size() > 0)){
                viewModel.clearWords();
                viewModel.clearPhrases();
                for (Word word : wordList) {
                    viewModel.insertWord(word);
                }
                for (Phrase phrase : phraseList) {
                    viewModel.insertPhrase(phrase);
                }
                if (getActivity() != null){
                    getActivity().runOnUiThread(() -> statusText.setText(getString(R.string.something_wrong_lang_same)));
                }
            }else {
                if (getActivity() != null){
                    getActivity().runOnUiThread(() -> statusText.setText(getString(R.string.something_wrong_restart_app)));
                }
            }
            if (getActivity() != null){
                // Tells the host activity's caller that the download did not complete.
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
        }
    }

    
    /**
     * For each favourites list of the current user, finds the matching words and phrases by id and
     * tags them with the list title. All updates are written after every list has been processed.
     * Returns early when there is no user or no lists.
     */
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
        // Without a signed-in user there is no practised data to apply.
        if (user == null) return;
        Log.d("kesD", "getPractised: user: " + user.toString());
        if (user != null) {
            User.updatePractisedWords(user, viewModel);
            User.updatePractisedPhrases(user, viewModel);
        }
    }

    /**
     * Sets up the download notification on the "download_notifications" channel. It has low
     * priority, no vibration and alerts only the first time, so later progress updates are silent.
     */
    public NotificationCompat.Builder createDownloadNotification(Context context) {
        notificationManager = NotificationManagerCompat.from(context);


        notificationBuilder = new NotificationCompat.Builder(context, "download_notifications")
                .setContentTitle("Downloading Words - 0%")
                .setContentText("Getting words")
                .setSmallIcon(R.drawable.ic_cloud_download_yellow_24dp)
                .setPriority(-1)
                .setVibrate(null)
                .setOnlyAlertOnce(true);

        // The 150 maximum matches the scale used by updateDownloadProgress.
        notificationBuilder.setProgress(150, 0, false);
        notificationManager.notify(2, notificationBuilder.build());

        return notificationBuilder;
    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * The host activity implements this; true is passed once the dictionary has been filled.
     */
    public interface DownloadCallback {
        void onDownloadState(boolean isDownloaded);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        // This action string is the platform's connectivity-change broadcast.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= 23){
            // A light status bar gives dark status icons on API 23 and later.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
