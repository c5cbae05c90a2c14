/*
 * Runs the join screen in one of two modes, chosen by the "anyone" argument. In anyone mode the id
 * entry is hidden and a search starts straight away. Otherwise the player types a numeric game id,
 * or one arrives in the "gameId" argument, and that id is looked up. Every lookup goes through
 * listener.lookupOpponent on the attached MultiplayerResultView, with a null id when searching,
 * and each id that is looked up is saved as the "lastGameId" preference.
 */
package app.multiplayer.game;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import co.uk.SpeedSwedish.R;

import app.ui.dialogs.FirstRunDialog;
import app.util.PreferenceHelper;

public class JoinGameFragment extends Fragment{
    public MultiplayerResultView listener;
    public EditText gameIdInput;
    public Button joinButton;
    public TextView enterIdText;
    public ProgressBar joiningProgress;
    public TextView joiningProgressText;
    public ProgressBar joiningProgressTop;
    public boolean anyoneMode;


    public JoinGameFragment() {
        // Required empty public constructor
    }

    /**
     * Throws a RuntimeException unless the host activity is a MultiplayerResultView, since every
     * lookup calls listener unchecked.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MultiplayerResultView){
            listener = (MultiplayerResultView)context;
        }else{
            throw new RuntimeException("context must implement iMultiplayer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_game, container, false);

        listener.setTitle(getString(R.string.join_game));

        // Order matters: bindViews fills the fields, applyAnyoneMode reads the argument into
        // anyoneMode, and only then can the menu flag and the branch below use it.
        bindViews(view);
        applyAnyoneMode();
        // The help menu is offered only when an id is typed, not while searching.
        setHasOptionsMenu(!anyoneMode);
        if (anyoneMode){
            // start searching
            showSearching();

        }else{
            setupListeners();
        }
        return view;
    }

    /**
     * setOptionalIconsVisible exists only on the appcompat MenuBuilder, so icons are turned on
     * only when the menu is of that type.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.infomation_menu, menu);
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The help icon opens the join-help dialog; every other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.more_info_icon){
            new FirstRunDialog(R.layout.dialog_join_game_help_frag, true).show(
                    getActivity().getSupportFragmentManager(), "dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes a null id, unlike joinGame, together with the progress text view; the returned task
     * is not observed here.
     */
    public final void showSearching(){
        joiningProgressText.setText("Searching for opponent...");
        listener.lookupOpponent(null, joiningProgressText);
    }

    public final void bindViews(View view){
        gameIdInput = view.findViewById(R.id.game_id_inp);
        joinButton = view.findViewById(R.id.join_btn);
        enterIdText = view.findViewById(R.id.enter_id_txt);
        joiningProgress = view.findViewById(R.id.joining_progress);
        joiningProgressText = view.findViewById(R.id.joining_progress_txt);
        joiningProgressTop = view.findViewById(R.id.joining_progress_top);
    }

    /**
     * Used only in typing mode. The join button's enabled state is set by the text watcher below,
     * not here.
     */
    public final void setupListeners(){
        joinButton.setOnClickListener((View v) -> {
            joiningProgressTop.setVisibility(View.VISIBLE);
            joinGame(gameIdInput.getText().toString().trim());
        });
        gameIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text keeps the button disabled.
                if (s == null || s.toString().trim().length() <= 0){
                    joinButton.setEnabled(false);
                    return;
                }

                // Integer.parseInt decides: "42" enables the button, while "4a", or a number past
                // the int range such as 3000000000, disables it.
                try{
                    Integer.parseInt(s.toString());
                    joinButton.setEnabled(true);
                }catch(NumberFormatException nfe){
                    joinButton.setEnabled(false);
                }
            }
        });

        // getArguments() must be non-null here. A "gameId" argument is saved, shown and looked up
        // at once. setText also runs the watcher, which may enable the button, so the button is
        // disabled afterwards to prevent a second lookup.
        Bundle args = getArguments();
        String gameId = args.getString("gameId");
        if (gameId != null){
            PreferenceHelper.putPreference("lastGameId", gameId, getContext());
            gameIdInput.setText(gameId);
            joinButton.setEnabled(false);
            listener.lookupOpponent(gameId, null);
        }
    }

    /**
     * The top progress bar is hidden when the lookup task completes, and the failure listener
     * hides it too. The button is disabled at once to block a second tap, and the id is saved
     * before the result is known.
     */
    public final void joinGame(String gameId){
        listener.lookupOpponent(gameId, null)
                .addOnCompleteListener(task -> joiningProgressTop.setVisibility(View.GONE))
                .addOnFailureListener(e -> joiningProgressTop.setVisibility(View.GONE));
        joinButton.setEnabled(false);
        // Save the game Id
        PreferenceHelper.putPreference("lastGameId", gameId, getContext());
    }

    /**
     * Needs bindViews first. It sets anyoneMode from the "anyone" argument (false if absent), then
     * shows the search progress in anyone mode and the id entry views otherwise.
     */
    public final void applyAnyoneMode(){
        Bundle args = getArguments();
        anyoneMode = args.getBoolean("anyone");
        gameIdInput.setVisibility(anyoneMode ? View.GONE : View.VISIBLE);
        joinButton.setVisibility(anyoneMode ? View.GONE : View.VISIBLE);
        enterIdText.setVisibility(anyoneMode ? View.GONE : View.VISIBLE);
        joiningProgress.setVisibility(anyoneMode ? View.VISIBLE : View.GONE);
        joiningProgressText.setVisibility(anyoneMode ? View.VISIBLE : View.GONE);
    }




}
