/*
 * Shows the user's favourite word and phrase lists as a two-column grid, rebuilt whenever either
 * of the host view model's LiveData streams emits. onAttach takes the view model from the host,
 * then onCreateView binds views, builds the adapter, starts observing and wires the create button,
 * in that order. Fields words, phrases and groups hold the latest emissions and the grouped
 * result, with a "Your Pack" header always at index 0. Context-menu delete and rename act by
 * rewriting each member word's and phrase's group titles and saving them one by one through the
 * view model.
 */
package app.ui.practise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.ui.dialogs.LoginPromptDialog;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.UiUtils;
import app.FavouriteSheet;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement ViewModelHost, and list clicks are forwarded to the listener
 * given at construction.
 */
public class FavListsFragment extends Fragment {


    public WordViewModel viewModel;
    public FavListAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout emptyView;
    public LinearLayout emptyPremiumView;
    public Button createListButton;
    /**
     * Latest values from the view model streams; either can still be null while the other has
     * already arrived.
     */
    public List<Word> words;
    public List<Phrase> phrases;
    public FavListAdapter.ItemListener listener;
    /**
     * Rebuilt on every emission, with the header inserted at index 0 ahead of the real lists.
     */
    public List<FavWordsGroup> groups;

    public FavListsFragment() {
    }

    /**
     * The listener is handed to the adapter in setupRecycler and called directly by
     * selectFirstList; the no-argument constructor leaves it unset.
     */
    public  FavListsFragment(FavListAdapter.ItemListener listener){
            this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every data method relies on viewModel, so attaching to a host without one fails at once
        // rather than later.
        if (context instanceof ViewModelHost){
            viewModel = ((ViewModelHost) context).getViewModel();
        }else{
            throw new IllegalStateException("context must impleament iViewModel");
        }
    }

    public void setPhraseMode(boolean showPhrases) {

        // Before onCreateView the adapter does not exist, so the mode change is simply dropped.
        if(adapter == null){
            return;
        }

        adapter.setShowPhrases(showPhrases);
        adapter.notifyDataSetChanged();

    }

