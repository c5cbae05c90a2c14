/*
 * Shows a crash notice as a dialog, placing the crash layout inside the scroll view of a shared
 * close-button shell and wiring two buttons: one dismisses, the other swaps this dialog for a
 * feedback dialog in crash mode. onCreateDialog builds the dialog and stores it in the dialog
 * field, which onCreateView later reads to restyle the window.
 */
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

import androidx.fragment.app.DialogFragment;

import co.uk.SpeedSwedish.R;

public class CrashDialog extends DialogFragment {

    public Dialog dialog;
    public Button closeButton;
    public Button sendInfoButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating through a clone of the activity's inflater wrapped in AppTheme gives the views
        // that theme whatever the activity's own theme is.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = getActivity().getLayoutInflater().cloneInContext(ctw);
        View view = localInflater.inflate(R.layout.dialog_crash, null);
        View viewShell = localInflater.inflate(R.layout.dialog_close_btn_shell_wrap_frag, null);
        ScrollView scrollView = viewShell.findViewById(R.id.scroll_view);
        scrollView.addView(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        closeButton = view.findViewById(R.id.dialog_close_btn);
        sendInfoButton = view.findViewById(R.id.send_info_btn);
        closeButton.setOnClickListener(v -> dismiss());
        sendInfoButton.setOnClickListener(v -> sendInfo());
        builder.setView(viewShell);
        Dialog dialog = builder.create();
        this.dialog = dialog;
        return dialog;
    }

    /**
     * Dismisses this dialog and opens HelpFeedbackDialog in MODE_CRASH through the parent fragment
     * manager, with no tag.
     */
    public final void sendInfo() {
        dismiss();
        new HelpFeedbackDialog(HelpFeedbackDialog.MODE_CRASH).show(getParentFragmentManager(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Needs the dialog field from onCreateDialog; the window background becomes transparent
        // with a 20-pixel inset on every side.
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
