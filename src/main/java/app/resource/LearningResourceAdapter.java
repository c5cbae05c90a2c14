/*
 * Fills a grid cell for each learning resource with its title, body and thumbnail, and opens the
 * resource's link when the cell is tapped. The tap builds a view intent and leaves launching to
 * the ResourceListener, which also receives the title.
 */
package app.resource;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.uk.MiteVel.Models.LearningResource;
import co.uk.SpeedSwedish.R;

import com.squareup.picasso.Picasso;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.List;

public class LearningResourceAdapter extends BaseAdapter {

    public List<LearningResource> resources;
    public ResourceListener listener;


    public LearningResourceAdapter(List<LearningResource> resources, ResourceListener listener) {
        // Copies the list, so later changes to the caller's list don't alter what the grid shows.
        this.resources = new ArrayList<>(resources);
        this.listener = listener;
    }


    @Override
    public LearningResource getItem(int i) {
        return resources.get(i);
    }


    @Override
    public int getCount() {
        return resources.size();
    }


    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LearningResource resource = getItem(i);

        // Inflates a new cell only when no recycled cell is given.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_learning_resource, viewGroup, false);
        }

        TextView titleText = view.findViewById(R.id.title_txt);
        TextView bodyText = view.findViewById(R.id.body_txt);
        ImageView imageView = view.findViewById(R.id.img_view);

        titleText.setText(resource.getTitle());
        bodyText.setText(resource.getBody());


        // Shows the placeholder while loading, then fits and centre-crops the thumbnail to the
        // view.
        Picasso.get()
                .load(resource.getThumbnail())
                .placeholder(R.drawable.ic_you)
                .fit()
                .centerCrop()
                .into(imageView);

        // The listener starts the activity instead of this adapter, so it can handle a link that
        // no app can open.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getLink()));
            listener.launchIntent(intent, resource.getTitle());
        });

        PushDownAnim.setPushDownAnimTo(view);

        return view;
    }
}
