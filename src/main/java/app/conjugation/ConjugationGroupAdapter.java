/*
 * Binds a list of conjugation group ids to rows, each showing a tense title and a nested list of
 * the verb's forms for that group. The verb and translation live in fields that setVerb replaces.
 * Rows only show a new verb once the adapter is rebound, which ConjugationListFragment.updateVerb
 * does with notifyDataSetChanged.
 */
package app.conjugation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.SpeedSwedish.R;

import app.util.conjugation.ConjugationAdapter;
import app.util.conjugation.Conjugator;

import java.util.List;

public class ConjugationGroupAdapter extends ListAdapter<Integer, ConjugationGroupAdapter.GroupViewHolder> {


    public String verb, translation;
    public Context context;


    public ConjugationGroupAdapter(Context context, String verb, String translation) {
        super(diffCallback);
        this.context = context;
        this.verb = verb;
        this.translation = translation;
        String[] tenses = context.getResources().getStringArray(R.array.conjugation_types);
    }


    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        int groupId = getItem(position);

        boolean doAnimate = true;


        // the translation is only shown alongside the first group
        ListAdapter<String, ConjugationAdapter.ConjugationViewHolder> conjugationAdapter = new ConjugationAdapter(context, groupId == 0 ? translation : null, doAnimate);
        // When Conjugator returns null for this verb and group, no nested adapter is attached and
        // the row is hidden below.
        List<String> conjugationForms = Conjugator.conjugate(verb,
                groupId

        );
        if (conjugationForms != null) {
            conjugationAdapter.submitList(conjugationForms);
            // groupId indexes Conjugator.tenses directly, so each id in the submitted list must be
            // a valid index there.
            holder.tenseText.setText(Conjugator.tenses[groupId]);
            holder.conjugationRecycler.setLayoutManager(new LinearLayoutManager(context));
            holder.conjugationRecycler.setHasFixedSize(true);
            holder.conjugationRecycler.setAdapter(conjugationAdapter);
        }

        // GONE on both views collapses the row entirely, so a recycled holder's earlier content
        // never shows for a null result.
        int visibility = conjugationForms != null ? View.VISIBLE : View.GONE;

        holder.tenseText.setVisibility(visibility);
        holder.conjugationRecycler.setVisibility(visibility);
    }



    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_conjugation_group, parent, false);
        return new GroupViewHolder(v);
    }



    /**
     * Both checks return false, so DiffUtil treats each item of a newly submitted list as
     * different from every old one and rebinds all rows.
     */
    public static final DiffUtil.ItemCallback<Integer> diffCallback = new DiffUtil.ItemCallback<Integer>() {
        @Override
        public boolean areContentsTheSame(Integer oldItem, Integer newItem) {
            return false;
        }

        @Override
        public boolean areItemsTheSame(Integer oldItem, Integer newItem) {
            return false;
        }
    };



    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView tenseText;
        public RecyclerView conjugationRecycler;

        public GroupViewHolder(View v) {
            super(v);
            tenseText = v.findViewById(R.id.tense_txt);
            conjugationRecycler = v.findViewById(R.id.conjugation_recycler);
        }
    }


    /**
     * Only stores the new values and does not notify the adapter's observers, so the caller must
     * trigger the rebind.
     */
    public void setVerb(String verb, String translation) {
        this.verb = verb;
        this.translation = translation;
        Log.d("kesD", "setVerb: verb: " + verb);
    }


}
