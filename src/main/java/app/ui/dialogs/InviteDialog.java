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

import b.m.d.c_2;

import co.uk.SpeedSwedish.R;

import e.c.f.s.b_2;
import e.c.f.s.d_2;

public class InviteDialog extends c_2 {

    public Dialog dialog;
    public Button inviteAppButton;
    public Button inviteGameButton;
    public Starter starter;

    public InviteDialog() {
    }

    public InviteDialog(Starter starter) {
        this.starter = starter;
    }

    @Override
    public Dialog C2(Bundle savedInstanceState) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(K(), R.style.AppTheme);
        LayoutInflater localInflater = K().getLayoutInflater().cloneInContext(ctw);
        View view = localInflater.inflate(R.layout.dialog_invite_friends, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setView(view);
        bindButtons(view);
        Dialog dialog = builder.create();
        this.dialog = dialog;
        return dialog;
    }

    public final void shareAppLink() {
        b_2 builder = d_2.c().a();
        builder.d(Uri.parse("https://applinks.example/apps"));
        builder.c("https://applinks.example");
        builder.a(2).d(task -> {
            if (T() == null)
                return;
            if (task.u()) {
                Uri shortLink = task.q().Y1();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                p2(Intent.createChooser(intent, o0(R.string.send_app_inv)));
            } else {
                UiUtils.showErrorAlert(o0(R.string.err_making_inv), task.p().getLocalizedMessage(),
                        5000, K());
            }
        });
    }

    public final void bindButtons(View view) {
        inviteAppButton = view.findViewById(R.id.invite_app_btn);
        inviteGameButton = view.findViewById(R.id.invite_game_btn);
        inviteAppButton.setOnClickListener(view1 -> shareAppLink());
        inviteGameButton.setOnClickListener(view1 -> starter.start());
        e.g.a.b_2.t(inviteAppButton, inviteGameButton);
    }

    @Override
    public View Y0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        return super.Y0(inflater, container, savedInstanceState);
    }

    public interface Starter {
        void start();
    }
}
