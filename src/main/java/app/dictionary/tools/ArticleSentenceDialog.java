/*
 * Shows a sentence in a dialog, with its words marked in a text view and listed in a recycler
 * below. The phrase and highlight flag travel through the fragment arguments and are read in
 * onCreateDialog before the views are bound, the list is filled and the listeners are attached.
 * The view model comes from the host activity and is shared by the word lookup and by the sheets
 * opened from the add button and from list items. A callback given to the highlighting code
 * scrolls the list to a chosen word.
 */
package app.dictionary.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.FavouriteSheet;
import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.ui.wordlist.WordListAdapter;
import app.util.AppUtils;
import app.ui.dialogs.LoginPromptDialog;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import java.util.List;

/**
 * Serves as the adapter's listener with selection mode switched off, so item clicks are the only
 * adapter events acted on.
 */
public class ArticleSentenceDialog extends DialogFragment implements WordListAdapter.SelectionListener
{
    private RecyclerView recycler;
    private TextView phraseText;
    private Button closeButton, addPhraseButton;

    private WordViewModel model;
    private WordListAdapter phraseAdapter;
    private LinearLayoutManager layoutManager;
    private Dialog dialog;

    /**
     * Set by the constructor and restored from the arguments, since an instance rebuilt by the
     * system starts with null and false here.
     */
    private String phrase;
    private boolean highlight;

    public ArticleSentenceDialog() { }

    public ArticleSentenceDialog(String phrase, boolean highlight)
    {
        this.phrase = phrase;
        this.highlight = highlight;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putString("phrase", phrase);
        args.putBoolean("highlight", highlight);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        // Argument values replace the fields, so a recreated dialog shows the same phrase as the
        // one it replaces.
        if (getArguments() != null) {
            phrase = getArguments().getString("phrase");
            highlight = getArguments().getBoolean("highlight");
        }
        // a dialog the system recreates is attached before its activity has made the view model
        if (model == null) model = ((ViewModelHost) getActivity()).getViewModel();
        // Wrapping the activity in AppTheme makes the inflated layout and the builder both use
        // that theme, whatever the activity's own theme is.
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = (getActivity()).getLayoutInflater().cloneInContext(contextThemeWrapper);
        @SuppressLint("InflateParams") View dialogLayout = localInflater.inflate(R.layout.dialog_article_sentence, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        // The order matters: setupRecycler and setListeners use the views bound here, and
        // setupRecycler also needs the model obtained above.
        bindViews(dialogLayout);
        setupRecycler();
        setListeners();

        builder.setView(dialogLayout);
        dialog = builder.create();

        return dialog;
    }

    @Override
    public void onSelectionCountChanged(int count)
    {

    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    private void bindViews(View dialogLayout)
    {
        recycler = dialogLayout.findViewById(R.id.recycler);
        phraseText = dialogLayout.findViewById(R.id.phrase_txt);
        addPhraseButton = dialogLayout.findViewById(R.id.add_phrase_btn);
        closeButton = dialogLayout.findViewById(R.id.dialog_close_btn);
    }

    private void setListeners()
    {
        closeButton.setOnClickListener(v -> {
            dismiss();
        });

        addPhraseButton.setOnClickListener(v -> {
            // Adding a phrase needs a user who is both signed in and subscribed; anyone else is
            // sent to the premium offer instead.
            if (AppUtils.isSignedIn() && User.getCurrentUser().isSubscribed())
                new FavouriteSheet(model, new Phrase(), true).show(getParentFragmentManager(), "favSheet");
            else
                AppUtils.openPremiumAd(getActivity(), 3);
        });
    }

    private void setupRecycler()
    {
        // The scroll callback reads layoutManager and phraseAdapter, which are assigned only
        // below, so it must not run before this method returns; the adapter's selectWord supplies
        // the position scrolled to.
        List<Word> words = Phrase.highlightWords(model, phrase, highlight, phraseText, null, null, word -> layoutManager.scrollToPositionWithOffset(phraseAdapter.selectWord(word), 0));

        phraseAdapter = new WordListAdapter(getContext(), model, this, null, true, true);
        phraseAdapter.submitList(words);

        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(phraseAdapter);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Ensure context implements ViewModelHost
        if (!(context instanceof ViewModelHost)) {
            throw new RuntimeException(context.toString()
                    + " must implement IViewModel");
        }
        // Takes the model as early as possible so it is ready before onCreateDialog runs.
        model = ((ViewModelHost) context).getViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The dialog already exists here, because DialogFragment builds it before creating the
        // view; the transparent background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClicked(int position)
    {
        // A word sheet opens only for a signed-in user whose user object exists; otherwise a login
        // prompt is shown over the activity.
        if (AppUtils.isSignedIn() && User.getCurrentUser() != null)
            new FavouriteSheet(model, phraseAdapter.getWordAt(position)).show(getParentFragmentManager(), "favSheet");
        else
            new LoginPromptDialog().show(getActivity().getSupportFragmentManager(), null);
    }

}
