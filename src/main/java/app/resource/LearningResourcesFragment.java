/*
 * Loads learning resources from the remote store into a grid and reacts to taps on them.
 * loadResources shows a spinner, converts each returned document into a LearningResource, and
 * passes the list to showResources. showResources uses the admin adapter for an admin user and the
 * plain adapter otherwise. This fragment is the listener for both adapters: admin taps open
 * ResourceAdminFragment on top, and other taps launch the resource's link. Pulling down reruns
 * loadResources.
 */
package app.resource;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.uk.MiteVel.ExpandableHeightGridView;
import co.uk.MiteVel.Models.LearningResource;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.RemoteDataStore;
import app.util.UiUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public class LearningResourcesFragment extends Fragment implements ResourceListener {

    public ExpandableHeightGridView gridView;
    public ProgressBar progressSpinner;
    public TextView noResourcesText;
    public SwipeRefreshLayout refreshLayout;


    public LearningResourcesFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_learning_resources, container, false);

        // bindViews must come first, since loading and the refresh setup use the fields it fills.
        bindViews(v);
        loadResources();
        setupRefresh();

        return v;
    }


    @Override
    public void onResourceSelected(LearningResource resource) {

        // Adds the admin screen over the container instead of replacing it, and the back stack
        // entry lets Back remove it again.
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        ResourceAdminFragment fragment = new ResourceAdminFragment(resource);
        ft.add(R.id.tools_frame, fragment);
        ft.commit();
    }


    @Override
    public void launchIntent(Intent i, String resourceTitle) {

        try {
            // If starting fails, for example when no installed app handles the link, the user sees
            // an alert and the exception is recorded in Crashlytics.
            startActivity(i);
        } catch (Exception e) {
            UiUtils.showErrorAlert("Couldn't open link",
                    "Sorry, there was an issue with the link of this resource.",
                    7500, getActivity());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The analytics event is logged whether or not the link opened.
        Bundle bundle = new Bundle();
        bundle.putString("resource", resourceTitle);

        FirebaseAnalytics.getInstance(getContext()).logEvent("resource_selected", bundle);

    }


    public final void showResources(List<LearningResource> resources) {
        BaseAdapter adapter = null;

        // Admin status decides which adapter is used, and so which of the two listener methods a
        // tap reaches.
        if (User.getCurrentUser() != null && User.getCurrentUser().isAdmin()) {
            adapter = new AdminLearningResourceAdapter(resources, this);
        } else {
            adapter = new LearningResourceAdapter(resources, this);
        }

        gridView.setAdapter(adapter);
        gridView.setExpanded(true);

        // This only turns the message on; loadResources hides it at the start of each load, so a
        // refresh that finds resources leaves it hidden.
        if (resources == null || resources.size() == 0) {
            noResourcesText.setVisibility(View.VISIBLE);
        }
    }


    public final void bindViews(View v) {
        gridView = v.findViewById(R.id.grid_view);
        progressSpinner = v.findViewById(R.id.progress_spinner);
        noResourcesText = v.findViewById(R.id.no_resources_txt);
        refreshLayout = v.findViewById(R.id.refresh_resources);
    }



    public final void loadResources() {
        progressSpinner.setVisibility(View.VISIBLE);
        // Hiding the empty-list message here means each refresh starts without it.
        noResourcesText.setVisibility(View.GONE);

        RemoteDataStore.getResources()
                .addOnCompleteListener(t -> {
                    if (t.isSuccessful()) {
                        List<LearningResource> resources = new ArrayList<>();
                        for (QueryDocumentSnapshot document : t.getResult()) {
                            try {
                                // A document that fails to convert is logged and skipped, so one
                                // bad entry doesn't stop the rest from showing.
                                LearningResource r = document.toObject(LearningResource.class);
                                // The resource id is taken from the document's key.
                                r.setId(document.getId());
                                resources.add(r);
                            } catch (Exception e) {
                                Log.d("kesD", "loadData: e: " + e.getMessage());
                            }
                        }

                        showResources(resources);
                    } else {
                        // On failure the existing grid is left as it is, and only an alert with
                        // the exception's message is shown.
                        UiUtils.showErrorAlert("Error", t.getException().getLocalizedMessage(), 7500, getActivity());
                    }

                    // This runs on success and failure alike, so both the spinner and the
                    // pull-to-refresh indicator stop.
                    progressSpinner.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                });
    }



    public final void setupRefresh() {
        refreshLayout.setOnRefreshListener(this::loadResources);
    }


}
