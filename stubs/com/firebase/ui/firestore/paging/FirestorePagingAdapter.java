// Stand-in for FirebaseUI for Cloud Firestore (not served on Maven Central): a paged RecyclerView adapter over a query.
package com.firebase.ui.firestore.paging;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Pages through the query with a PagedList (pages follow the last document of the page before), all on the main
 * looper. Loading states reach onLoadingStateChanged after the page they speak of is in the list.
 */
public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder>
        extends PagedListAdapter<DocumentSnapshot, VH> implements LifecycleEventObserver {
    private static final Executor MAIN = command -> new Handler(Looper.getMainLooper()).post(command);

    private static final DiffUtil.ItemCallback<DocumentSnapshot> SAME_DOCUMENT = new DiffUtil.ItemCallback<DocumentSnapshot>() {
        @Override
        public boolean areItemsTheSame(DocumentSnapshot oldItem, DocumentSnapshot newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(DocumentSnapshot oldItem, DocumentSnapshot newItem) {
            return Objects.equals(oldItem.getData(), newItem.getData());
        }
    };

    private final FirestorePagingOptions<T> options;
    private boolean listening;

    public FirestorePagingAdapter(FirestorePagingOptions<T> options) {
        super(SAME_DOCUMENT);
        this.options = options;
        if (options.owner != null) options.owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) startListening();
        else if (event == Lifecycle.Event.ON_STOP) stopListening();
        else if (event == Lifecycle.Event.ON_DESTROY) source.getLifecycle().removeObserver(this);
    }

    /** Loads the first page (once), on the main looper. */
    public void startListening() {
        listening = true;
        MAIN.execute(() -> {
            if (listening && getCurrentList() == null) {
                submitList(new PagedList.Builder<>(new Pages(), options.config)
                        .setNotifyExecutor(MAIN).setFetchExecutor(MAIN).build());
            }
        });
    }

    /**
     * Only clears the flag read before the first page is submitted, so an already loaded list
     * keeps paging, whereas FirebaseUI's stopListening removes its observers.
     */
    public void stopListening() {
        listening = false;
    }

    protected void onLoadingStateChanged(LoadingState state) {
    }

    private void post(LoadingState state) {
        MAIN.execute(() -> onLoadingStateChanged(state));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, options.parser.parseSnapshot(getItem(position)));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    /** Pages keyed by the last document of the page before. */
    private final class Pages extends PageKeyedDataSource<DocumentSnapshot, DocumentSnapshot> {
        private List<DocumentSnapshot> load(Task<QuerySnapshot> task) {
            return task.isSuccessful() ? task.getResult().getDocuments() : null;
        }

        private DocumentSnapshot next(List<DocumentSnapshot> page, int requested) {
            return page.size() < requested ? null : page.get(page.size() - 1);
        }

        private void loaded(List<DocumentSnapshot> page, int requested) {
            post(LoadingState.LOADED);
            if (page.size() < requested) post(LoadingState.FINISHED);
        }

        @Override
        public void loadInitial(LoadInitialParams<DocumentSnapshot> params, LoadInitialCallback<DocumentSnapshot, DocumentSnapshot> callback) {
            post(LoadingState.LOADING_INITIAL);
            List<DocumentSnapshot> page = load(options.query.limit(params.requestedLoadSize).get());
            if (page == null) {
                post(LoadingState.ERROR);
                return;
            }
            callback.onResult(page, null, next(page, params.requestedLoadSize));
            loaded(page, params.requestedLoadSize);
        }

        @Override
        public void loadAfter(LoadParams<DocumentSnapshot> params, LoadCallback<DocumentSnapshot, DocumentSnapshot> callback) {
            post(LoadingState.LOADING_MORE);
            List<DocumentSnapshot> page = load(options.query.startAfter(params.key).limit(params.requestedLoadSize).get());
            if (page == null) {
                post(LoadingState.ERROR);
                return;
            }
            callback.onResult(page, next(page, params.requestedLoadSize));
            loaded(page, params.requestedLoadSize);
        }

        @Override
        public void loadBefore(LoadParams<DocumentSnapshot> params, LoadCallback<DocumentSnapshot, DocumentSnapshot> callback) {
            callback.onResult(Collections.<DocumentSnapshot>emptyList(), null);
        }
    }
}
