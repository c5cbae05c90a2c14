/*
 * Shows the latest articles as a list grouped by category. The host activity must implement
 * ArticleListener; it is handed to the adapter and receives the screen title. onCreateView binds
 * the views, builds the adapter and only then starts an asynchronous Firestore read of one
 * document. When that read completes, its article list is grouped and submitted to the adapter, or
 * an error message is shown, and the spinner is hidden in both cases.
 */
package app.article.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.Article.Article;
import co.uk.MiteVel.Models.Article.ArticlesDoc;
import co.uk.SpeedSwedish.R;

import com.google.firebase.firestore.FirebaseFirestore;

import app.util.UiUtils;

public class ArticleListFragment extends Fragment
{
    public RecyclerView recyclerView;
    public ProgressBar progressSpinner;
    public ArticleGroupAdapter adapter;
    public FirebaseFirestore db;
    public ArticleListener listener;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Attaching to a host that lacks ArticleListener fails at once with a RuntimeException, so
        // listener is set before onCreateView passes it to the adapter and calls setTitle.
        if(context instanceof ArticleListener)
        listener = (ArticleListener)context;
        else throw new RuntimeException("do the implementation m8!");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_article_list, container, false);
        findViews(v);
        // initRecycler has to run before loadArticles, because the completion callback calls
        // adapter.submitList and needs the adapter to exist by then.
        initRecycler();
        loadArticles();
        listener.setTitle("Latest Articles");
        return v;
    }

    public final void findViews(View v)
    {
        recyclerView = v.findViewById(R.id.main_article_recycler);
        progressSpinner = v.findViewById(R.id.progress_spinner);
    }

    public final void loadArticles()
    {
        progressSpinner.setVisibility(View.VISIBLE);
        db = FirebaseFirestore.getInstance();
        // All articles come from a single document, whose list field is read through ArticlesDoc,
        // rather than from one document per article.
        db.collection("articles").
                document("world").
                get().
                addOnCompleteListener(task -> {
                    if(task.isSuccessful())
                    {
                        ArticlesDoc doc = task.getResult().toObject(ArticlesDoc.class);
                        // toObject gives null for a missing document; then nothing is submitted
                        // and the list stays empty.
                        if(doc != null) adapter.submitList(Article.groupIntoCategories(doc.getList()));
                    }
                    else UiUtils.showMessage("Error Getting Articles", task.getException().getLocalizedMessage(), 10000, getActivity());
                    // This runs after both success and failure, so the spinner is hidden whatever
                    // the outcome.
                    progressSpinner.setVisibility(View.GONE);
                });
    }

    public final void initRecycler()
    {
        adapter = new ArticleGroupAdapter(getResources(), getContext(), listener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
