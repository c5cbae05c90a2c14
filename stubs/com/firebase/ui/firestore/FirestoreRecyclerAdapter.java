// Stand-in for FirebaseUI for Cloud Firestore (not served on Maven Central): a RecyclerView adapter over a live query.
package com.firebase.ui.firestore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.List;
import java.util.Objects;

/**
 * Listens to the query (from ON_START to ON_STOP of the options' lifecycle owner, or between startListening and
 * stopListening) and tells the RecyclerView which rows were inserted, removed, moved or changed.
 */
public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements LifecycleEventObserver {
    private final FirestoreRecyclerOptions<T> options;
    private final ObservableSnapshotArray<T> snapshots;
    private ListenerRegistration registration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.options = options;
        this.snapshots = new ObservableSnapshotArray<>(options.parser);
        if (options.owner != null) options.owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) startListening();
        else if (event == Lifecycle.Event.ON_STOP) stopListening();
        else if (event == Lifecycle.Event.ON_DESTROY) source.getLifecycle().removeObserver(this);
    }

    public void startListening() {
        if (registration != null) return;
        // Query errors are dropped in this stub, since only non-null results are shown, whereas
        // FirebaseUI passes them to the adapter's onError.
        registration = options.query.addSnapshotListener((value, error) -> {
            if (value != null) show(value.getDocuments());
        });
    }

    public void stopListening() {
        if (registration == null) return;
        registration.remove();
        registration = null;
        snapshots.snapshots.clear();
        notifyDataSetChanged();
    }

    private void show(List<DocumentSnapshot> next) {
        List<DocumentSnapshot> previous = snapshots.snapshots;
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return previous.size();
            }

            @Override
            public int getNewListSize() {
                return next.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return previous.get(oldPosition).getId().equals(next.get(newPosition).getId());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return Objects.equals(previous.get(oldPosition).getData(), next.get(newPosition).getData());
            }
        });
        snapshots.snapshots = next;
        diff.dispatchUpdatesTo(this);
        onDataChanged();
    }

    /** Called after each new result of the query has been applied. */
    public void onDataChanged() {
    }

    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    public T getItem(int position) {
        return snapshots.get(position);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
