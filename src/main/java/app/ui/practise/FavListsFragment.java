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
import app.words.FavouriteSheet;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import e.g.a.b_2;

import java.util.ArrayList;
import java.util.List;

public class FavListsFragment extends Fragment {


    public WordViewModel viewModel;
    public FavListAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout emptyView;
    public LinearLayout emptyPremiumView;
    public Button createListButton;
    public List<Word> words;
    public List<Phrase> phrases;
    public FavListAdapter.ItemListener listener;
    public List<FavWordsGroup> groups;

    public FavListsFragment() {
    }

    public  FavListsFragment(FavListAdapter.ItemListener listener){
            this.listener = listener;
    }

    @Override
    public void R0(Context context) {
        super.R0(context);

        if (context instanceof ViewModelHost){
            viewModel = ((ViewModelHost) context).getViewModel();
        }else{
            throw new IllegalStateException("context must impleament iViewModel");
        }
    }

    public void setPhraseMode(boolean showPhrases) {

        if(adapter == null){
            return;
        }

        adapter.setShowPhrases(showPhrases);
        adapter.y();

    }

    public final void bindViews(View view) {

        recyclerView = view.findViewById(R.id.yours_list_recycler);
        emptyView = view.findViewById(R.id.empty_view);
        createListButton = view.findViewById(R.id.create_new_list_btn);
        emptyPremiumView = view.findViewById(R.id.empty_premium_view);

    }

    @Override
    public View Y0( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_your_list_practise, container, false);
        bindViews(view);
        setupRecycler();
        observeData();
        setupCreateButton();
        return view;
    }

    public void observeData() {

        viewModel.getLiveWords().h(w0(), words -> {
            this.words = words;
            rebuildLists();
        });

        viewModel.getPhrasesList().h(w0(), phrases -> {
            this.phrases = phrases;
            rebuildLists();
        });
    }

    public final void setupCreateButton() {

        b_2 helper = b_2.s(createListButton);
        helper.u((float) 0.90);
        helper.a(150L);
        createListButton.setOnClickListener(v -> onCreateListClicked());

        if(AppUtils.isSignedIn() && User.getCurrentUser() == null){
            new Handler().postDelayed(() -> updateEmptyPremiumView(),1500);
        }else{
            updateEmptyPremiumView();
        }


    }

    public final void onCreateListClicked() {

        if(!AppUtils.isSignedIn()){
            new LoginPromptDialog().G2(K().t1(), null);
            return;
        }

        Intent intent = new Intent(T(), BrowseActivity.class);
        intent.putExtra("FAV_GROUP", "$$$any$$$");
        intent.putExtra("ADD_TO_THIS_LIST", true);
        intent.putExtra("ADD_TO_LIST_TITLE", o0(R.string.my_first_list));
        p2(intent);
    }

    public final void setupRecycler() {

        adapter = new FavListAdapter(listener, T(), 2,AppUtils.isSignedIn());
        adapter.setHeaderPositions(new ArrayList<Integer>() {
            {
                add(0);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(T(), 2);
        TitleSpanSizeLookup spanSizeLookup = new TitleSpanSizeLookup();
        spanSizeLookup.setFirstHeaderPosition(0);
        layoutManager.r3(spanSizeLookup);
        layoutManager.N2(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    public final void updateEmptyPremiumView() {
        boolean shouldShowPremHints = PreferenceHelper.getPreferences(T()).getBoolean("showPremHintYourList", false);
        if (shouldShowPremHints && AppUtils.isSubscribed2()){
            emptyPremiumView.setVisibility(View.VISIBLE);
            b_2.s(emptyPremiumView);
            emptyPremiumView.setOnClickListener(v -> {
                openPhraseBrowser();
            });
        }else{
            emptyPremiumView.setVisibility(View.GONE);
        }
    }

    public final void openPhraseBrowser() {
        PreferenceHelper.putPreference("showPremHintYourList", Boolean.FALSE, T());
        Intent intent = new Intent(T(), BrowseActivity.class);
        intent.putExtra("FAV_GROUP", "My New List");
        intent.putExtra("PHRASE_BROWSE", true);
        intent.putExtra("AUTO_PHRASE_ADD", true);
        p2(intent);
    }

    public void selectFirstList() {

        if(adapter == null){
            return;
        }
        Log.d("kesD", "selectFirstList: item count: " +adapter.r());
        if (adapter.r() < 2){
            UiUtils.showErrorAlert("Make A List.","You need to create a list first!", 7500, K());
        }else{
            listener.onListClicked(adapter.getGroupSafe(1),Color.parseColor("#edbf00"), 2, 0);
        }
    }

    public final void renameList(String newTitle, String oldTitle, FavWordsGroup item){

        if (newTitle.equals(oldTitle)){
            return;
        }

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
    public boolean T0(@NonNull MenuItem item) {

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
            case 2:

                showRenameDialog(position);
                break;
        }
        return super.T0(item);
    }

    public final void showGroupOptions(int position) {

        if(!AppUtils.isSignedIn()){
            new LoginPromptDialog().G2(K().t1(), null);
            return;
        }

        FavWordsGroup group = adapter.getGroupSafe(position);
        if (group != null){
            new FavouriteSheet(viewModel, group.getWords(), group.getPhrases(), group.getTitle()).G2(Y(),"favSheet");
        }

    }

    public final void rebuildLists() {

        if ((phrases == null || phrases.size() <= 0) && (words == null || words.size() <= 0)){

            Log.d("kesD", "createLists: no words or phrases");
            adapter.X(new ArrayList<FavWordsGroup>(){
                {
                add(new FavWordsGroup("Your Pack", null, null));
                }
            });
            emptyView.setVisibility(View.GONE);
            return;
        }


        // add the headers
        groups = Word.getWordsInGroups(words, phrases);
        groups.add(0, new FavWordsGroup("Your Pack", null, null));
        adapter.X(groups);
        adapter.y();
        emptyView.setVisibility(View.GONE);

        Log.d("kesD", "createLists: groups: " + groups.size());

    }

    public final void confirmDeleteList(int position) {


        b.b.k.b_2.a_2 builder= new b.b.k.b_2.a_2(T());
        builder.r(o0(R.string.delete_list));
        builder.h(o0(R.string.delete_list_confirm));
        builder.n(o0(R.string.delete), (dialog, which) -> {

            deleteList(position);

        });
        builder.j(o0(R.string.cancel), null);
        b.b.k.b_2 dialog = builder.a();

        dialog.setOnShowListener(dialogInterface -> {

            dialog.e(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            dialog.e(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));

        });

        dialog.show();

    }

    public final void deleteList(int position) {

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

            String oldTitle = group.getTitle();
            b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(T());
            builder.r(o0(R.string.list_name));
            builder.j(o0(R.string.cancel), null);
            b.b.k.b_2 dialog = builder.a();
            dialog.i(UiUtils.createInputDialogView(T(), oldTitle, dialog,
                    InputType.TYPE_CLASS_TEXT, 50, true, null));

            dialog.h(DialogInterface.BUTTON_POSITIVE, o0(R.string.change), (dialog1, which) -> {

                String newTitle = ((EditText) dialog.findViewById(R.id.dialog_edit_text)).getText().toString();
                renameList(newTitle, oldTitle, group);
            });


            dialog.show();

        }

    }


}
