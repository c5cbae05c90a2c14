/*
 * Feeds a grid of liked memes: each item is a string placed into the Meme.url format together with
 * a language code and "jpeg", and the image is loaded with Picasso. The language is read once, in
 * the constructor, from the "memeTapLang" preference: true (also the default) gives "sv", false
 * gives "en".
 */
package app.meme.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.SpeedSwedish.R;

import app.util.PreferenceHelper;

import com.squareup.picasso.Picasso;

import java.util.List;

public class LikedMemeAdapter extends BaseAdapter {
    /**
     * Meme identifiers in grid order; the fragment maps tapped positions back into the same list.
     */
    public List<String> items;
    public boolean swedishLanguage;

    public LikedMemeAdapter(List<String> items, Context context) {
        this.items = items;
        swedishLanguage = PreferenceHelper.getPreferences(context).getBoolean("memeTapLang", true);

    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        String url = getItem(i);
        View view;
        // Inflates a new cell only when the grid has no recycled view to reuse.
        if (convertView == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_liked_meme, viewGroup, false);
        else
            view = convertView;

        ImageView memeView = view.findViewById(R.id.meme_img);

        // HIGH priority lets visible grid images load ahead of other queued Picasso requests.
        Picasso.get().load(String.format(Meme.url, swedishLanguage ? "sv" :"en", url, "jpeg"))
                .placeholder(R.drawable.meme_placeholder)
                .priority(Picasso.Priority.HIGH)
                .into(memeView);

        memeView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        return view;
    }
}
