/*
 * Promotes the memes feature by loading the en and sv versions of the latest meme into two image
 * views and choosing a description from a preference flag. onCreateDialog binds the views first,
 * because setListeners, loadMemeImages and updateDescription all use the fields that binding
 * fills. One button opens MemesActivity, the other records in preferences that the user doesn't
 * want memes, and both then dismiss. Images arrive asynchronously after the dialog is built.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.SpeedSwedish.R;

import app.util.PreferenceHelper;
import app.util.RemoteDataStore;

import com.google.firebase.firestore.DocumentSnapshot;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class MemesDialog extends DialogFragment {

    public Dialog dialog;
    public Button showMeButton;
    public Button dontLikeButton;
    public TextView descriptionText;
    public ImageView memeDefImage;
    public ImageView memeTargetImage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = getActivity().getLayoutInflater().cloneInContext(ctw);
        View view = localInflater.inflate(R.layout.dialog_latest_memes, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        bindViews(view);
        setListeners();
        loadMemeImages();
        updateDescription();
        builder.setView(view);
        Dialog dialog = builder.create();
        this.dialog = dialog;
        return dialog;
    }

    public final void bindViews(View view) {
        showMeButton = view.findViewById(R.id.show_me_btn);
        dontLikeButton = view.findViewById(R.id.dont_like_btn);
        descriptionText = view.findViewById(R.id.description_txt);
        memeDefImage = view.findViewById(R.id.meme_def_img);
        memeTargetImage = view.findViewById(R.id.meme_tar_img);
    }

    /**
     * Fetches the latest meme asynchronously; on failure or an empty result both images are left
     * unchanged.
     */
    public final void loadMemeImages() {
        RemoteDataStore.getLatestMeme().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().getDocuments().size() > 0) {
                // Only the first returned document is used, converted to Meme.
                Meme meme = ((DocumentSnapshot) task.getResult().getDocuments().get(0)).toObject(Meme.class);
                // Meme.url is formatted with a language code, the meme id and its format; the
                // definition image uses en at high priority and the target image sv at normal
                // priority, each showing the placeholder until it loads.
                RequestCreator defBuilder = Picasso.get().load(String.format(Meme.url,
                        "en", meme.getId(), meme.getFormat()));
                defBuilder.placeholder(R.drawable.meme_placeholder);
                defBuilder.priority(Picasso.Priority.HIGH);
                defBuilder.into(memeDefImage, null);
                RequestCreator tarBuilder = Picasso.get().load(String.format(Meme.url,
                        "sv", meme.getId(), meme.getFormat()));
                tarBuilder.placeholder(R.drawable.meme_placeholder);
                tarBuilder.priority(Picasso.Priority.NORMAL);
                tarBuilder.into(memeTargetImage, null);
            }
        });
    }

    public final void updateDescription() {
        SharedPreferences sharedPreferences = PreferenceHelper.getPreferences(getContext());
        // A missing firstMemeRun key counts as true, so the introductory text shows until the key
        // is stored as false; this method only reads the flag.
        if (sharedPreferences.getBoolean("firstMemeRun", true))
            descriptionText.setText("Memes: The latest feature to help you immerse yourself and learn while having fun!");
        else
            descriptionText.setText("Learn some new words with memes!");
    }

    public final void setListeners() {
        showMeButton.setOnClickListener(view -> {
            // Opens MemesActivity, then dismisses this dialog.
            Intent i = new Intent(getContext(), MemesActivity.class);
            startActivity(i);
            dismiss();
        });
        dontLikeButton.setOnClickListener(view -> {
            // Stores dontLikeMemes as true before dismissing.
            PreferenceHelper.putPreference("dontLikeMemes", true, getContext());
            dismiss();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Needs the dialog field from onCreateDialog; the background is made transparent with no
        // inset, so the window edges get no padding.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
