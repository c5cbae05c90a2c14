/*
 * Shows a practise prompt for one practise type and starts the matching lesson or opens word
 * browsing. The constructors store the host, list, type, colour and confidence both in fields and
 * in the argument Bundle. onCreateDialog restores those values when the host is missing, inflates
 * and tints the layout, and uses the switch to set the title, message and begin-button action. A
 * begin click either animates into a words-or-phrases choice (animateToSelection) or, for type 7,
 * starts a word lesson straight away. The view button, shown for types 2 and 3, switches to a
 * browse choice through swapButtonsOut and openBrowse. startLesson checks access and data sizes
 * before calling exactly one of the host's callbacks.
 */
package app.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.words.WordCategory;
import app.data.repository.WordViewModel;
import app.ui.practise.PractiseFragment;
import app.util.AppUtils;
import app.util.UiUtils;

import java.text.DecimalFormat;

public class PractiseListDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Selects the content and flow: 1, 4, 5 and 6 are simple prompts, 2 is a word list, 3 is a
     * category whose favGroup must be a WordCategory, 7 is a word class, and 99 sets no text and
     * no begin action.
     */
    public int                           practiseType;
    public FavWordsGroup                 favGroup;
    public ColorStateList                tintColors;
    public User                          currentUser;
    public Drawable                      outlineBackground;
    public Drawable                      rippleBackground;
    /**
     * Held as a percentage (0–100), not a fraction, and already scaled when it is saved in the
     * arguments.
     */
    public double                        confidence;
    public String                        wordClass;
    public String                        categoryName;
    /**
     * Filled only when the begin button is clicked, and later passed to the host callbacks in
     * startLesson.
     */
    public String                        selectionName;
    public Dialog                        dialog;
    public SelectionListener             listener;
    public PractiseFragment.PractiseListener practiseHost;

    public TextView bodyText, titleText, confidenceText;
    public Button   beginButton, viewButton;

    public PractiseListDialog() {
        //required blank constructor
    }

    //Used when a user practises an existing word list
    public PractiseListDialog(PractiseFragment.PractiseListener practiseHost, FavWordsGroup favGroup, int practiseType, int dayColour, double confidence, SelectionListener listener) {
        this.practiseHost = practiseHost;
        this.favGroup = favGroup;
        this.practiseType = practiseType;
        this.tintColors = ColorStateList.valueOf(dayColour);
        // Scales the fraction to a percentage: 0.857 becomes 85.7, which the "##.#" format later
        // prints as "85.7%".
        this.confidence = confidence * 100;
        this.listener = listener;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putSerializable("favGroup", favGroup);
        args.putInt("practiseType", practiseType);
        args.putInt("colour", dayColour);
        args.putDouble("confidence", this.confidence);
        setArguments(args);
    }

    //Used when a user practises without a word list
    public PractiseListDialog(PractiseFragment.PractiseListener practiseHost, int practiseType, int color, String wordClass) {
        this.practiseHost = practiseHost;
        this.practiseType = practiseType;
        this.tintColors = ColorStateList.valueOf(color);
        this.wordClass = wordClass;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putInt("practiseType", practiseType);
        args.putInt("colour", color);
        args.putString("wordClass", wordClass);
        setArguments(args);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing host means the empty constructor was used, so every value must come from the
        // arguments instead.
        if (practiseHost == null) {
            // recreated by the system: the Practise tab that showed this dialog is its host and listener
            practiseHost = ((PractiseFragment) getParentFragment()).practiseHost;
            listener = (SelectionListener) getParentFragment();
            // After the word-class constructor, favGroup is null here; after the list constructor,
            // wordClass is null.
            favGroup = (FavWordsGroup) getArguments().getSerializable("favGroup");
            practiseType = getArguments().getInt("practiseType");
            tintColors = ColorStateList.valueOf(getArguments().getInt("colour"));
            // This is read back without multiplying by 100 again, because the constructor saved
            // the already-scaled value.
            confidence = getArguments().getDouble("confidence");
            wordClass = getArguments().getString("wordClass");
        }
        // Wrapping the activity in AppTheme makes the inflated views and the AlertDialog use that
        // theme, whatever theme the activity has.
        Context                    styledContext     = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater             inflater          = getActivity().getLayoutInflater().cloneInContext(styledContext);
        // Inflated without a parent because the AlertDialog attaches the view itself through
        // setView.
        @SuppressLint("InflateParams") View dialogView   = inflater.inflate(R.layout.dialog_practise_list_selection, null);
        AlertDialog.Builder        builder           = new AlertDialog.Builder(styledContext);

        bindViews(dialogView);

        currentUser = User.getCurrentUser();

        // Both drawables are loaded now for later animations: the ripple restyles the view button
        // in animateToSelection, and the outline restyles the begin button in swapButtonsOut.
        rippleBackground = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.button_round_ripple);
        outlineBackground = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.button_round_ripple_outline);

        // Only lists and categories have something to browse, so the view button is hidden for
        // every other type.
        viewButton.setVisibility((practiseType == 2 || practiseType == 3) ? View.VISIBLE : View.GONE);
        viewButton.setOnClickListener((view) -> swapButtonsOut());
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(beginButton, viewButton);

        titleText.setBackgroundTintList(tintColors);
        confidenceText.setBackgroundTintList(tintColors);
        beginButton.setBackgroundTintList(tintColors);
        tintButtons(tintColors);
        // Type 99 shows the confidence too, even though its switch case sets no text for it.
        confidenceText.setVisibility(practiseType == 2 || practiseType == 3 || practiseType == 99 ? View.VISIBLE : View.GONE);

        switch (practiseType) {
            case 1: {
                String title = getString(R.string.practise_todays_words);
                String message = String.format(getString(R.string.todays_selection_msg));
                setupSimpleView(title, message, null);

                break;
            }
            case 2: {
                // For example, a confidence of 85.7 appears as the confidence_percent text
                // followed by "85.7%".
                confidenceText.setText(getString(R.string.confidence_percent) + new DecimalFormat("##.#").format(confidence) + "%");
                setupSimpleView(favGroup.getTitle(), String.format(getString(R.string.fav_selection_msg), favGroup.getTitle()), favGroup.getTitle());

                break;
            }
            case 3: {
                confidenceText.setText(getString(R.string.confidence_percent) + new DecimalFormat("##.#").format(confidence) + "%");
                // The database category name travels with the click into categoryName, which
                // startLesson needs for type 3.
                setupCategoryView(favGroup.getTitle(), getString(R.string.premade_selection_msg, favGroup.getTitle()), favGroup.getTitle(), ((WordCategory) favGroup).getDbCategoryName());

                break;
            }
            case 4: {
                String title = getString(R.string.random_practise);
                String message = getString(R.string.random_practise_msg);
                setupSimpleView(title, message, null);
                break;
            }
            case 5: {
                String title = getString(R.string.weak_practise);
                String message = getString(R.string.weak_practise_msg);
                setupSimpleView(title, message, null);
                break;
            }
            case 6: {
                String title = getString(R.string.before_practise);
                String message = getString(R.string.before_practise_msg);
                setupSimpleView(title, message, null);
                break;
            }
            case 7: {
                // For example, a wordClass of "noun" gives the title "Word Class: noun", which
                // also becomes the selectionName.
                String title = "Word Class: " + wordClass;
                setupWordClassView(title, wordClass);
                break;
            }
            case 99: {
                break;
            }
        }

        builder.setView(dialogView);
        // Kept in a field because onCreateView needs the dialog's window after this method
        // returns.
        dialog = builder.create();

        return dialog;
    }

    /**
     * Works like setupSimpleView, but also records the category on click so startLesson can pass
     * it to onWordRated.
     */
    public final void setupCategoryView(String title, String message, String name, String category) {
        titleText.setText(title);
        bodyText.setText(message);
        beginButton.setText(getString(R.string.start_practise));

        beginButton.setOnClickListener((View view) -> {
            selectionName = name;
            categoryName = category;
            animateToSelection();
        });
    }

    /**
     * Expects the view button's background to be a RippleDrawable whose first layer is a
     * LayerDrawable, and tints that layer's first drawable. A different structure throws; the
     * exception is reported to Crashlytics and the button keeps its old look. swapButtonsOut calls
     * this again with gold.
     */
    public final void tintButtons(ColorStateList tintColors) {
        try {
            RippleDrawable rippleBackground = (RippleDrawable) viewButton.getBackground();
            LayerDrawable layerDrawable = (LayerDrawable) rippleBackground.getDrawable(0);
            Drawable backgroundDrawable = layerDrawable.getDrawable(0);

            backgroundDrawable.setTintList(tintColors);
            viewButton.setTextColor(tintColors);
        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final void bindViews(View dialogView) {
        beginButton = (Button) dialogView.findViewById(R.id.list_selection_begin_btn);
        bodyText = (TextView) dialogView.findViewById(R.id.dialog_practise_body_txt);
        titleText = (TextView) dialogView.findViewById(R.id.dialog_practise_title_txt);
        viewButton = (Button) dialogView.findViewById(R.id.list_selection_view_btn);
        confidenceText = (TextView) dialogView.findViewById(R.id.dialog_practise_confidence_txt);
    }

    /**
     * Runs after onCreateDialog, so the dialog field is already set. The transparent window
     * background lets the layout's own shape show.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Make background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called with the list title when the user picks an "ADD MORE" button, meaning the list has
     * too few items to practise.
     */
    public interface SelectionListener {
        void onSelected(boolean includePhrases, String listName);
    }

    /**
     * Words always pass the check, but phrases need a signed-in subscriber. Otherwise the upgrade
     * prompt (code 2) appears and the dialog stays open.
     */
    public final void selectFromList(boolean includePhrases) {
        if (!includePhrases || (AppUtils.isSignedIn() && currentUser.isSubscribed())) {
            listener.onSelected(includePhrases, favGroup.getTitle());

            dismiss();
        } else {
            AppUtils.showUpgradePrompt(getActivity(), 2);
        }
    }

    /**
     * Uses the same gate as selectFromList. The extras carry the list title and the phrases flag,
     * plus the database category name for type 3 only. The dialog is not dismissed, so it is still
     * there after browsing.
     */
    public final void openBrowse(boolean browsePhrases) {
        if (!browsePhrases || (AppUtils.isSignedIn() && currentUser.isSubscribed())) {
            Intent intent = new Intent(getContext(), BrowseActivity.class);
            intent.putExtra("FAV_GROUP", favGroup.getTitle());
            intent.putExtra("PHRASE_BROWSE", browsePhrases);

            // Only type 3 guarantees that favGroup is a WordCategory, so the cast happens only
            // here.
            if (practiseType == 3) {
                intent.putExtra("CATEGORY_GROUP", ((WordCategory) favGroup).getDbCategoryName());
            }

            startActivity(intent);
        } else {
            AppUtils.showUpgradePrompt(getActivity(), 2);
        }
    }

    /**
     * There are two gates. Phrases need a subscriber (prompt 1), and any lesson needs free access
     * or a subscription (prompt 4). Both failures return and leave the dialog open. Past the
     * gates, a missing host only shows an error. Otherwise, too little data shows a message and
     * dismisses, or one host callback runs and the method ends at the final dismiss.
     */
    public final void startLesson(boolean includePhrases) {
        if (!includePhrases || (currentUser != null && AppUtils.isSignedIn() && currentUser.isSubscribed())) {
            if (AppUtils.hasFreeAccess(getContext()) || (AppUtils.isSignedIn() && currentUser.isSubscribed())) {
                if (practiseHost == null) {
                    if (getActivity() != null)
                        UiUtils.showError("Error Starting Lesson", "Sorry, there was an issue starting the lesson, please try again.",
                                7500, getActivity());

                } else {
                    // If this is null, the size checks below are skipped and the lesson starts
                    // without them.
                    WordViewModel practiseData = practiseHost.getPractiseData();
                    if (practiseData != null) {

                        // Today's practice needs at least five words, and at least five phrases
                        // too when phrases are included. With four words today, the message is
                        // shown and no lesson starts.
                        if (practiseType == 1
                                    && (practiseData.getTodaysWords().size() < 5 || (includePhrases && practiseData.getTodaysPhrases().size() < 5))) {
                            UiUtils.showIconMessage(getString(R.string.you_no_practised_today),
                                    getString(!includePhrases ? R.string.you_no_practised_words : R.string.practise_some_phrases_first),
                                    6000, getActivity(), R.drawable.ic_pencil_white_48dp);

                            dismiss();
                            return;
                        }
                        // Here an empty list, rather than fewer than five, is what blocks the
                        // lesson.
                        if (practiseType == 5 && (practiseData.getWordsList().size() == 0 || (includePhrases && practiseData.getAllPhrases().size() == 0))) {
                            UiUtils.showIconMessage(getString(R.string.no_weak_words_title), getString(R.string.no_weak_words_msg), 6000, getActivity(), R.drawable.happy_face_white);

                            dismiss();
                            return;
                        }
                        // Needs at least five words in total, or five practised phrases when
                        // phrases are included.
                        if (practiseType == 6 && (practiseData.getAllWords().size() < 5 || (includePhrases && practiseData.getAllPhrasesPractise().size() < 5))) {
                            UiUtils.showIconMessage(getString(R.string.you_havent_practised_yet),
                                    getString(!includePhrases ? R.string.practise_some_words_first : R.string.practise_some_phrases_first),
                                    6000, getActivity(), R.drawable.ic_pencil_white_48dp);

                            dismiss();
                            return;
                        }
                    }

                    // Exactly one callback runs, chosen by type. Types 1, 4, 5, 6 and 99 all fall
                    // into the last branch.
                    if (practiseType == 3) {
                        practiseHost.onWordRated(selectionName, categoryName, includePhrases, confidence);
                    } else if (practiseType == 2) {
                        practiseHost.onGroupPicked(practiseType, selectionName, includePhrases, confidence);
                    } else if (practiseType == 7) {
                        // selectionName here is the "Word Class: …" title set in
                        // setupWordClassView.
                        practiseHost.onWordAdded(selectionName, wordClass);
                    } else
                        practiseHost.onConfidenceChanged(practiseType, includePhrases);
                }
            } else {
                AppUtils.showUpgradePrompt(getActivity(), 4);
                return;
            }
        } else {
            AppUtils.showUpgradePrompt(getActivity(), 1);
            return;
        }

        // Reached after a lesson starts, and also after the missing-host error, so the dialog
        // closes in both cases.
        dismiss();
    }

    /**
     * The selectionName parameter is copied into the field only when clicked. Types 1, 4, 5 and 6
     * pass null, and type 2 passes the list title.
     */
    public final void setupSimpleView(String title, String message, String selectionName) {
        titleText.setText(title);
        bodyText.setText(message);
        beginButton.setText(getString(R.string.start_practise));

        beginButton.setOnClickListener((View view) -> {
            this.selectionName = selectionName;
            animateToSelection();
        });
    }

    /**
     * Skips the words-or-phrases step and starts a words-only lesson directly.
     */
    public final void setupWordClassView(String title, String wordClass) {
        titleText.setText(title);
        bodyText.setText("Practise a random word selection of the type " + wordClass);
        beginButton.setText(getString(R.string.start_practise));

        beginButton.setOnClickListener((View view) -> {
            this.selectionName = title;
            startLesson(false);
        });
    }

    /**
     * Runs three 500 ms exit animations at once. Each one swaps its view's content in onEnd, while
     * the view is off screen, and then plays a 500 ms entry. Afterwards, the begin button browses
     * words and the view button browses phrases.
     */
    public final void swapButtonsOut() {
        YoYo.with(Techniques.SlideOutRight).duration(500).onEnd(animator -> {
            beginButton.setBackground(outlineBackground);
            beginButton.setText("WORDS");
            beginButton.setBackgroundTintList(null);
            beginButton.setTextColor(tintColors);
            // Colours the outline layer inside the new ripple background, so the border matches
            // the day colour now that the fill tint is cleared.
            LayerDrawable outlineDrawable = (LayerDrawable) ((RippleDrawable) beginButton.getBackground()).getDrawable(0);
            outlineDrawable.getDrawable(0).setTintList(tintColors);

            YoYo.with(Techniques.SlideInLeft).duration(500).playOn(beginButton);
            beginButton.setOnClickListener((v) -> openBrowse(false));
        }).playOn(beginButton);

        YoYo.with(Techniques.SlideOutLeft).duration(500).onEnd(animator -> {
            viewButton.setText("PHRASES");
            // The animation can end after the dialog has been detached, when no context is left to
            // resolve the gold colour.
            if (getContext() != null) {
                tintButtons(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), R.color.gold)));
            }

            YoYo.with(Techniques.SlideInRight).duration(500).playOn(viewButton);
            viewButton.setOnClickListener((v) -> {
                openBrowse(true);
            });
        }).playOn(viewButton);

        YoYo.with(Techniques.FadeOut).duration(500).onEnd(animator -> {
            bodyText.setText("Browse words or phrases?");
            YoYo.with(Techniques.FadeIn).duration(500).playOn(bodyText);
        }).playOn(bodyText);
    }

    /**
     * Uses the same three parallel slide and fade steps as swapButtonsOut, but turns the buttons
     * into words and phrases lesson choices. For type 2, a side with fewer than five items becomes
     * an "ADD MORE" button that calls selectFromList instead.
     */
    public final void animateToSelection() {
        YoYo.with(Techniques.SlideOutRight).duration(500).onEnd(animator -> {
            // For example, a list with 3 words gets the "ADD MORE WORDS" action, and the body text
            // below asks for 2 more words.
            if (practiseType == 2 && favGroup.getWords().size() < 5) {
                beginButton.setText("ADD MORE WORDS");
                beginButton.setOnClickListener((view) -> selectFromList(false));
            } else {
                beginButton.setText("WORDS");
                beginButton.setOnClickListener((v) -> startLesson(false));
            }

            YoYo.with(Techniques.SlideInLeft).duration(500).playOn(beginButton);
        }).playOn(beginButton);

        YoYo.with(Techniques.SlideOutLeft).duration(500).onEnd(animator -> {
            if (practiseType == 2 && favGroup.getPhrases().size() < 5) {
                viewButton.setText("ADD MORE PHRASES");
                viewButton.setOnClickListener((View view) -> selectFromList(true));
            } else {
                viewButton.setText("PHRASES");

                viewButton.setOnClickListener((v) -> startLesson(true));
            }

            // The view button may have been hidden or outlined before, so it is restyled as a gold
            // filled button and made visible.
            viewButton.setBackground(rippleBackground);
            viewButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), R.color.gold)));
            viewButton.setTextColor(Color.parseColor("#ffffff"));
            viewButton.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.SlideInRight).duration(500).playOn(viewButton);
        }).playOn(viewButton);

        YoYo.with(Techniques.FadeOut).duration(500).onEnd(animator -> {
            // With 3 words and 1 phrase, this asks for 2 more words or 4 more phrases. The checks
            // run from most to least specific, so a list short on both sides never reaches the
            // single-side messages.
            if (practiseType == 2 && favGroup.getWords().size() < 5 && favGroup.getPhrases().size() < 5) {
                bodyText.setText(String.format("You need to add %d words or add %d phrases to this list so you can practise.",
                        5 - favGroup.getWords().size(), 5 - favGroup.getPhrases().size()));
            } else if (practiseType == 2 && favGroup.getWords().size() < 5) {
                bodyText.setText(String.format("Practise phrases or add %d words to this list to practise words.", 5 - favGroup.getWords().size()));
            } else if (practiseType == 2 && favGroup.getPhrases().size() < 5) {
                bodyText.setText(String.format("Practise words or add %d phrases to this list to practise phrases.", 5 - favGroup.getPhrases().size()));
            } else if (practiseType == 2 || practiseType == 3) {
                bodyText.setText(String.format("Practise words or phrases from this %s?",
                        (practiseType == 3 ? "category" : "list")));
            } else {
                bodyText.setText("Practise words or phrases?");
            }

            YoYo.with(Techniques.FadeIn).duration(500).playOn(bodyText);
        }).playOn(bodyText);
    }
}
