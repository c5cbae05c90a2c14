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

import b.v.e.h_2;
import b.v.e.q;

import app.words.Language;

import co.uk.SpeedSwedish.R;

public class LanguageAdapter extends q<Language, LanguageAdapter.LanguageViewHolder> {
    public static final h_2.f_2<Language> DIFF_CALLBACK = new h_2.f_2<Language>() {
        @Override
        public boolean a(Language oldItem, Language newItem) {
            return false;
        }

        @Override
        public boolean b(Language oldItem, Language newItem) {
            return false;
        }
    };

    public OnLanguageClickListener listener;
    public boolean selectable;

    public LanguageAdapter(OnLanguageClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    public void setSelectable(boolean selectable){
        this.selectable = selectable;
        y();
    }

    @Override
    public void I(LanguageViewHolder holder, int position) {
        Language language = V(position);
        holder.languageText.setText(language.getName());
        holder.flagImage.setImageDrawable(language.getFlag());
        if (language.isLearnable()){
            holder.comingSoonText.setVisibility(View.VISIBLE);
            holder.b_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F0F0F0")));
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);  //0 means grayscale
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            holder.flagImage.setColorFilter(cf);
            holder.flagImage.setImageAlpha(128);
        }else{
            holder.flagImage.setColorFilter(null);
            holder.flagImage.setImageAlpha(255);
            holder.b_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FAFAFA")));
            holder.flagImage.setImageTintList(null);
            holder.comingSoonText.setVisibility(View.GONE);
            holder.b_4.setOnClickListener((view) -> {
                if (selectable)
                    listener.onLanguageClick(language);
            });
        }
    }

    @Override
    public int t(int viewType) {
        return R.layout.list_item_language_selection;
    }

    @Override
    public LanguageViewHolder K(ViewGroup parent, int layoutRes) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(layoutRes, parent, false);
        return new LanguageViewHolder(view);
    }

    public class LanguageViewHolder extends RecyclerView.e0{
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
