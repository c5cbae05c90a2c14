/*
 * Shows the phrase book grid: the fixed phrase categories from WordCategory plus the user's phrase
 * groups, rebuilt from the view model's phrases each time its live phrase data changes. The
 * fragment takes the view model from its host in onAttach and builds the views and adapter in
 * onCreateView. As the adapter's listener, it opens BrowseActivity either for a tapped category or
 * group, or, once a name passes the dialog check, to fill a new list.
 */
package app.dorbeno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.ExpandableHeightGridView;
import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.util.UiUtils;
import app.words.WordCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DorbeNoFragment extends Fragment implements DorbeNoAdapter.DorbeNoListener {

    public WordViewModel viewModel;
    public ExpandableHeightGridView gridView;
    public DorbeNoAdapter adapter;

    public DorbeNoFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ViewModelHost; any other context fails attachment here, so the
        // view model is set before onCreateView runs.
        if(!(context instanceof ViewModelHost))
            throw new IllegalStateException("context must impleament iViewModel");

        viewModel = ((ViewModelHost)context).getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_phrase_book, container, false);

        // Order matters: the grid must be bound before the adapter is set on it, and the adapter
        // must exist before the observer can push groups into it.
        bindViews(v);
        setupAdapter();
        observeWords();

        return v;
    }

    public final void bindViews(View v){
        gridView = v.findViewById(R.id.grid_view);
    }

    public final void setupAdapter(){
        adapter = new DorbeNoAdapter(WordCategory.getPhraseCategories(getContext()), getContext(), this);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
    }

    public void observeWords(){
        if(viewModel == null) return;
        viewModel.getLivePhrases().observe(getViewLifecycleOwner(), words -> {
            // A null or empty emission leaves the grid as it was; otherwise the groups are rebuilt
            // from the view model's sorted phrases, not from the emitted list itself.
            if(words == null || words.size() == 0) return;
            List<FavWordsGroup> groups = Word.getWordsInGroups(new ArrayList<>(), viewModel.getPhrasesSorted());
            adapter.updateGroups(groups);
            adapter.notifyDataSetChanged();
        });
    }

    // call backs

    @Override
    public void onAddClicked() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Create new list");
        builder.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog dialog = builder.create();
        View dialogView = UiUtils.createInputDialogView(getContext(), "", dialog, 1, 50,
                true, "List name");

        dialog.setView(dialogView);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Create", (dialog1, id) -> {
            // The name is rejected when its trimmed form is empty or it contains any listed
            // punctuation or symbol; for example "Food & drink" fails on the ampersand, while
            // "Travel words" passes.
            final String groupName = ((EditText)dialog.findViewById(R.id.dialog_edit_text)).getText().toString();
            // check input was not empty and has no illegal characters
            if(!(groupName.trim().length() >= 1) || Pattern.compile("[!@#$%^&*(),.?\":{}|<>\u00a3_\\-+=~';/\\\\`\u00ac]").matcher(groupName).find()){
                UiUtils.showErrorAlert("Invalid name", getString(R.string.invalid_characters), 5000, getActivity());
            } else {

                Intent intent = new Intent(getContext(), BrowseActivity.class);
                // No list is stored here; the chosen name travels as ADD_TO_LIST_TITLE with
                // ADD_TO_THIS_LIST set, and BrowseActivity receives it.
                intent.putExtra("FAV_GROUP", "$$$any$$$");
                intent.putExtra("ADD_TO_THIS_LIST", true);
                intent.putExtra("PHRASE_BROWSE", true);
                intent.putExtra("ADD_TO_LIST_TITLE", groupName);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onGroupClicked(String title, String categoryDbName, int drawableId) {

        Intent intent = new Intent(getContext(), BrowseActivity.class);
        intent.putExtra("FAV_GROUP", title);
        if(categoryDbName != null) intent.putExtra("CATEGORY_GROUP", categoryDbName);
        intent.putExtra("PHRASE_BROWSE", true);
        // Started through the activity rather than the fragment, so the result for request code 8
        // is delivered to the host activity's onActivityResult.
        getActivity().startActivityForResult(intent, 8);
    }
}
