/*
 * Shows a list of conjugation groups for one verb, with the tab type choosing which fixed set of
 * group ids is shown. onCreateView reads the tab type back from the arguments, then builds the
 * list and its adapter with a starting verb. updateVerb only works after onCreateView, which
 * creates groupAdapter.
 */
package app.conjugation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.SpeedSwedish.R;

import java.util.Arrays;
import java.util.List;

public class ConjugationListFragment extends Fragment {


    public RecyclerView conjugationList;


    public ConjugationGroupAdapter groupAdapter;

    /**
     * Group ids shown when tabType is 0, in this order.
     */
    public Integer[] firstGroups = {0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12};

    public Integer[] secondGroups = {13, 9, 14, 10};


    public int tabType;


    public ConjugationListFragment() {
    }


    public ConjugationListFragment(int tabType) {
        this.tabType = tabType;
        // kept in the arguments too: the system recreates the fragment with the empty constructor
        Bundle args = new Bundle();
        args.putInt("tabType", tabType);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_conjugation_list, container, false);
        // Without arguments, tabType keeps its field value, which is 0 after the empty
        // constructor, so firstGroups is used.
        if (getArguments() != null) tabType = getArguments().getInt("tabType");

        bindViews(v);
        setupList();

        return v;
    }


    public void updateVerb(String word, String definition) {
        groupAdapter.setVerb(word, definition);
        // Every group row depends on the verb, so all rows are redrawn.
        groupAdapter.notifyDataSetChanged();
    }


    public final void bindViews(View v) {
        conjugationList = v.findViewById(R.id.conjugation_group_recycler);
    }


    public final void setupList() {
        //set up the list view
        conjugationList.setHasFixedSize(true);
        conjugationList.setLayoutManager(new LinearLayoutManager(getContext())
        );

        groupAdapter = new ConjugationGroupAdapter(getContext(), "gå", "go");

        // Any tabType other than 0, such as 1, selects secondGroups.
        List<Integer> groupIds = Arrays.asList(tabType == 0 ? firstGroups : secondGroups);
        groupAdapter.submitList(groupIds);
        conjugationList.setAdapter(groupAdapter);
    }


}
