/*
 * Shows a caller-chosen content layout as a dialog, inside a scrolling shell with a close button.
 * The layout id and wrap flag travel in the fragment arguments, and onCreateDialog reads them
 * back. onCreateDialog also stores the built dialog so that onCreateView and onResume can adjust
 * its window. bindPressToggles makes up to four text views show and hide their matching holder
 * views.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import androidx.fragment.app.DialogFragment;

import co.uk.SpeedSwedish.R;

public class FirstRunDialog extends DialogFragment {

    public Dialog dialog;
    public int layoutRes;
    public boolean wrapLayout;
    public Button closeButton;

    public FirstRunDialog() {
    }

    public FirstRunDialog(int layoutRes, boolean wrapLayout) {
        this.layoutRes = layoutRes;
        this.wrapLayout = wrapLayout;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putInt("layoutRes", layoutRes);
        args.putBoolean("wrapLayout", wrapLayout);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores both values after a system recreation, when the empty constructor has left them
        // at 0 and false.
        if (getArguments() != null) {
            layoutRes = getArguments().getInt("layoutRes");
            wrapLayout = getArguments().getBoolean("wrapLayout");
        }
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = getActivity().getLayoutInflater().cloneInContext(ctw);
        View view;
        // An id with no layout behind it throws Resources.NotFoundException, and the profile
        // layout is shown instead.
        try {
            view = localInflater.inflate(layoutRes, null);
        } catch (Resources.NotFoundException e) {
            view = localInflater.inflate(R.layout.dialog_first_run_profile, null);
        }
        int shellLayout = wrapLayout ? R.layout.dialog_close_btn_shell_wrap_frag : R.layout.dialog_close_btn_shell_frag;
        View viewShell = localInflater.inflate(shellLayout, null);
        ScrollView scrollView = viewShell.findViewById(R.id.scroll_view);
        scrollView.addView(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        bindPressToggles(view);
        // The close button is looked up in the content view, not the shell, so each content layout
        // needs a dialog_close_btn.
        closeButton = view.findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(v -> dismiss());
        builder.setView(viewShell);
        Dialog dialog = builder.create();
        this.dialog = dialog;
        return dialog;
    }

    /**
     * Each holder starts hidden, and every tap on its text flips it between GONE and VISIBLE. A
     * text id that is absent from the layout skips that pair, so a layout may use fewer than four.
     */
    public final void bindPressToggles(View view) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>() {{
            put(R.id.press_txt_1, R.id.press_holder_1);
            put(R.id.press_txt_2, R.id.press_holder_2);
            put(R.id.press_txt_3, R.id.press_holder_3);
            put(R.id.press_txt_4, R.id.press_holder_4);
        }};

        Set<Entry<Integer, Integer>> set = map.entrySet();
        for (Entry<Integer, Integer> entry : set) {
            TextView pressTxt1 = view.findViewById(entry.getKey());
            if (pressTxt1 == null)
                continue;
            LinearLayout pressHolder1 = view.findViewById(entry.getValue());
            pressHolder1.setVisibility(View.GONE);
            pressTxt1.setOnClickListener(v -> pressHolder1.setVisibility(pressHolder1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // A transparent background inset by 20 px on every side lets only the layout's own shape
        // show.
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the non-wrap shell gets a fixed window size: full width and three quarters of the
        // display height, so a display 2000 px high gives 1500 px.
        if (!wrapLayout) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.75 * Resources.getSystem().getDisplayMetrics().heightPixels));
        }
    }
}
