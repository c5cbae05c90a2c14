/*
 * Asks whether to browse words or phrases for the group named in an Intent, then returns that
 * Intent with a PHRASE_BROWSE flag added. The constructor stores the Intent and icon id in fields
 * and in the fragment arguments. onCreateDialog reloads them, inflates the themed layout, binds
 * the views, sets the title and an optional tinted icon, and wires both buttons to openBrowse.
 * openBrowse either shows the premium ad or hands the Intent to the listener and dismisses.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import app.util.AppUtils;

public class WordOrPhraseDialog extends DialogFragment {

    public Intent intent;
    public int iconResId;
    public Dialog dialog;
    public Drawable icon;
    public ImageView image;
    public Button wordsButton;
    public Button phrasesButton;
    public TextView titleText;
    public TextView bodyText;
    public ResultListener listener;

    public WordOrPhraseDialog() {
    }

    /**
     * imageResId of -1 means no icon; the listener lives only in the field, so it does not survive
     * recreation.
     */
    public WordOrPhraseDialog(Intent data, int imageResId, ResultListener listener) {
        this.intent = data;
        this.iconResId = imageResId;
        this.listener = listener;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putParcelable("intent", data);
        args.putInt("iconResId", imageResId);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments override the fields, so both the three-argument path and the empty-constructor
        // path end with the same Intent and icon id.
        if (getArguments() != null) {
            intent = getArguments().getParcelable("intent");
            iconResId = getArguments().getInt("iconResId");
        }
        // recreated by the system: the activity opens the browse for its result, as BrowseFragment has it do
        if (listener == null) listener = i -> getActivity().startActivityForResult(i, 8);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        View v = getActivity()
                .getLayoutInflater()
                .cloneInContext(contextThemeWrapper)
                .inflate(R.layout.dialog_word_or_phrase, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        bindViews(v);

        // With -1 the icon stays null and the image view is hidden further down.
        if (iconResId != -1) {
            icon = ContextCompat.getDrawable(getContext(), iconResId);
        }

        // Special group keys get a readable title
        String rawTitle = intent.getStringExtra("FAV_GROUP");
        // For example, a FAV_GROUP of "$$$any$$$" gives the title "Browse All", while "Verbs"
        // passes through unchanged and gives "Browse Verbs".
        rawTitle = rawTitle.equals("$$$any$$$") ? "All" :
                rawTitle.equals("$$$practisedBefore$$$") ? "Practised" : rawTitle;

        titleText.setText(String.format("Browse %s", rawTitle));

        if (icon == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(icon);
            image.setImageTintList(ColorStateList.valueOf(Color.parseColor("#004B87")));
        }

        wordsButton.setOnClickListener(view -> openBrowse(false));
        phrasesButton.setOnClickListener(view -> openBrowse(true));

        builder.setView(v);

        dialog = builder.create();
        return dialog;
    }

    /**
     * Must run before the title, image and button fields are used, since onCreateDialog reads them
     * right after this call.
     */
    public final void bindViews(View v) {
        wordsButton = v.findViewById(R.id.words_btn);
        phrasesButton = v.findViewById(R.id.phrases_btn);
        bodyText = v.findViewById(R.id.dialog_body_txt);
        image = v.findViewById(R.id.dialog_img);
        titleText = v.findViewById(R.id.dialog_title_txt);
    }

    /**
     * Words always pass. Phrases pass only when the user is signed in, a current user exists and
     * that user is subscribed. Otherwise the premium ad opens and the dialog stays showing.
     */
    public final void openBrowse(boolean isPhrases) {

        // Phrase browsing needs a signed-in, subscribed user
        if (isPhrases && (!AppUtils.isSignedIn() || User.getCurrentUser() == null || !User.getCurrentUser().isSubscribed())) {
            AppUtils.openPremiumAd(getActivity(), 2);
        } else {
            // The flag is written into the same Intent that goes to the listener, so the receiver
            // reads PHRASE_BROWSE from it.
            intent.putExtra("PHRASE_BROWSE", isPhrases);
            listener.onResult(intent);
            this.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the dialog built in onCreateDialog, which the fragment calls before this method.
        // The transparent background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Receives the group Intent once a browse choice has passed the checks in openBrowse.
     */
    public interface ResultListener {
        void onResult(Intent i);
    }
}
