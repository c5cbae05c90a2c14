/*
 * Collects a name for a new list, then lets the user pick whether it holds words or phrases and
 * hands off to BrowseActivity to fill it. onCreateDialog inflates the themed layout, binds the
 * views and wires the listeners. The two type buttons start hidden and appear only once
 * validateAndConfirm accepts the name. openBrowse then reads the stored listName, so the name step
 * always comes before the type step. The dialog closes itself after launching the browse screen.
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
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddListDialog extends DialogFragment {


    public Dialog dialog;
    public EditText listNameInput;
    public Button wordListButton;
    public Button phraseListButton;

    public Button confirmButton;

    /**
     * Set by validateAndConfirm to the trimmed input, and later passed by openBrowse as the list
     * title.
     */
    public String listName;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both the inflater and the builder use the AppTheme wrapper, so the layout resolves its
        // style attributes against AppTheme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        inflater = inflater.cloneInContext(contextThemeWrapper);
        View view = inflater.inflate(R.layout.dialog_add_list, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        bindViews(view);

        setupListeners();

        builder.setView(view);


        dialog = builder.create();


        return dialog;
    }

    public final void bindViews(View view) {
        wordListButton = view.findViewById(R.id.word_list_btn);
        phraseListButton = view.findViewById(R.id.phrase_list_btn);
        listNameInput = view.findViewById(R.id.list_name_inp);
        confirmButton = view.findViewById(R.id.confirm_btn);
    }

    public final void openBrowse(boolean word) {

        // Phrase lists require AppUtils.isSubscribed2(); otherwise openPremiumAd is shown and the
        // dialog stays open with nothing launched.
        if(!word){
            if(!AppUtils.isSubscribed2()){
                AppUtils.openPremiumAd(getActivity(), 2);
                return;
            }
        }

        Intent intent = new Intent(getContext(), BrowseActivity.class);
        // These extras tell BrowseActivity to browse in add-to-list mode, to choose phrases when
        // word is false, and to use listName as the list's title.
        intent.putExtra("FAV_GROUP", "$$$any$$$");
        intent.putExtra("ADD_TO_THIS_LIST", true);
        intent.putExtra("PHRASE_BROWSE", !word);
        intent.putExtra("ADD_TO_LIST_TITLE", listName);
        startActivity(intent);

        dismiss();
    }

    public final void setupListeners() {
        // Both type buttons stay hidden until a valid name is confirmed, which keeps openBrowse
        // from running with a null listName.
        phraseListButton.setVisibility(View.GONE);
        wordListButton.setVisibility(View.GONE);

        wordListButton.setOnClickListener(v -> {

            openBrowse(true);

        });

        phraseListButton.setOnClickListener(v -> {

            openBrowse(false);
        });


        confirmButton.setOnClickListener(v -> validateAndConfirm());
    }

    public final void validateAndConfirm() {

        // get input
        listName = listNameInput.getText().toString().trim();

        // Empty or whitespace-only input only pulses the field; nothing else changes.
        if(listName.trim().length() < 1) {
            YoYo.with(Techniques.Pulse)
                    .duration(250)
                    .playOn(listNameInput);
        }else{
            // reject names containing special characters
            Pattern pattern = Pattern.compile("[!@#$%^&*(),.?\":{}|<>\u00a3_\\-+=~';/\\\\`\u00ac]");
            // Any single character from the class rejects the name; for example "Food & drink"
            // fails on '&', while "Animals" passes.
            Matcher matcher = pattern.matcher(listName);
            if(matcher.find()){

                Toast.makeText(getContext(), getString(R.string.invalid_characters), Toast.LENGTH_LONG).show();
                YoYo.with(Techniques.Shake)
                        .duration(250)
                        .playOn(listNameInput);
            }else{
                // Swaps the name step for the type step; the stored listName is what openBrowse
                // will use.
                listNameInput.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                wordListButton.setVisibility(View.VISIBLE);
                phraseListButton.setVisibility(View.VISIBLE);
            }
        }



    }

    /**
     * Depends on dialog already being set by onCreateDialog, which DialogFragment runs before
     * creating its view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // make the dialog window background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
