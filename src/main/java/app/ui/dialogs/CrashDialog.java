package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import b.m.d.c_2;

import co.uk.SpeedSwedish.R;

public class CrashDialog extends c_2 {

    public Dialog dialog;
    public Button closeButton;
    public Button sendInfoButton;

    @Override
    public Dialog C2(Bundle savedInstanceState) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(K(), R.style.AppTheme);
        LayoutInflater localInflater = K().getLayoutInflater().cloneInContext(ctw);
        View view = localInflater.inflate(R.layout.dialog_crash, null);
        View viewShell = localInflater.inflate(R.layout.dialog_close_btn_shell_wrap_frag, null);
        ScrollView scrollView = viewShell.findViewById(R.id.scroll_view);
        scrollView.addView(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        closeButton = view.findViewById(R.id.dialog_close_btn);
        sendInfoButton = view.findViewById(R.id.send_info_btn);
        closeButton.setOnClickListener(v -> w2());
        sendInfoButton.setOnClickListener(v -> sendInfo());
        builder.setView(viewShell);
        Dialog dialog = builder.create();
        this.dialog = dialog;
        return dialog;
    }

    public final void sendInfo() {
        w2();
        new HelpFeedbackDialog(HelpFeedbackDialog.MODE_CRASH).G2(f0(), null);
    }

    @Override
    public View Y0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        return super.Y0(inflater, container, savedInstanceState);
    }
}
