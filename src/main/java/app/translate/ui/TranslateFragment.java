/*
 * Runs a two-way translation screen. Text that is typed, spoken or read from a camera photo goes
 * through language identification and TranslationManager, and the result is shown with dictionary
 * words made clickable to open a word panel. onCreateView binds views, wires the buttons and the
 * input watcher, and fills the history list from the current user; bindViews must run before
 * setupButtons because setActionsEnabled touches views bound in both. The field isTargetLanguage
 * is shared state: speech input, language identification and the switch button set it, and
 * showTranslation, history items, analytics and new phrases read it to tell the two sides apart.
 * Each onResume registers a network receiver that onPause unregisters and rechecks the translation
 * models, and onDestroy uploads the history if it changed.
 */
package app.translate.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.TranslationHistoryItem;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.words.Language;
import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.ui.dialogs.FirstRunDialog;
import app.util.RemoteDataStore;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.WordActionFragment;
import app.util.SpeechHelper;
import app.util.TranslationManager;
import app.util.UiUtils;
import app.FavouriteSheet;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

/**
 * Hosts the translator screen and is itself a ViewModelHost, handing out the WordViewModel it got
 * from its own host in onAttach.
 */
public class TranslateFragment extends Fragment implements ViewModelHost {
    private static final String TAG = "devD";
    private Button speechOutButton, slowSpeechButton, micDefaultButton, micTargetButton, openCameraButton, addToListButton,
            switchButton, manualDownloadButton;
    private EditText inputField;
    private TextView translateOutput, inputLabel, outputLabel, firstHintLabel, secondHintLabel, thirdHintLabel,
            fourthHintLabel, fifthHintLabel, sixthHintLabel, seventhHintLabel, eighthHintLabel, historyTitle;
    private RecyclerView historyRecycler;
    private FrameLayout wordFrame;
    private WordActionFragment wordFragment;
    private FirebaseAnalytics analytics;
    private WordViewModel viewModel;
    private View rootView;
    private User user;
    private HistoryAdapter historyAdapter;
    private List<TranslationHistoryItem> historyItems;
    private Button copyButton;
    private Word currentWord;
    private FirebaseLanguageIdentification languageIdentifier;
    /**
     * True when the current input is treated as the target language, so the output is in the saved
     * default language; false for the opposite direction.
     */
    private boolean isTargetLanguage;
    /**
     * Written only by networkReceiver, so it stays false until the receiver first runs, and
     * startSpeechRecognition refuses to start while it is false.
     */
    private boolean isOnline;
    /**
     * Holds the pending tasks for the latest edit; onTextChanged cancels it, so each keystroke
     * drops the earlier edit's translation and history tasks.
     */
    private Timer debounceTimer;
    /**
     * Read in onCreateView; playIntroAnimation resets it, so the intro runs at most once per
     * instance.
     */
    private boolean shouldPlayIntro = false;
    /**
     * Set whenever history is added or removed; onDestroy uploads the history only when this is
     * true.
     */
    private boolean historyChanged = false;
    /**
     * Analytics value for the last camera result, either "success" or "no_text_found".
     */
    private String cameraResult;

    private void setupKeyboardVisibility() {
        // Hides the top row of buttons and hints while the soft keyboard is open and shows them
        // again when it closes.
        KeyboardVisibilityEvent.setEventListener(getActivity(), isOpen -> setTopViewsVisible(!isOpen));
    }

