/*
 * Shows one word with its translation in an inflated panel, speaks Swedish words aloud, and offers
 * sound, add-to-list and close buttons. The host activity must implement ViewModelHost, which
 * onAttach checks, because both the list button and the visibility rules read its view model.
 * onCreateView takes the word from the arguments if the field is still null. It then runs
 * bindViews, setupViews and updateViews in that order, since the later two use the views bound
 * first. setWord swaps in another word later and refreshes the same views.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.FavouriteSheet;
import app.data.repository.ViewModelHost;
import app.ui.dialogs.LoginPromptDialog;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

public class WordActionFragment extends Fragment {
    public Word word;
    public ViewModelHost viewModel;
    public TextView wordText;
    public TextView translationText;
    public CloseCallback closeListener;
    public Button soundButton,
            closeButton,
            addListButton,
            conjugateButton;

    public WordActionFragment() {
    }

    public WordActionFragment(Word word) {
        this.word = word;
        // kept in the arguments too: the system recreates the fragment with the empty constructor
        Bundle args = new Bundle();
        args.putSerializable("word", word);
        setArguments(args);
    }

    /**
     * Only this constructor sets closeListener, and without it bindViews hides the close button;
     * the word stays null until setWord, so updateViews returns early until then.
     */
    public WordActionFragment(CloseCallback closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ViewModelHost)) {
            throw new IllegalStateException("context must impleament iViewModel");
        }

        viewModel = (ViewModelHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_word_action, container, false);
        // A word already set on the field wins, so the saved argument only fills in after the
        // system recreates the fragment.
        if (word == null && getArguments() != null) word = (Word) getArguments().getSerializable("word");

        bindViews(view);
        setupViews();
        updateViews();

        return view;


    }

    public final void updateViews() {
        if (word == null) {
            return;
        }


        // Only words whose language is "sv" show the sound button and are spoken automatically;
        // for any other language the button is hidden.
        boolean validLanguage = word.getLanguage().equals("sv");
        soundButton.setVisibility(validLanguage ? View.VISIBLE : View.GONE);
        conjugateButton.setVisibility(View.GONE);

        // Without a view model the add-to-list button is hidden, since the favourites sheet is
        // built from it.
        if (viewModel.getViewModel() == null) {
            addListButton.setVisibility(View.GONE);
        }


        //auto speak the word
        if (validLanguage) {
            SpeechHelper.speakWord(getContext(), word);
        }

        wordText.setText(word.getWord());
        translationText.setText(word.getTranslation(false));

        updateExtras();

        UiUtils.hideKeyboard(getActivity(), getView());
    }

    public final void updateExtras() {
    }

    public final void bindViews(View view) {
        conjugateButton = view.findViewById(R.id.conjugate_btn);
        wordText = view.findViewById(R.id.row_word);
        translationText = view.findViewById(R.id.row_translations);
        closeButton = view.findViewById(R.id.close_btn);
        addListButton = view.findViewById(R.id.add_list_btn);
        soundButton = view.findViewById(R.id.mini_sound_btn);

        soundButton.setOnClickListener(v -> SpeechHelper.speakWord(getContext(), word));

        addListButton.setOnClickListener(event -> {
            DialogFragment fragment;
            FragmentManager fm;
            String tag;

            // Signed-out users get a login prompt on the activity's manager with no tag, while
            // signed-in users get the favourites sheet as a child of this fragment, tagged
            // "bottomsheet".
            if (!AppUtils.isSignedIn()) {
                fragment = new LoginPromptDialog();
                fm = getActivity().getSupportFragmentManager();
                tag = null;
            } else {
                fragment = new FavouriteSheet(viewModel.getViewModel(), word);
                fm = getChildFragmentManager();
                tag = "bottomsheet";
            }

            fragment.show(fm, tag);
        });

        // The close button's visibility is fixed here at bind time, from whichever constructor was
        // used.
        if (closeListener == null) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(v -> closeListener.close());
        }
    }

    public final void setupViews() {

        conjugateButton.setVisibility(View.GONE);
        //make the phrase scrollable
        translationText.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Call only after onCreateView has bound the views, because updateViews writes to them
     * directly whenever the word is non-null.
     */
    public void setWord(Word word) {
        this.word = word;
        updateViews();
    }

    /**
     * Its close() runs when the close button is tapped.
     */
    public interface CloseCallback {
        void close();
    }

}
