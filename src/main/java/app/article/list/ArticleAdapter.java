/*
 * Shows article previews as rows in a RecyclerView, using ListAdapter so that each newly submitted
 * list is diffed against the old one by article id. Binding a row fills in the title, a lowercased
 * relative-time line with an optional word count, and a thumbnail loaded through Picasso. It also
 * sets a click handler that sends the article's id and title to the ArticleListener given at
 * construction. Resources are kept only to format the relative time.
 */
package app.article.list;

import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.Article.ArticleBase;
import co.uk.SpeedSwedish.R;

import app.util.UiUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ArticleAdapter extends ListAdapter<ArticleBase, ArticleAdapter.ArticleViewHolder> {

    public Resources resources;
    public ArticleListener listener;

    public ArticleAdapter(Resources resources, ArticleListener articleListener) {
        super(articleDiff);
        this.resources = resources;
        listener = articleListener;
    }

    /**
     * Items match, and also count as unchanged, whenever their ids are equal. An entry that keeps
     * its id while other fields change is therefore not rebound.
     */
    public static final DiffUtil.ItemCallback<ArticleBase> articleDiff = new DiffUtil.ItemCallback<ArticleBase>() {

        @Override
        public boolean areItemsTheSame(ArticleBase oldItem, ArticleBase newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(ArticleBase oldItem, ArticleBase newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_article, parent, false);

        return new ArticleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        ArticleBase article = getItem(position);

        ArticleViewHolder.getTitleView(holder).setText(article.getTitle());

        String dateAgo = UiUtils.formatRelativeTime(resources, article.getDate().getTime(),
                true, false);

        // The word count is appended only when it is positive. With 350 words the line gains " -
        // 350 words", and the whole line, relative time included, is then lowercased.
        if(article.getWordCount() > 0)
            dateAgo = dateAgo + String.format(" - %d words", article.getWordCount());

        ArticleViewHolder.getTimeAgoView(holder).setText(dateAgo.toLowerCase());

        // A missing thumbnail gives a null Uri, which is still passed to Picasso. Picasso then
        // cancels any pending load for that ImageView and shows the placeholder, so a recycled row
        // does not keep an older article's image.
        Uri thumbUri = article.getThumbnail() != null ? Uri.parse(article.getThumbnail()) : null;
        RequestCreator requestCreator = Picasso.get()
                .load(thumbUri);
        requestCreator.placeholder(R.drawable.ic_newspaper_2);
        // fit() waits for the ImageView's measured size and centerCrop() fills it, cropping the
        // overflow. Picasso only allows centerCrop once a target size is known, and fit supplies
        // that size.
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.into(ArticleViewHolder.getThumbnailView(holder));

        // The listener is set again on every bind, so a recycled row reports the article now bound
        // to it rather than the one it showed before. The library's push-down press effect is
        // attached to the row here as well.
        holder.itemView.setOnClickListener(view -> listener.onArticleClick(article.getId(), article.getTitle()));
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(holder.itemView);
    }

    /**
     * Looks up the three child views once when a row is inflated, so binding does not repeat
     * findViewById. The static getters only return these fields.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView timeAgoText;
        public ImageView thumbnailImage;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            thumbnailImage = itemView.findViewById(R.id.article_thumbnail_img);
            titleText = itemView.findViewById(R.id.title_txt);
            timeAgoText = itemView.findViewById(R.id.time_ago_txt);
        }

        public static TextView getTitleView(ArticleViewHolder holder) {
            return holder.titleText;
        }

        public static TextView getTimeAgoView(ArticleViewHolder holder) {
            return holder.timeAgoText;
        }

        public static ImageView getThumbnailView(ArticleViewHolder holder) {
            return holder.thumbnailImage;
        }
    }

}
