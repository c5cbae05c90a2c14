/*
 * A dialog that sets how memes with one tag should be weighted, calling user.addTag with 1 for
 * more, 0 for neutral and -1 for less. The more and less choices require a subscribed user;
 * otherwise the premium offer opens and the dialog stays up. Neutral needs only a signed-in user.
 * The tag survives recreation through the instance state, and every dismissal notifies the
 * listener.
 */
package app.meme.comments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import app.util.AppUtils;

public class TagMemeDialog extends DialogFragment {
    public String tag;
    public Button moreBtn, neutralBtn, lessBtn;
    public TagDialogListener listener;
    public TextView tagTitleTxt;
    public Dialog dialog;
    public User user;

    /**
     * Called from onDismiss whichever way the dialog closes.
     */
    public interface TagDialogListener {

        void onDismissed();
    }

    public TagMemeDialog() {

    }

    public TagMemeDialog(String tag, TagDialogListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated through the no-arg constructor has a null tag, so the saved value is
        // restored here.
        if (tag == null && savedInstanceState != null) {
            tag = savedInstanceState.getString("tag");
        }
        ContextThemeWrapper themeContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater().cloneInContext(themeContext);

        View dialog = inflater.inflate(R.layout.dialog_meme_tag, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(themeContext);

        bindViews(dialog);
        setupButtons();
        // For the tag "cats" the title reads 'cats' memes.
        tagTitleTxt.setText(String.format("'%s' memes", tag));

        // The click lambdas read this field when tapped, so it is set in time even though
        // setupButtons runs first.
        user = User.getCurrentUser();

        builder.setView(dialog);

        this.dialog = builder.create();
        return this.dialog;
    }

    public final void bindViews(View view) {
        tagTitleTxt = view.findViewById(R.id.tag_title_txt);
        moreBtn = view.findViewById(R.id.meme_more_btn);
        neutralBtn = view.findViewById(R.id.meme_neutral_btn);
        lessBtn = view.findViewById(R.id.meme_less_btn);
    }

    /**
     * Returns true only for a signed-in, subscribed user; otherwise it opens the premium offer and
     * returns false, so the caller neither stores a value nor dismisses.
     */
    public final boolean checkSubscribed() {
        if (user != null && user.isSubscribed()) {
            return true;
        } else {
            AppUtils.openPremiumAd(getActivity(), 7);
        }

        return false;
    }

    public final void setupButtons() {

        // Stores 1 for the tag, which the settings sheet shows as green.
        moreBtn.setOnClickListener(v -> {
            if (checkSubscribed()) {
                user.addTag(tag, 1);
                dismiss();
            }
        });

        // Any signed-in user may reset a tag to 0; a signed-out user gets the premium offer
        // instead.
        neutralBtn.setOnClickListener(v -> {
            if (user != null) {
                user.addTag(tag, 0);
                dismiss();
            } else {
                AppUtils.openPremiumAd(getActivity(), 7);
            }
        });

        lessBtn.setOnClickListener(v -> {
            Log.d("AppDebug", "setupBtns: click");
            if (checkSubscribed()) {
                Log.d("AppDebug", "setupBtns: click & is prem");
                user.addTag(tag, -1);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same transparent inset background as in ReportMemeDialog, applied after
        // onCreateDialog has set dialog.
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saved tag is what onCreateDialog reads back after recreation.
        outState.putString("tag", tag);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // After recreation the listener is null, so dismissal notifies no one.
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
