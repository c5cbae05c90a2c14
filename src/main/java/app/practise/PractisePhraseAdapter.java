/*
 * Lists phrases in a RecyclerView and, when showAddButton is set, adds one trailing row that holds
 * an add button. getItemCount counts that row, getItemViewType returns a layout resource as the
 * view type, and onCreateViewHolder inflates that layout, so both kinds of row share
 * PhraseViewHolder. Tapping a phrase speaks its es text through SpeechHelper, and a long press
 * records its position for getSelectedPosition.
 */
package app.practise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.SpeechHelper;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.SpeedSwedish.R;

import java.util.Objects;

public class PractisePhraseAdapter extends ListAdapter<Phrase, PractisePhraseAdapter.PhraseViewHolder>{

    public Context context;
    /**
     * The button from the most recently bound add row; it is null until that row is bound, so
     * setAddButtonEnabled does nothing before then.
     */
    public Button addButton;
    public WordAdapter.AddListener listener;
    public boolean showAddButton;
    /**
     * -1 until a phrase row is long-pressed.
     */
    public int selectedPosition;

    public PractisePhraseAdapter(WordAdapter.AddListener addListener,
                                 boolean showAddButton, Context context){
        super(DIFF_CALLBACK);
        this.listener = addListener;
        this.showAddButton = showAddButton;
        this.context = context;
        selectedPosition = -1;
    }

    public void setAddButtonEnabled(boolean enabled){
        if (addButton != null) {
            addButton.setEnabled(enabled);
        }
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public Phrase getPhraseAt(int i){
        return super.getItem(i);
    }

    @Override
    public void onBindViewHolder(final PhraseViewHolder holder, int position) {
        // The last position is the add row only when showAddButton is set; every other position
        // maps to the same index in the submitted list.
        if (position == getItemCount() -1 && showAddButton){
            holder.getAddButton().setOnClickListener((View v) -> {
                listener.onAddClick();
            });
            addButton = holder.getAddButton();
            com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(addButton);
        } else {
            Phrase phrase = getItem(position);
            holder.getDefPhraseView().setText(phrase.getDefPhrase());
            holder.getEsPhraseView().setText(phrase.getEsPhrase());

            holder.itemView.setOnClickListener(v -> SpeechHelper.speakPhrase(context, phrase.getEsPhrase(), false, null));

            holder.itemView.setOnLongClickListener(view -> {
                // Reads the position at the time of the press rather than at bind time, so it
                // stays correct after items move. Returning false leaves the long press unconsumed
                // for other handlers.
                selectedPosition = holder.getAdapterPosition();
                return false;
            });
        }
    }

    @Override
    public PhraseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is a layout id from getItemViewType, so it is inflated directly.
        View view = inflater.inflate(viewType, parent, false);
        return new PhraseViewHolder(view);
    }

    @Override
    public int getItemCount(){
        return super.getItemCount() + (showAddButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1 && showAddButton)
            return R.layout.list_item_button_holder;
        else
            return R.layout.list_item_phrase_practise_display;
    }

    public class PhraseViewHolder extends RecyclerView.ViewHolder {
        public Button addButton;
        public TextView defPhraseText;
        public TextView esPhraseText;

        public PhraseViewHolder(View itemView) {
            super(itemView);
            // Each holder looks up all three views; an id that is missing from the inflated layout
            // leaves its field null.
            addButton = itemView.findViewById(R.id.list_btn_add);
            defPhraseText = itemView.findViewById(R.id.def_phrase_txt);
            esPhraseText = itemView.findViewById(R.id.es_phrase_txt);
        }

        Button getAddButton(){return addButton;}

        TextView getDefPhraseView(){return defPhraseText;}

        TextView getEsPhraseView(){return esPhraseText;}
    }

    public static final DiffUtil.ItemCallback<Phrase> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<Phrase>() {
                // Items match by id, and an existing item counts as unchanged when its def text is
                // equal, so a change to the es text alone is not redrawn by a list update.
                @Override
                public boolean areContentsTheSame(Phrase oldPhrase, Phrase newPhrase) {
                    return oldPhrase.getDefPhrase().equals(newPhrase.getDefPhrase());
                }

                @Override
                public boolean areItemsTheSame(Phrase oldPhrase, Phrase newPhrase) {
                    return Objects.equals(oldPhrase.getId(), newPhrase.getId());
                }
            };
}