    private void logScreenView() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        mFirebaseAnalytics.setCurrentScreen(getActivity(), "DictionaryTranslationFragment", null /* class override */);
    }

    private void handleOcrResult(com.google.firebase.ml.vision.text.FirebaseVisionText result) {
        // OCR callbacks arrive asynchronously, and getString needs an attached fragment, so a
        // result that comes back after detach is dropped.
        if (getContext() == null)
            return;

        // Whitespace-only text counts as nothing found: the input, both labels and the output are
        // reset and an error alert is shown for 5000 ms.
        if (result.getText().trim().length() == 0) {
            inputLabel.setText(getString(R.string.start_typing));
            outputLabel.setText("");
            inputField.setText("");
            translateOutput.setText(getString(R.string.no_text_found));
            UiUtils.showErrorAlert(getString(R.string.no_text_found), getString(R.string.no_text_found_in_img), 5000, getActivity());
            cameraResult = "no_text_found";
        } else {
            // The input field was focused in onCameraBitmap, so this setText passes the watcher's
            // focus check and starts the normal debounced translation.
            inputField.setText(result.getText());
            cameraResult = "success";
        }
        Bundle bundle = new Bundle();
        bundle.putString("result", cameraResult);
        analytics.logEvent("camera_result", bundle);

    }

    private void removeHistoryItem(TranslationHistoryItem item) {
        // The position is read before removal because the adapter needs the old index to update
        // the removed row; after remove the item can no longer be found.
        int index = historyItems.indexOf(item);
        historyItems.remove(item);
        historyAdapter.onItemRemoved(index);
        historyChanged = true;
    }

    /**
     * Entry point for a captured photo. Focus is requested first so that the text handleOcrResult
     * later puts in the field is handled by the input watcher.
     */
    public void onCameraBitmap(Bitmap bitmap) {
        inputField.requestFocus();
        recognizeText(bitmap);
    }

    private void onAddPhraseClicked() {
        // Adding a phrase needs a signed-in, subscribed user; anyone else is sent to the premium
        // ad instead.
        if (!AppUtils.isSignedIn() || !User.getCurrentUser().isSubscribed()) {
            AppUtils.openPremiumAd(getActivity(), 3);
            return;
        }
        String defPhrase = inputField.getText().toString().trim();
        // Any rejection of the trimmed input is left to Phrase.validateCustomPhrase, which also
        // receives the activity.
        if (!Phrase.validateCustomPhrase(defPhrase, getActivity())) return;
        showFavouriteSheet(defPhrase);
    }

    /**
     * Entry point for recognized speech. Focus is cleared before setText so the input watcher
     * ignores this change, and this method translates and records history itself; isTargetLanguage
     * was already set by startSpeechRecognition for the mic that was tapped.
     */
    public void onSpeechResult(String spokenText) {
        inputField.clearFocus();
        inputField.setText(spokenText);
        Bundle bundle = new Bundle();
        bundle.putInt("input_length", spokenText.length());
        bundle.putString("input_language", isTargetLanguage ? "target" : "english");
        analytics.logEvent("speech_translation", bundle);
        translate(spokenText, isTargetLanguage);
        addToHistory(new TranslationHistoryItem(spokenText, System.currentTimeMillis(), !isTargetLanguage));
    }

    /**
     * Adds an item unless an entry with the same input already exists, comparing trimmed text and
     * ignoring case, so "Hello " and "hello" count as one. It is also called from the Timer
     * thread, which is why the UI refresh is posted with runOnUiThread.
     */
    private void addToHistory(TranslationHistoryItem item) {
        // Without a signed-in user there is no history to store.
        if (user == null) return;

        try {
            for (TranslationHistoryItem old : user.getTranslationHistoryItems()) {
                Log.d(TAG, "addToHistory: item: " + item.getInput() + " old: " + old.getInput() + " length: " + item.getInput().trim().length() + " " + old.getInput().trim().length() + " same: " + old.getInput().trim().equalsIgnoreCase(item.getInput().trim()));
                // A duplicate returns here, before historyChanged is set, so it causes no upload.
                if (old.getInput().trim().equalsIgnoreCase(item.getInput().trim()))
                    return;
            }
            user.addToTranslationHistory(item);
        } catch (Exception exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
        }

        historyChanged = true;
        // The UI refresh is skipped when the fragment is no longer attached, but the stored
        // history change is kept.
        if (getContext() == null || getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {
            setHistoryVisible(true);
            historyAdapter.refresh();
        });

    }

    private void recognizeText(Bitmap bitmap) {
        // Recognition runs on the device; success goes to handleOcrResult, and failure shows an
        // alert and logs "processing_failed" as the camera result.
        com.google.firebase.ml.vision.common.FirebaseVisionImage image = com.google.firebase.ml.vision.common.FirebaseVisionImage.fromBitmap(bitmap);
        Task<com.google.firebase.ml.vision.text.FirebaseVisionText> task = com.google.firebase.ml.vision.FirebaseVision.getInstance().getOnDeviceTextRecognizer().processImage(image);
        task.addOnSuccessListener(this::handleOcrResult)
                .addOnFailureListener(e -> {
                    // Skips the alert if the fragment was detached before the task failed.
                    if (getContext() == null)
                        return;

                    UiUtils.showErrorAlert(getString(R.string.img_processing_fail), "", 3000, getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "processing_failed");
                    analytics.logEvent("camera_result", bundle);
                });
    }

    private void openCamera() {
        // Without the permission, hasCameraPermission shows a dialog that requests it with code 3,
        // and onRequestPermissionsResult calls this method again once it is granted.
        if (!hasCameraPermission())
            return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The capture is started from the activity with request code 3, so the result goes to
            // the activity; onCameraBitmap is the public entry point for the image.
            getActivity().startActivityForResult(intent, 3);
        } else
        {
            Log.d(TAG, "no camera");
            UiUtils.showErrorAlert(getString(R.string.cant_find_cam), getString(R.string.cant_find_cam_msg), 3000, getActivity());
        }
    }

    private void updateMicIcon() {
        // Picks the mic drawable from the saved language code: "nl", "fr", "de" and "it" have
        // their own icons, and every other code gets the British one.
        Language savedLanguage = Language.getSavedLanguage(getContext());
        int micIcon;

        // default is written first, but Java still matches the explicit cases, so only unmatched
        // codes reach it.
        switch (savedLanguage.getCode()) {
            default:
                micIcon = R.drawable.british_mic_button;
                break;
            case "nl":
                micIcon = R.drawable.dutch_mic_btn;
                break;
            case "fr":
                micIcon = R.drawable.french_mic_btn;
                break;
            case "de":
                micIcon = R.drawable.german_mic_btn;
                break;
            case "it":
                micIcon = R.drawable.italy_mic_btn;
                break;
        }

        micDefaultButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), micIcon));
    }

    private boolean hasCameraPermission() {
        // Returns false whenever the permission is missing, after showing an explanation dialog;
        // the request itself is made only if the user taps OK.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(getString(R.string.cam_permission_req));
            alertBuilder.setMessage(getString(R.string.cam_permission_req_msg));
            alertBuilder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) ->
                    androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 3));

            androidx.appcompat.app.AlertDialog alert = alertBuilder.create();
            // The colour is applied in the show listener, once the dialog's buttons exist.
            alert.setOnShowListener(dialogInterface -> alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000")));
            alert.show();
            return false;
        } else
            return true;
    }

    /**
     * Relies on bindViews having already bound the speech, mic, add and copy buttons; it binds the
     * camera and switch buttons itself before setActionsEnabled(false) touches them.
     */
    private void setupButtons(View rootView) {
        openCameraButton = rootView.findViewById(R.id.open_camera_btn);
        switchButton = rootView.findViewById(R.id.switch_btn);

        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(switchButton);
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(openCameraButton);


        openCameraButton.setOnClickListener(v -> openCamera());
        switchButton.setOnClickListener(v -> {
            // Switching flips the direction, translates whatever is in the input again, and swaps
            // the two labels to match.
            isTargetLanguage = !isTargetLanguage;
            TranslationManager.translate(inputField.getText().toString(), isTargetLanguage).addOnSuccessListener(this::showTranslation);
            Language language = Language.getSavedLanguage(getContext());
            inputLabel.setText(isTargetLanguage ? getString(R.string.target_language) : language.getName());
            outputLabel.setText(isTargetLanguage ? language.getName() : getString(R.string.target_language));
        });
        // Both speech buttons read the displayed translation; the third argument selects slow
        // playback.
        speechOutButton.setOnClickListener(v -> SpeechHelper.speak(getContext(), translateOutput.getText().toString(), false, null));
        slowSpeechButton.setOnClickListener(v -> SpeechHelper.speak(getContext(), translateOutput.getText().toString(), true, null));
        micDefaultButton.setOnClickListener(v -> startSpeechRecognition(true));
        micTargetButton.setOnClickListener(v -> startSpeechRecognition(false));
        addToListButton.setOnClickListener(v -> onAddPhraseClicked());
        // Actions start disabled and hidden until a translation arrives or the input has at least
        // two characters.
        setActionsEnabled(false);
        // Devices without any camera never see the camera button.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            openCameraButton.setVisibility(View.GONE);

        copyButton.setOnClickListener(v -> copyTranslation());
    }

    private void checkForModels() {
        // A null task means there is nothing to check, so the screen is left as it is.
        Task<Set<com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateRemoteModel>> task = TranslationManager.getDownloadedModels();
        if (task == null)
            return;

        task.addOnSuccessListener(modelInfos -> {
            if (getContext() == null)
                return;

            // Both models must be present: the one for the target language code and the one for
            // the saved default language.
            boolean modelsLoaded = false, defaultLoaded = false;
            String langCode = Language.getSavedLanguage(getContext()).getCode();

            for (com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateRemoteModel modelInfo : modelInfos) {
                if (modelInfo.getLanguageCode().equals(TranslationManager.getTargetLanguageCode()))
                    modelsLoaded = true;

                if (modelInfo.getLanguageCode().equals(langCode))
                    defaultLoaded = true;
            }

            if (modelsLoaded && defaultLoaded) {
                setMicButtonsEnabled(true);
                Log.d(TAG, "downloadModels: models already on device");
            } else {
                // Otherwise the screen is put into a download state: the input is disabled and
                // shows a wait message, mics, camera and actions are off, history is hidden, and
                // the manual download button is shown.
                inputField.setText(getString(R.string.please_wait_for_download));
                inputField.setEnabled(false);
                inputLabel.setText("");
                setMicButtonsEnabled(false);
                setActionsEnabled(false);
                translateOutput.setText("");
                manualDownloadButton.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
                // A manual download asks for the saved language's models; the button then disables
                // itself so it can be pressed once.
                manualDownloadButton.setOnClickListener(v -> {
                    TranslationManager.downloadModels(getContext(), Language.getSavedLanguage(getContext()), true);
                    manualDownloadButton.setEnabled(false);
                    inputField.setText(getString(R.string.downloading_trans, Language.getSavedLanguage(getContext()).getName()));
                });

                // A stored download-failure flag replaces the wait message with a failure notice.
                if (PreferenceHelper.getPreferences(getContext()).getBoolean("translation_download_fail", false))
                    inputField.setText(getString(R.string.trans_download_failed));
            }
        }).addOnFailureListener(e -> Log.d(TAG, "checkForModels: failed to check models"));
    }

    private void setupHistoryRecycler() {
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        historyRecycler.setHasFixedSize(false);

        // With no user the list is empty; otherwise it comes from the user's history.
        historyItems = user == null ? new ArrayList<TranslationHistoryItem>() : user.getTranslationHistoryItems();
        Log.d(TAG, "setupHistoryRecycler: user: " + user + " history: " + historyItems);
        // Tapping a history row refills and focuses the input, so the watcher translates it; the
        // second callback removes the row.
        historyAdapter = new HistoryAdapter(item -> setInputText(item.getInput()), this::removeHistoryItem, getResources());
        historyAdapter.setItems(historyItems);
        historyRecycler.setAdapter(historyAdapter);
        // The list and its title stay hidden while there is no history.
        historyRecycler.setVisibility(historyItems.size() == 0 ? View.GONE : View.VISIBLE);
        historyTitle.setVisibility(historyItems.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Same flow as hasCameraPermission, but the request code records which mic was tapped, 1 for
     * the default language and 2 for the target, so onRequestPermissionsResult restarts the
     * matching recognition.
     */
    private boolean hasMicPermission(final boolean isDefaultLanguage) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(getString(R.string.mic_permission_req));
            alertBuilder.setMessage(getString(R.string.mic_permission_reg_msg));
            alertBuilder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
                if (isDefaultLanguage)
                    androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                else
                    androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            });


            androidx.appcompat.app.AlertDialog alert = alertBuilder.create();
            alert.setOnShowListener(dialogInterface -> alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000")));
            alert.show();
            return false;
        } else
            return true;
    }

    private void showWordFragment() {
        // The panel's close callback hides the panel and brings the history back.
        wordFragment = new WordActionFragment(() -> showWordPanel(false, null));
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.word_frame, wordFragment);
        transaction.commit();
    }

    private void copyTranslation() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Translation", translateOutput.getText());

        // When no clipboard service is available the user gets an error toast instead.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "Translation copied!", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getContext(), "Sorry, unable to copy :(", Toast.LENGTH_LONG).show();
    }

    private void setHistoryVisible(final boolean visible) {
        // History is never shown without a user, whatever is requested.
        if (user == null) return;

        historyRecycler.setVisibility(visible ? View.VISIBLE : View.GONE);
        historyTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Types a demo sentence into the input and pulses the add-to-list button, with everything
     * posted to a Handler on the calling thread.
     */
    private void playIntroAnimation() {
        shouldPlayIntro = false;
        final String text = "Hello. You can add this to a list! ";
        Handler timerHandler = new Handler();
        timerHandler.postDelayed(() -> {
            inputField.requestFocus();
            // After 500 ms each step is posted 50 ms apart and shows text.substring(0, i), so the
            // 35-character sentence ends at step 34, 1700 ms later, showing "...list!" without its
            // trailing space.
            for (int i = 0; i < text.length(); i++) {
                final int index = i;
                timerHandler.postDelayed(() -> {
                    inputField.setText(text.substring(0, index));
                    inputField.setSelection(index);
                }, i * 50);
            }
            // The button pulses 10 times at 1000 ms each, starting 500 ms after typing begins.
            YoYo.with(Techniques.Pulse)
                    .repeat(10)
                    .duration(1000)
                    .delay(500)
                    .playOn(addToListButton);

        }, 500);
    }

    private void setTopViewsVisible(boolean visible) {
        // The switch, camera and both mic buttons form the top group together with their four hint
        // labels.
        View[] views = {switchButton, firstHintLabel, openCameraButton, secondHintLabel, micTargetButton, thirdHintLabel,
                micDefaultButton, fourthHintLabel};

        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement ViewModelHost, and any other context makes attach fail with a
        // RuntimeException. A host that returns null leads to a WordViewModel scoped to this
        // fragment instead.
        if (context instanceof ViewModelHost) {
            viewModel = ((ViewModelHost) context).getViewModel();
        } else
            throw new RuntimeException(context + " must implement IViewModel");

        if (viewModel == null)
            viewModel = ViewModelProviders.of(this).get(WordViewModel.class);

        super.onAttach(context);
    }

    /**
     * The camera button is grouped with the mics, so checkForModels enables or disables all three
     * together.
     */
    private void setMicButtonsEnabled(boolean enabled) {
        micDefaultButton.setEnabled(enabled);
        micTargetButton.setEnabled(enabled);
        openCameraButton.setEnabled(enabled);
    }

    private void setBottomViewsVisible(boolean areVisible) {
        View[] views = {speechOutButton, sixthHintLabel,
                slowSpeechButton, fifthHintLabel, addToListButton, seventhHintLabel, copyButton, eighthHintLabel};

        for (View view : views) {
            view.setVisibility(areVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Enabling also shows the bottom group of buttons and hints, and disabling hides them.
     */
    private void setActionsEnabled(boolean enable) {
        speechOutButton.setEnabled(enable);
        slowSpeechButton.setEnabled(enable);
        switchButton.setEnabled(enable);
        addToListButton.setEnabled(enable);
        copyButton.setEnabled(enable);
        setBottomViewsVisible(enable);
    }

    /**
     * The word panel and the history list take turns: showing the panel hides history and hiding
     * it restores history if there is a user. A null word keeps whatever word the panel already
     * holds.
     */
    private void showWordPanel(boolean show, Word word) {
        if (word != null)
            wordFragment.setWord(word);
        wordFrame.setVisibility(show ? View.VISIBLE : View.GONE);
        setHistoryVisible(!show);
    }

    private void bindViews(View rootView) {
        inputLabel = rootView.findViewById(R.id.translate_inp_lbl);
        outputLabel = rootView.findViewById(R.id.translate_out_lbl);
        inputField = rootView.findViewById(R.id.translate_inp);
        translateOutput = rootView.findViewById(R.id.translate_out);
        speechOutButton = rootView.findViewById(R.id.speech_out_btn);
        slowSpeechButton = rootView.findViewById(R.id.speech_slow_out_btn);
        micDefaultButton = rootView.findViewById(R.id.mic_def_btn);
        micTargetButton = rootView.findViewById(R.id.mic_target_lang_btn);
        wordFrame = rootView.findViewById(R.id.word_frame);
        addToListButton = rootView.findViewById(R.id.add_to_list_btn);
        manualDownloadButton = rootView.findViewById(R.id.manual_download_btn);
        historyRecycler = rootView.findViewById(R.id.history_recycler);
        // These generic ids are the eight hint labels that setTopViewsVisible and
        // setBottomViewsVisible show and hide.
        firstHintLabel = rootView.findViewById(R.id.textView33);
        secondHintLabel = rootView.findViewById(R.id.textView34);
        thirdHintLabel = rootView.findViewById(R.id.textView35);
        fourthHintLabel = rootView.findViewById(R.id.textView36);
        fifthHintLabel = rootView.findViewById(R.id.textView37);
        sixthHintLabel = rootView.findViewById(R.id.textView38);
        seventhHintLabel = rootView.findViewById(R.id.textView39);
        eighthHintLabel = rootView.findViewById(R.id.textView41);
        historyTitle = rootView.findViewById(R.id.history_title_txt);
        copyButton = rootView.findViewById(R.id.copy_btn);

        Language language = Language.getSavedLanguage(getContext());

        // The hint names the saved default language, which this screen translates to and from.
        inputField.setHint(getString(R.string.def_or_target, language.getName()));

        updateMicIcon();
    }

    /**
     * Stores the direction in isTargetLanguage so that later history items, analytics and new
     * phrases see the same direction, updates both labels, and shows the result through
     * showTranslation; failures are only logged.
     */
    private void translate(String phrase, boolean translateToSwedish) {
        if (getContext() == null)
            return;

        isTargetLanguage = translateToSwedish;
        Language language = Language.getSavedLanguage(getContext());
        inputLabel.setText(translateToSwedish ? getString(R.string.target_language) : language.getName());
        outputLabel.setText(translateToSwedish ? language.getName() : getString(R.string.target_language));
        TranslationManager.translate(phrase, translateToSwedish).addOnSuccessListener(this::showTranslation)
                .addOnFailureListener(e1 -> Log.d(TAG, "translation exception: " + e1.getMessage()));
    }

    private void startSpeechRecognition(boolean defaultLanguage) {
        // Permission is checked before connectivity; if the dialog is shown, recognition restarts
        // from onRequestPermissionsResult once permission is granted.
        if (!hasMicPermission(defaultLanguage))
            return;

        if (!isOnline) {
            UiUtils.showErrorAlert(getString(R.string.no_internet), getString(R.string.internet_req_for_mic), 5000, getActivity());
            return;
        }

        // The default mic uses the code derived from the saved language's id, while the target mic
        // always passes "sv".
        String language = com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage.languageCodeForLanguage(Language.getSavedLanguage(getContext()).getLanguageId());
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, defaultLanguage ? language : "sv");
        //Add an extra prompt
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.say_something));
        // Set before launching so onSpeechResult knows which side the spoken text belongs to: the
        // default mic means the input is not the target language.
        isTargetLanguage = !defaultLanguage;
        //Start the intent
        try {
            // Launched from the activity with request code 4, so the recognized text returns
            // through the activity; onSpeechResult is the entry point for it.
            getActivity().startActivityForResult(intent, 4);
        } catch (ActivityNotFoundException exception) {
            // Devices with no recognizer activity get a crash report and an alert instead.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
            UiUtils.showErrorAlert(getString(R.string.speech_not_supported), getString(R.string.sorry_speech_not_supported), 5000, getActivity());
        }
    }

    private void showFavouriteSheet(String inputPhrase) {
        String translation = translateOutput.getText().toString().trim();
        // An existing phrase for this input is reused as it is; otherwise a new one is built
        // below.
        Phrase phrase = viewModel.findPhrase(inputPhrase);
        boolean isNewPhrase = false;

        if (phrase == null) {
            phrase = new Phrase();
            // With target-language input the translation becomes the default phrase and the input
            // the other side, and the reverse otherwise; the id is always the default-language
            // text.
            phrase.setDefPhrase(isTargetLanguage ? translation : inputPhrase);
            phrase.setEsPhrase(isTargetLanguage ? inputPhrase : translation);
            phrase.setId(phrase.getDefPhrase());
            phrase.setRelevance(15);
            isNewPhrase = true;
        }

        // The sheet receives the shared view model and whether the phrase is new.
        FavouriteSheet favouriteSheet = new FavouriteSheet(viewModel, phrase, isNewPhrase);
        favouriteSheet.show(getChildFragmentManager(), "favSheet");
    }

    private void showTranslation(String translation) {
        // Async translation results can arrive after onDetach has cleared the view model, and they
        // are then dropped.
        if (viewModel == null) return;

        // Each "+ " becomes a line break, pairing with the watcher that sends newlines as "+"; the
        // whole text is then lowercased so the dictionary lookups and indexOf below match.
        translation = translation.replaceAll("\\+ ", "\n").toLowerCase();
        // An empty result leaves the action buttons in whatever state they are in.
        if (translation.length() > 0)
            setActionsEnabled(true);
        // An open word panel is closed once the new translation no longer contains its word.
        if (currentWord != null) {
            if (!translation.contains(currentWord.getWord())) {
                currentWord = null;
                showWordPanel(false, null);
            }
        }

        // Punctuation is stripped before splitting on single spaces, so "hej, du" yields "hej" and
        // "du", while the spans are still placed on the unstripped text.
        String plainText = translation.replaceAll("\\p{Punct}", "");
        List<String> words = new ArrayList<>();
        for (String word : Arrays.asList(plainText.split(" ")))
            words.add(word);

        SpannableString spanTxt = new SpannableString(translation);

        // Words found in the dictionary become clickable and open the word panel
        for (String word : words) {
            // The key is the lowercased word plus a suffix for the output side: with
            // target-language input the output is the default language, so "hello" looks up
            // "hellodef"; otherwise "hej" looks up "hejsv".
            Word matched = viewModel.findWord(word.toLowerCase() + (isTargetLanguage ? "def" : "sv"), true);

            if (matched != null) {
                int found;
                // indexOf finds only the first occurrence, so a word that appears twice becomes
                // clickable once.
                found = translation.indexOf(word);
                if (found != -1) {
                    spanTxt.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showWordPanel(true, matched);
                        }
                    }, found, found + word.length(), 33);
                }
            }
        }
        // The output view is looked up through the stored rootView, which onCreateView sets and
        // onDestroy clears.
        TextView textView = rootView.findViewById(R.id.translate_out);
        textView.setText(spanTxt);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setInputText(String text) {
        // Focus is taken first so the input watcher treats the new text as user input and
        // translates it; the cursor is then moved to the end.
        inputField.requestFocus();
        inputField.setText(text);
        inputField.setSelection(inputField.getText().length());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.translator_menu, menu);

        // Shows icons in the overflow menu; the instanceof check skips menus of other types.
        if (menu instanceof MenuBuilder)
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
    }

    /**
     * The flag passed to translate is true only when the identified code equals the target
     * language code, and any other result translates as default-language input. Nothing happens
     * without an identifier.
     */
    private void identifyLanguage(final String text) {
        if (languageIdentifier != null)
            languageIdentifier.identifyLanguage(text).addOnSuccessListener(identifiedLang ->
                    translate(text, identifiedLang.equals(TranslationManager.getTargetLanguageCode())))
                    .addOnFailureListener(e -> Log.d(TAG, "language identification exception: " + e.getMessage()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        long t = System.currentTimeMillis();
        View rootView = inflater.inflate(R.layout.fragment_translate, container, false);
        analytics = FirebaseAnalytics.getInstance(getContext());
        languageIdentifier = TranslationManager.getLanguageIdentifier();
        // The user is read once here, and all history handling in this fragment uses this
        // reference.
        user = User.getCurrentUser();

        // Order matters: bindViews fills the fields that setupButtons and setupInputWatcher use,
        // and the word fragment exists before any translation can open the word panel.
        setHasOptionsMenu(true);
        bindViews(rootView);
        setupButtons(rootView);
        setupInputWatcher();

        logScreenView();
        showWordFragment();
        setupHistoryRecycler();
        setupKeyboardVisibility();

        if (shouldPlayIntro)
            playIntroAnimation();

        // Assigned only at the end; showTranslation reads this field.
        this.rootView = rootView;
        Log.d("devDt", "onCreateView: translateFrag time:" + (System.currentTimeMillis() - t));
        return rootView;
    }

    /**
     * Debounces edits: onTextChanged cancels the previous timer, so only the latest edit's
     * scheduled tasks run.
     */
    private void setupInputWatcher() {
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                if (debounceTimer != null)
                    debounceTimer.cancel();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Changes made while the input is not focused are ignored, so code that sets text
                // only starts a translation if it requests focus first.
                if (getActivity() == null || getActivity().getCurrentFocus() != inputField)
                    return;

                // Newlines are sent as "+", which showTranslation turns back into line breaks.
                final String text = editable.toString().replaceAll("\n", "+");

                // Text ending in "]" is not translated at all.
                if (text.endsWith("]")) return;
                // A trailing space triggers identification and translation at once, without
                // waiting for the timer.
                if (text.endsWith(" "))
                    identifyLanguage(text);

                // At least two characters are needed after trimming; "a " trims to one character
                // and resets the screen.
                if (text.trim().length() >= 2) {
                    setActionsEnabled(true);

                    // Translate after a short pause, record analytics and history after a longer one
                    debounceTimer = new Timer();
                    // Timer tasks run on the Timer's own thread; 500 ms after the last edit the
                    // language is identified and the text translated.
                    debounceTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            identifyLanguage(text);
                        }
                    }, 500);

                    // After 3000 ms without further edits the input counts as a finished
                    // translation: it is logged, passed to doneTask and added to history, which
                    // posts its UI work back to the main thread.
                    debounceTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("input_length", text.length());
                            bundle.putString("input_language", isTargetLanguage ? "target" : "english");
                            analytics.logEvent("translation", bundle);
                            if (User.getCurrentUser() != null)
                                User.getCurrentUser().doneTask(2);
                            TranslationHistoryItem history = new TranslationHistoryItem(text, System.currentTimeMillis(), !isTargetLanguage);
                            addToHistory(history);
                        }
                    }, 3000);

                } else {
                    // Below the threshold the actions are hidden and the output and both labels go
                    // back to their prompts.
                    setActionsEnabled(false);
                    translateOutput.setText(" ");
                    inputLabel.setText(getString(R.string.start_typing));
                    outputLabel.setText("The translation will appear here...");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;

        // History is uploaded only when this instance changed it and a user exists, and the user's
        // whole history is sent.
        if (historyChanged && user != null)
            RemoteDataStore.updateTranslationHistory(user.getAllTranslationHistory());
    }

    @Override
    public WordViewModel getViewModel() {
        // Returns the model obtained in onAttach, which is null after onDetach.
        return viewModel;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving later can tell the fragment is detached.
        viewModel = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        androidx.fragment.app.DialogFragment dialogFragment;
        FragmentManager fm;

        // The camera help dialog uses the parent fragment manager and the info dialog the
        // activity's; any other item goes to the default handling.
        switch (item.getItemId()) {
            case R.id.camera_info:
                dialogFragment = new FirstRunDialog(R.layout.dialog_camera_help, true);
                fm = getParentFragmentManager();
                break;
            case R.id.more_info_icon:
                dialogFragment = new FirstRunDialog(R.layout.dialog_first_run_dict_frag, false);
                fm = getActivity().getSupportFragmentManager();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        dialogFragment.show(fm, "dialog");
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each pause follows a resume that registered
        // the receiver.
        getActivity().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because each request asks for one permission; the
        // request code says which action to resume.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                startSpeechRecognition(true);
            } else if (requestCode == 2) {
                startSpeechRecognition(false);
            } else if (requestCode == 3) {
                openCamera();
            }
        } else
            Log.d(TAG, "onRequestPermissionsResult: PERMISSION NOT GRANTED");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view may not exist yet; when it does, the cursor moves to the end of the text.
        if (inputField != null)
            inputField.setSelection(inputField.getText().length());

        IntentFilter filter = new IntentFilter();
        // Connectivity changes keep isOnline current for speech input.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkReceiver, filter);
        // Model availability is checked again on every resume.
        checkForModels();
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the active network and stores whether it is connected; no active network
            // counts as offline.
            ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();

            isOnline = isConnected;

            Log.d(TAG, "onReceive: network change. isConnected: " + isOnline);
        }
    };
}
