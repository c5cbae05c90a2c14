/*
 * Offers a two-step multiplayer menu: first play against anyone or with a friend, then, for a
 * friend, host or join. Choosing friend runs animateChoicesOut, whose animation-end callbacks swap
 * the buttons to host and join and the body to a description, each sliding or fading back in.
 * Every final choice goes through launchMultiplayer, which builds an Intent for
 * MultiplayerActivity and hands it to the IntentListener navigator before dismissing.
 * animateOnStart skips the first step, and it is saved in the instance state so that a recreated
 * dialog opens at the same step.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Club.Multiplayer.MultiplayerActivity;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.multiplayer.IntentListener;

import com.thekhaeng.pushdownanim.PushDownAnim;

public class MultiplayerDialog extends DialogFragment {

    public Button anyoneButton;
    public Button friendButton;
    public TextView bodyText;

    public Dialog dialog;

    /**
     * Receives the built Intent; it is null after framework recreation, which launchMultiplayer
     * handles by falling back to the activity.
     */
    public IntentListener navigator;

    /**
     * When true, the dialog opens directly on host/join, with no animation.
     */
    public boolean animateOnStart;

    public MultiplayerDialog() {

    }

    public MultiplayerDialog(IntentListener navigator, boolean animate) {
        this.navigator = navigator;
        this.animateOnStart = animate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the flag saved in onSaveInstanceState, keeping the constructor value when the
        // key is absent.
        if (savedInstanceState != null) {
            animateOnStart = savedInstanceState.getBoolean("animateOnStart", animateOnStart);
        }
        /*
        * Inflate the view for the dialog
        * */

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        inflater = inflater.cloneInContext(contextThemeWrapper);
        View view = inflater.inflate(R.layout.dialog_multiplayer_play, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        bodyText = view.findViewById(R.id.dialog_multiplayer_body);
        anyoneButton = view.findViewById(R.id.play_anyone_btn);
        friendButton = view.findViewById(R.id.play_friend_btn);

        // Initial wiring: anyone launches with anyone=true and host=false, and friend moves to the
        // second step; showHostOption and showJoinOption later replace these listeners.
        anyoneButton.setOnClickListener(v -> launchMultiplayer(true, false));
        friendButton.setOnClickListener(v -> animateChoicesOut());

        PushDownAnim.setPushDownAnimTo(anyoneButton, friendButton);

        // Jumping straight to the second step replaces the texts and listeners without animating
        // them.
        if(animateOnStart){
            if(getContext() != null){
                showChoices(false);
            }
        }

        builder.setView(view);


        dialog = builder.create();


        return dialog;
    }

    public final void showJoinOption(boolean animate) {
        if(animate) {
            YoYo.with(Techniques.SlideInRight)
                    .duration(500)
                    .playOn(friendButton);
        }

        friendButton.setText(getString(R.string.join_game_caps));
        friendButton.setOnClickListener(v -> launchMultiplayer(false, false));
    }

    public final void showDescription(boolean animate) {

        if(animate) {
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(bodyText);
        }

        bodyText.setText(getString(R.string.host_or_join_descrip));
    }

    /**
     * All three animations last 500 ms; each view is updated in its own onEnd callback, so its new
     * text and listener appear only after the view has left the screen.
     */
    public final void animateChoicesOut() {
        YoYo.with(Techniques.SlideOutRight)
                .duration(500)
                .onEnd(animator -> showHostOption(true))
                .playOn(anyoneButton);

        YoYo.with(Techniques.SlideOutLeft)
                .duration(500)
                .onEnd(animator -> showJoinOption(true))
                .playOn(friendButton);


        YoYo.with(Techniques.FadeOut)
                .duration(500)
                .onEnd(animator -> showDescription(true))
                .playOn(bodyText);

    }

    /**
     * anyone and host map to extras: (true, false) for anyone, (false, true) to host, and (false,
     * false) to join.
     */
    public final void launchMultiplayer(boolean anyone, boolean host) {
        Intent intent = new Intent(getContext(), MultiplayerActivity.class);
        intent.putExtra("anyone", anyone);
        intent.putExtra("hostGame", host);
        // a dialog the system recreated has lost its navigator: the activity that shows it is one
        if (navigator == null) navigator = (IntentListener) getActivity();
        navigator.handleIntent(intent);

        dismiss();
    }

    public final void showChoices(boolean animate) {
        showHostOption(animate);

        showJoinOption(animate);

        showDescription(animate);
    }

    public final void showHostOption(boolean animate) {
        if(animate) {
            YoYo.with(Techniques.SlideInLeft)
                    .duration(500)
                    .playOn(anyoneButton);
        }

        anyoneButton.setText(getString(R.string.host_game_caps));
        anyoneButton.setOnClickListener(v -> launchMultiplayer(false, true));
    }


    /**
     * Saves animateOnStart so that onCreateDialog can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("animateOnStart", animateOnStart);
    }

    /**
     * Relies on dialog having been built by onCreateDialog beforehand.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // make the dialog window background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
