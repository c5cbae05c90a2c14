/*
 * Shows a prompt asking the user to log in, with a button that opens StartActivity. onCreateDialog
 * inflates the themed layout, recolours the button, wires its click and builds the dialog.
 * onCreateView then makes the dialog's window background transparent.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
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

import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.SpeedSwedish.R;

public class LoginPromptDialog extends DialogFragment {

    public Dialog dialog;

    public TextView descriptionText;
    public Button loginButton;

    public LoginPromptDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /*
        * Inflate the view for the dialog
        * */

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        inflater = inflater.cloneInContext(contextThemeWrapper);
        View view = inflater.inflate(R.layout.dialog_please_login, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        descriptionText = view.findViewById(R.id.dialog_login_description);
        loginButton = view.findViewById(R.id.login_btn);

        // Assumes the button background is a RippleDrawable whose first layer is a LayerDrawable;
        // any other background would make these casts throw ClassCastException.
        RippleDrawable rippleDrawable = (RippleDrawable) loginButton.getBackground();
        LayerDrawable backgroundLayer = (LayerDrawable) rippleDrawable.getDrawable(0);
        Drawable rectangleDrawable = backgroundLayer.getDrawable(0);

        // Tinting only the inner rectangle recolours the button fill and leaves the ripple layer
        // as it is.
        rectangleDrawable.setTintList(ColorStateList.valueOf(Color.parseColor("#004B87")));

        loginButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), StartActivity.class);
            // Sets the "straightToLogin" extra for StartActivity; the dialog is not dismissed
            // here, so it stays open behind the new activity.
            intent.putExtra("straightToLogin", true);
            startActivity(intent);
        });

        builder.setView(view);


        dialog = builder.create();


        return dialog;
    }


    /**
     * Uses dialog created in onCreateDialog, which DialogFragment calls before this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // make the dialog window background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
