/*
 * Shows the signed-in user's liked memes in a grid and, when one is tapped, loads the full meme
 * from RemoteDataStore and hands it to the MemeListener. onCreateView binds the views first and
 * then fills them, because loadLikedMemes writes to the grid and the empty-state text. With no
 * user, or with no liked memes, only a message is shown and no adapter is set.
 */
package app.meme.comments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Dictionary.Memes.MemePagingAdapter;
import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import app.util.RemoteDataStore;
import app.util.UiUtils;

public class LikedMemesFragment extends Fragment  {

    public LikedMemeAdapter likedAdapter;

    /**
     * Stays null when the no-argument constructor is used; taps then still fetch the meme, but
     * nothing opens.
     */
    public MemePagingAdapter.MemeListener memeSelectListener;
    public GridView gridView;
    public ProgressBar progressSpinner;
    public TextView emptyText;

    public LikedMemesFragment() {

    }

    public LikedMemesFragment(MemePagingAdapter.MemeListener listener) {
        this.memeSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_liked_memes, container, false);
        bindViews(view);
        loadLikedMemes();


        return view;
    }

    public final void bindViews(View view) {
        gridView = view.findViewById(R.id.grid_view);
        progressSpinner = view.findViewById(R.id.progress_spinner);
        emptyText = view.findViewById(R.id.liked_txt);
    }

    public final void loadLikedMemes() {
        User user = User.getCurrentUser();
        if (user != null) {
            // A null or empty liked list shows the prompt instead of an empty grid.
            if (user.getLikedMemes() == null || user.getLikedMemes().size() == 0) {
                emptyText.setText("The memes you like will be saved here!");
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                // The adapter and the click handler share user.getLikedMemes(), so a grid position
                // is also an index into that list.
                likedAdapter = new LikedMemeAdapter(user.getLikedMemes(), getContext());
                gridView.setAdapter(likedAdapter);
                gridView.setOnItemClickListener((adapterView, view, i, l) -> {
                    Log.d("kesD", "setupGrid: click");
                    progressSpinner.setVisibility(View.VISIBLE);
                    // The spinner shows while the meme loads and is hidden after both success and
                    // failure.
                    RemoteDataStore.getMeme(user.getLikedMemes().get(i)).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if (memeSelectListener != null) {
                                // Opens the meme's comments, passing null as the second argument.
                                memeSelectListener.onCommentsClicked(task.getResult().toObject(Meme.class), null);
                            }
                        } else {
                            UiUtils.showErrorAlert("Sorry, something went wrong", "Unfortunately, the meme could not be loaded. Please try again later.", 7500, getActivity());
                        }
                        progressSpinner.setVisibility(View.GONE);
                    });
                });
                // Only logs the selected index; selecting an item triggers no loading.
                gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.d("kesD", "onItemSelected: i: " + i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        } else {
            emptyText.setText("You must be logged in to save your favourite memes here.");
            emptyText.setVisibility(View.VISIBLE);
        }
    }


}