    public final void bindViews(View view) {

        recyclerView = view.findViewById(R.id.yours_list_recycler);
        emptyView = view.findViewById(R.id.empty_view);
        createListButton = view.findViewById(R.id.create_new_list_btn);
        emptyPremiumView = view.findViewById(R.id.empty_premium_view);

    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_your_list_practise, container, false);
        // Order matters: setupRecycler needs recyclerView from bindViews, and observeData must
        // follow setupRecycler because rebuildLists calls the adapter.
        bindViews(view);
        setupRecycler();
        observeData();
        setupCreateButton();
        return view;
    }

    public void observeData() {

        // Both observers use the view lifecycle, so they stop when the view is destroyed; each
        // emission replaces its own field and regroups both lists.
        viewModel.getLiveWords().observe(getViewLifecycleOwner(), words -> {
            this.words = words;
            rebuildLists();
        });

        viewModel.getLivePhrases().observe(getViewLifecycleOwner(), phrases -> {
            this.phrases = phrases;
            rebuildLists();
        });
    }

    public final void setupCreateButton() {

        PushDownAnim helper = PushDownAnim.setPushDownAnimTo(createListButton);
        helper.setScale((float) 0.90);
        helper.setDurationPush(150L);
        createListButton.setOnClickListener(v -> onCreateListClicked());

        // When signed in but the user object has not loaded yet, the premium-hint decision is
        // delayed 1500 ms so it sees the loaded user.
        if(AppUtils.isSignedIn() && User.getCurrentUser() == null){
            new Handler().postDelayed(() -> {
                if (getView() != null) updateEmptyPremiumView();// the user may have left the screen
            },1500);
        }else{
            updateEmptyPremiumView();
        }


    }

    public final void onCreateListClicked() {

        // Signed-out users get the login prompt instead of the browser.
        if(!AppUtils.isSignedIn()){
            new LoginPromptDialog().show(getActivity().getSupportFragmentManager(), null);
            return;
        }

        Intent intent = new Intent(getContext(), BrowseActivity.class);
        intent.putExtra("FAV_GROUP", "$$$any$$$");
        intent.putExtra("ADD_TO_THIS_LIST", true);
        intent.putExtra("ADD_TO_LIST_TITLE", getString(R.string.my_first_list));
        startActivity(intent);
    }

    public final void setupRecycler() {

        // The span count of 2 matches the GridLayoutManager's two columns; header position 0 is
        // registered with both the adapter and the span lookup, matching the item rebuildLists
        // puts first.
        adapter = new FavListAdapter(listener, getContext(), 2,AppUtils.isSignedIn());
        adapter.setHeaderPositions(new ArrayList<Integer>() {
            {
                add(0);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        TitleSpanSizeLookup spanSizeLookup = new TitleSpanSizeLookup();
        spanSizeLookup.setFirstHeaderPosition(0);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    public final void updateEmptyPremiumView() {
        // The hint appears only when the stored flag is true (default false) and the user is
        // subscribed; openPhraseBrowser clears the flag, so it shows until first tapped.
        boolean shouldShowPremHints = PreferenceHelper.getPreferences(getContext()).getBoolean("showPremHintYourList", false);
        if (shouldShowPremHints && AppUtils.isSubscribed2()){
            emptyPremiumView.setVisibility(View.VISIBLE);
            PushDownAnim.setPushDownAnimTo(emptyPremiumView);
            emptyPremiumView.setOnClickListener(v -> {
                openPhraseBrowser();
            });
        }else{
            emptyPremiumView.setVisibility(View.GONE);
        }
    }

    public final void openPhraseBrowser() {
        // The flag is cleared before leaving, so the hint stays hidden when the user returns.
        PreferenceHelper.putPreference("showPremHintYourList", Boolean.FALSE, getContext());
        Intent intent = new Intent(getContext(), BrowseActivity.class);
        intent.putExtra("FAV_GROUP", "My New List");
        intent.putExtra("PHRASE_BROWSE", true);
        intent.putExtra("AUTO_PHRASE_ADD", true);
        startActivity(intent);
    }

    public void selectFirstList() {

        if(adapter == null){
            return;
        }
        Log.d("kesD", "selectFirstList: item count: " +adapter.getItemCount());
        // the header and the add button count too, so a first list makes three
        if (adapter.getItemCount() < 3){
            UiUtils.showErrorAlert("Make A List.","You need to create a list first!", 7500, getActivity());
        }else{
            // Position 1 is the first real list because position 0 is the header.
            listener.onListClicked(adapter.getGroupSafe(1),Color.parseColor("#edbf00"), 2, 0);
        }
    }

    public final void renameList(String newTitle, String oldTitle, FavWordsGroup item){

        // An unchanged title returns early, so no item is rewritten or saved.
        if (newTitle.equals(oldTitle)){
            return;
        }

        // Every member is moved from the old title to the new one and saved individually, so for a
        // list of 3 words and 2 phrases this makes five view model updates.
        item.setTitle(newTitle);
        for (Word w : item.getWords()){
            w.removeFavouriteGroup(oldTitle);
            w.addFavouriteGroup(newTitle);
            viewModel.updateWord(w);
        }

        for (Phrase p : item.getPhrases()){
            p.removeFavouriteGroup(oldTitle);
            p.addFavouriteGroup(newTitle);
            viewModel.updatePhrase(p);
        }


    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        // The position is whichever item the adapter recorded as last pressed; menu ids 0, 1 and 2
        // select delete, copy and rename.
        int position = adapter.getPressedPosition();

        switch (item.getItemId()) {
            case 0:
                // called when delete is tapped.
                confirmDeleteList(position);
                break;
            case 1:
                // called when copy is tapped.
                showGroupOptions(position);
                break;
            // Called when rename is tapped.
            case 2:

                showRenameDialog(position);
                break;
        }
        return super.onContextItemSelected(item);
    }

    public final void showGroupOptions(int position) {

        if(!AppUtils.isSignedIn()){
            new LoginPromptDialog().show(getActivity().getSupportFragmentManager(), null);
            return;
        }

        // A null group, returned when the position maps to no list, means no sheet is shown.
        FavWordsGroup group = adapter.getGroupSafe(position);
        if (group != null){
            new FavouriteSheet(viewModel, group.getWords(), group.getPhrases(), group.getTitle()).show(getParentFragmentManager(),"favSheet");
        }

    }

    public final void rebuildLists() {

        // With nothing favourited, only the header is submitted, so the grid shows just the header
        // row.
        if ((phrases == null || phrases.size() <= 0) && (words == null || words.size() <= 0)){

            Log.d("kesD", "createLists: no words or phrases");
            adapter.submitList(new ArrayList<FavWordsGroup>(){
                {
                add(new FavWordsGroup("Your Pack", null, null));
                }
            });
            // emptyView is hidden in both branches, so this method never shows it.
            emptyView.setVisibility(View.GONE);
            return;
        }


        // add the headers
        groups = Word.getWordsInGroups(words, phrases);
        // Grouping yields one entry per list title; for two titles the submitted list has three
        // items, the header plus the two lists at positions 1 and 2.
        groups.add(0, new FavWordsGroup("Your Pack", null, null));
        adapter.submitList(groups);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);

        Log.d("kesD", "createLists: groups: " + groups.size());

    }

    public final void confirmDeleteList(int position) {


        androidx.appcompat.app.AlertDialog.Builder builder= new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.delete_list));
        builder.setMessage(getString(R.string.delete_list_confirm));
        // Deletion only runs after the user confirms in this dialog.
        builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {

            deleteList(position);

        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();

        // Button colours are set in the show listener because the dialog's buttons exist only once
        // it is shown.
        dialog.setOnShowListener(dialogInterface -> {

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));

        });

        dialog.show();

    }

    public final void deleteList(int position) {

        // The group itself is never removed; it disappears only because every member word and
        // phrase drops its title and is saved.
        FavWordsGroup group = adapter.getGroupSafe(position);
       if(group != null){
           for(Word w : group.getWords()){

               w.removeFavouriteGroup(group.getTitle());
               viewModel.updateWord(w);
           }

           for(Phrase p : group.getPhrases()){
               p.removeFavouriteGroup(group.getTitle());
               viewModel.updatePhrase(p);
           }
       }

    }

    public final void showRenameDialog(int position) {

        FavWordsGroup group = adapter.getGroupSafe(position);

        if(group != null){

            // The old title is captured now so renameList can remove it from each member after the
            // group's title has been replaced.
            String oldTitle = group.getTitle();
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.list_name));
            builder.setNegativeButton(getString(R.string.cancel), null);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.setView(UiUtils.createInputDialogView(getContext(), oldTitle, dialog,
                    InputType.TYPE_CLASS_TEXT, 50, true, null));

            // The positive button is added after create() so its click handler can read the input
            // view attached to this dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.change), (dialog1, which) -> {

                // The text is read when the button is tapped, so it reflects the user's final edit
                // rather than the initial value.
                String newTitle = ((EditText) dialog.findViewById(R.id.dialog_edit_text)).getText().toString();
                renameList(newTitle, oldTitle, group);
            });


            dialog.show();

        }

    }


}
