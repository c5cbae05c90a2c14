/*
 * Shows one row per article category, each with a title and a horizontal list of that category's
 * article previews. The outer ListAdapter diffs groups by category name. Binding a group builds a
 * fresh ArticleAdapter for its previews and attaches it to the row's nested RecyclerView with a
 * horizontal LinearLayoutManager. The single ArticleListener passed in is shared by every inner
 * adapter, so clicks in any category reach the same handler. The Context is held only to build
 * those layout managers.
 */
package app.article.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.Article.ArticleGroup;
import co.uk.SpeedSwedish.R;

public class ArticleGroupAdapter extends ListAdapter<ArticleGroup, ArticleGroupAdapter.ArticleGroupViewHolder> {

    public Context context;
    public Resources resources;
    public ArticleListener listener;

    public ArticleGroupAdapter(Resources resources, Context context, ArticleListener articleListener) {
        super(groupDiff);
        this.resources = resources;
        this.context = context;
        listener = articleListener;
    }

    /**
     * Groups match, and count as unchanged, when their category names are equal. A group whose
     * previews change under the same name is therefore not rebound.
     */
    public static final DiffUtil.ItemCallback<ArticleGroup> groupDiff = new DiffUtil.ItemCallback<ArticleGroup>() {

        @Override
        public boolean areItemsTheSame(ArticleGroup oldItem, ArticleGroup newItem) {
            return oldItem.getCategoryName().equals(newItem.getCategoryName());
        }

        @Override
        public boolean areContentsTheSame(ArticleGroup oldItem, ArticleGroup newItem) {
            return oldItem.getCategoryName().equals(newItem.getCategoryName());
        }
    };

    @Override
    public ArticleGroupViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_article_group, parent, false);

        return new ArticleGroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ArticleGroupViewHolder holder, int position) {
        ArticleGroup group = getItem(position);

        ArticleGroupAdapter.ArticleGroupViewHolder.getCategoryTitleView(holder).setText(group.getCategoryName());

        // A new inner adapter is made on each bind, so a recycled row never keeps the previous
        // group's articles. Its first submitList starts from an empty list and inserts every
        // preview.
        ArticleAdapter innerAdapter = new ArticleAdapter(resources, listener);
        innerAdapter.submitList(group.getArticlePreviews());

        ArticleGroupAdapter.ArticleGroupViewHolder.getInnerRecycler(holder)
                .setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Fixed size tells the nested RecyclerView that changes in its adapter's contents do not
        // alter its own dimensions.
        ArticleGroupAdapter.ArticleGroupViewHolder.getInnerRecycler(holder)
                .setHasFixedSize(true);
        ArticleGroupAdapter.ArticleGroupViewHolder.getInnerRecycler(holder).setAdapter(innerAdapter);
    }

    /**
     * Holds the category title and the nested RecyclerView, both looked up once when the row is
     * inflated.
     */
    public static class ArticleGroupViewHolder extends RecyclerView.ViewHolder {

        public TextView categoryTitle;
        public RecyclerView innerRecycler;

        public ArticleGroupViewHolder(View itemView) {
            super(itemView);

            categoryTitle = itemView.findViewById(R.id.category_title_txt);
            innerRecycler = itemView.findViewById(R.id.inner_article_recycler);
        }

        public static TextView getCategoryTitleView(ArticleGroupViewHolder holder) {
            return holder.categoryTitle;
        }

        public static RecyclerView getInnerRecycler(ArticleGroupViewHolder holder) {
            return holder.innerRecycler;
        }
    }
}
