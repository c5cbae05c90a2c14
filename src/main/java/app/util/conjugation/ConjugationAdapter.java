/*
 * Displays the conjugated forms of one tense group as a ListAdapter of plain strings, diffed by
 * string equality. Each row shows one form and speaks it when tapped. Only the first row also
 * shows the translation, when one was given. If animate is set, rows fade in one after another, 50
 * ms apart per position.
 */
package app.util.conjugation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.util.SpeechHelper;

/**
 * The rows of one tense group: each conjugated form, spoken when tapped. The translation of the verb,
 * when given, is shown beside the first row.
 */
public class ConjugationAdapter extends ListAdapter<String, ConjugationAdapter.ConjugationViewHolder> {

    /**
     * The items are bare strings, so identity and content are the same test: two equal strings
     * count as one item and a list is diffed by its text alone.
     */
    private static final DiffUtil.ItemCallback<String> DIFF_CALLBACK = new DiffUtil.ItemCallback<String>() {
        @Override
        public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            return oldItem.equals(newItem);
        }
    };

    private final Context context;
    private final String translation;
    private final boolean animate;

    public ConjugationAdapter(Context context, String translation, boolean animate) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.translation = translation;
        this.animate = animate;
    }

    @NonNull
    @Override
    public ConjugationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_conjugation, parent, false);
        return new ConjugationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConjugationViewHolder holder, int position) {
        String form = getItem(position);
        holder.formText.setText(form);

        // Visibility is set on every bind because holders are recycled; otherwise a reused
        // first-row view would keep showing the translation on another row. A null translation
        // hides it on row 0 as well.
        boolean showTranslation = position == 0 && translation != null;
        holder.translationText.setVisibility(showTranslation ? View.VISIBLE : View.GONE);
        if (showTranslation) holder.translationText.setText(translation);

        // Captures the form from this bind, so a recycled row speaks its current text.
        holder.itemView.setOnClickListener(v -> SpeechHelper.speakText(context, form, false, null));

        if (animate) {
            // The delay is position × 50 ms: row 4 starts at 200 ms and is fully faded in at 500
            // ms. It runs on every bind, including when rows scroll back into view.
            YoYo.with(Techniques.FadeIn)
                    .delay(position * 50L)
                    .duration(300)
                    .playOn(holder.itemView);
        }
    }

    public static class ConjugationViewHolder extends RecyclerView.ViewHolder {
        public TextView formText, translationText;

        public ConjugationViewHolder(View itemView) {
            super(itemView);
            formText = itemView.findViewById(R.id.conjugation_txt);
            translationText = itemView.findViewById(R.id.conjugation_translation_txt);
        }
    }
}
