/*
 * Offers two invite actions in a dialog: sharing a short app link, and starting a game invite
 * through a Starter callback given by the caller. onCreateDialog inflates the invite layout and
 * wires both buttons. It keeps the built dialog in a field so that onCreateView can give it a
 * transparent inset background.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.util.UiUtils;

import androidx.fragment.app.DialogFragment;

import co.uk.SpeedSwedish.R;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

public class InviteDialog extends DialogFragment {

    public Dialog dialog;
    public Button inviteAppButton;
    public Button inviteGameButton;
    public Starter starter;

    public InviteDialog() {
    }

    /**
     * The starter is kept only in this field, not in the arguments, so it does not survive a
     * recreation by the system.
     */
    public InviteDialog(Starter starter) {
        this.starter = starter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recreated by the system without the starter that ClubFragment gave it: close, to be opened again there
        if (starter == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = getActivity().getLayoutInflater().cloneInContext(ctw);
        View view = localInflater.inflate(R.layout.dialog_invite_friends, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setView(view);
        bindButtons(view);
        Dialog dialog = builder.create();
        this.dialog = dialog;
        return dialog;
    }

    /**
     * Requests a short Dynamic Link asynchronously. On success the link text goes to the system
     * share chooser; on failure the exception's message goes to an error alert.
     */
    public final void shareAppLink() {
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse("https://applinks.example/apps"));
        builder.setDomainUriPrefix("https://applinks.example");
        builder.buildShortDynamicLink(2).addOnCompleteListener(task -> {
            // The callback can arrive after the fragment is detached, when getString and
            // startActivity would throw, so the result is dropped.
            if (getContext() == null)
                return;
            if (task.isSuccessful()) {
                Uri shortLink = task.getResult().getShortLink();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                startActivity(Intent.createChooser(intent, getString(R.string.send_app_inv)));
            } else {
                UiUtils.showErrorAlert(getString(R.string.err_making_inv), task.getException().getLocalizedMessage(),
                        5000, getActivity());
            }
        });
    }

    public final void bindButtons(View view) {
        inviteAppButton = view.findViewById(R.id.invite_app_btn);
        inviteGameButton = view.findViewById(R.id.invite_game_btn);
        // The app button shares a link, while the game button hands control to the caller's
        // Starter without closing this dialog.
        inviteAppButton.setOnClickListener(view1 -> shareAppLink());
        inviteGameButton.setOnClickListener(view1 -> starter.start());
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(inviteAppButton, inviteGameButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Uses the same transparent background inset by 20 px as the other dialogs, applied to the
        // dialog stored in onCreateDialog.
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Supplied by the caller and run when the game invite button is tapped.
     */
    public interface Starter {
        void start();
    }
}
