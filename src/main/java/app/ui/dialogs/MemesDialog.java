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

import b.m.d.c_2;

import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.SpeedSwedish.R;

import app.util.PreferenceHelper;
import app.util.RemoteDataStore;

import e.c.f.v.j_2;
import e.e.b.u;
import e.e.b.y;

public class MemesDialog extends c_2 {

    public Dialog dialog;
    public Button showMeButton;
    public Button dontLikeButton;
    public TextView descriptionText;
    public ImageView memeDefImage;
    public ImageView memeTargetImage;

    @Override
    public Dialog C2(Bundle savedInstanceState) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(K(), R.style.AppTheme);
        LayoutInflater localInflater = K().getLayoutInflater().cloneInContext(ctw);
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

    public final void loadMemeImages() {
        RemoteDataStore.getLatestMeme().d(task -> {
            if (task.u() && task.q().k().size() > 0) {
                Meme meme = ((j_2) task.q().k().get(0)).u(Meme.class);
                y defBuilder = u.h().k(String.format(Meme.url,
                        "en", meme.getId(), meme.getFormat()));
                defBuilder.k(R.drawable.meme_placeholder);
                defBuilder.l(u.f_2.HIGH);
                defBuilder.i(memeDefImage, null);
                y tarBuilder = u.h().k(String.format(Meme.url,
                        "sv", meme.getId(), meme.getFormat()));
                tarBuilder.k(R.drawable.meme_placeholder);
                tarBuilder.l(u.f_2.NORMAL);
                tarBuilder.i(memeTargetImage, null);
            }
        });
    }

    public final void updateDescription() {
        SharedPreferences sharedPreferences = PreferenceHelper.getPreferences(T());
        if (sharedPreferences.getBoolean("firstMemeRun", true))
            descriptionText.setText("Memes: The latest feature to help you immerse yourself and learn while having fun!");
        else
            descriptionText.setText("Learn some new words with memes!");
    }

    public final void setListeners() {
        showMeButton.setOnClickListener(view -> {
            Intent i = new Intent(T(), MemesActivity.class);
            p2(i);
            w2();
        });
        dontLikeButton.setOnClickListener(view -> {
            PreferenceHelper.putPreference("dontLikeMemes", true, T());
            w2();
        });
    }

    @Override
    public View Y0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.Y0(inflater, container, savedInstanceState);
    }
}
