/*
 * Shows a dialog with a hint for a word the user may struggle with: the translation's first letter
 * in capitals, followed by one underscore for each further letter. The word and an intro flag come
 * through the constructor and are restored from the arguments in onCreateDialog. That method then
 * binds the views, fills in the hint text and wires the close button.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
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

import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

public class PractiseHintDialog extends DialogFragment {

    public Dialog dialog;
    public Button closeButton;

    public TextView hintBodyText;
    public TextView hintText;
    public Word word;

    /**
     * Only controls whether the intro text is visible; the intro text is filled in either way.
     */
    public boolean showIntro;

    public PractiseHintDialog() {

    }

    public PractiseHintDialog(Word word, boolean showIntro) {
        this.word = word;
        this.showIntro = showIntro;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putSerializable("word", word);
        args.putBoolean("showIntro", showIntro);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading the arguments back lets a recreated dialog rebuild the same hint;
        // putSerializable compiles only because Word is Serializable.
        if (getArguments() != null) {
            word = (Word) getArguments().getSerializable("word");
            showIntro = getArguments().getBoolean("showIntro");
        }
        /*
        * Inflate the view for the dialog
        * */

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        inflater = inflater.cloneInContext(contextThemeWrapper);
        View view = inflater.inflate(R.layout.dialog_practise_hint, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);


        // bindViews must run before showHint and the click listener, since both use the bound
        // fields.
        bindViews(view);

        showHint();

        closeButton.setOnClickListener(v -> dismiss());

        builder.setView(view);


        dialog = builder.create();


        return dialog;
    }

    public final void bindViews(View view) {
        closeButton = view.findViewById(R.id.dialog_close_btn);
        hintBodyText = view.findViewById(R.id.dialog_practise_hint_body_txt);
        hintText = view.findViewById(R.id.the_hint_txt);
    }

    public final void showHint() {
        // hint shows the first letter of the translation followed by an underscore per remaining letter

        if(showIntro) {
            hintBodyText.setVisibility(View.VISIBLE);
        }else{
            hintBodyText.setVisibility(View.GONE);
        }

        hintBodyText.setText(String.format("The word '%s' has been identified as a word you might struggle with, so here's a hint:", word.getWord()));


        // Only the first translation is used, so the list must be non-empty and the answer at
        // least one character long for the charAt(0) calls below.
        String answerWord = ((Translation) word.getTranslations().get(0)).getWord();

        // then show one less than that amount of underscores

        StringBuilder underscores = new StringBuilder();

        underscores.append(answerWord.toUpperCase().charAt(0));

        // Example: the answer 'house' gives 'H' followed by four ' _' pairs, producing 'H _ _ _
        // _'.
        for (int i = 1; i < (int) answerWord.length(); i++) {
            underscores.append(" _");
        }

        // Words whose language code is "sv" are hinted in English; any other code uses the
        // target_language string.
        String s = String.format("'%s' in %s starts with the letter '%s' :\n", word.getWord(), word.getLanguage().equals("sv") ? "English" : getString(R.string.target_language), answerWord.toUpperCase().charAt(0));

        s += underscores.toString();

        hintText.setText(s);
    }


    /**
     * The transparent window background leaves only the layout's own background visible; dialog
     * was already set by onCreateDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // make the dialog window background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
