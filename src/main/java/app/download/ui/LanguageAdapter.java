/*
 * Shows the languages in a RecyclerView, one row per Language with its name and flag. Rows whose
 * language returns true from isLearnable() are greyed, labelled with the coming-soon text and get
 * no click handler. Other rows pass clicks to the listener, but only while the selectable flag is
 * set. setSelectable changes that flag and redraws every row.
 */
package app.download.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import app.words.Language;

import co.uk.SpeedSwedish.R;

public class LanguageAdapter extends ListAdapter<Language, LanguageAdapter.LanguageViewHolder> {
    /**
     * Both checks return false, so DiffUtil never matches an old item to a new one, and each
     * submitted list is treated as entirely new rows.
     */
    public static final DiffUtil.ItemCallback<Language> DIFF_CALLBACK = new DiffUtil.ItemCallback<Language>() {
        @Override
        public boolean areContentsTheSame(Language oldItem, Language newItem) {
            return false;
        }

        @Override
        public boolean areItemsTheSame(Language oldItem, Language newItem) {
            return false;
        }
    };

    public OnLanguageClickListener listener;
    public boolean selectable;

    /**
     * The listener gets the tapped Language only from rows that are not greyed, and only while
     * selectable is true.
     */
    public LanguageAdapter(OnLanguageClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    /**
     * Clicks read selectable when they happen, so a change affects rows already bound;
     * notifyDataSetChanged also rebinds them.
     */
    public void setSelectable(boolean selectable){
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        Language language = getItem(position);
        holder.languageText.setText(language.getName());
        holder.flagImage.setImageDrawable(language.getFlag());
        // Rows are recycled, so each branch sets every property the other branch changes: click
        // listener, background tint, colour filter, alpha and label visibility.
        if (language.isLearnable()){
            holder.comingSoonText.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F0F0F0")));
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);  //0 means grayscale
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            holder.flagImage.setColorFilter(cf);
            // An alpha of 128 out of 255 draws the grey flag at about half opacity.
            holder.flagImage.setImageAlpha(128);
        }else{
            holder.flagImage.setColorFilter(null);
            holder.flagImage.setImageAlpha(255);
            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FAFAFA")));
            holder.flagImage.setImageTintList(null);
            holder.comingSoonText.setVisibility(View.GONE);
            // The lambda captures this row's language, so a click reports the item bound at that
            // time.
            holder.itemView.setOnClickListener((view) -> {
                if (selectable)
                    listener.onLanguageClick(language);
            });
        }
    }

    @Override
    public int getItemViewType(int viewType) {
        return R.layout.list_item_language_selection;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int layoutRes) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(layoutRes, parent, false);
        return new LanguageViewHolder(view);
    }

    /**
     * Looks up the row's three views once, so binds do not search the layout again.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder{
        public TextView languageText;
        public ImageView flagImage;
        public TextView comingSoonText;


        public LanguageViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            languageText = itemView.findViewById(R.id.language_txt);
            flagImage = itemView.findViewById(R.id.flag_img);
            comingSoonText = itemView.findViewById(R.id.coming_soon_txt);
        }
    }


    public interface OnLanguageClickListener {
        void onLanguageClick(Language language);
    }
}
