/*
 * Fills an admin grid cell for each learning resource with its title, body, thumbnail, start and
 * end times, and status markers for visibility, thumbnail and pending state. Tapping a cell hands
 * the resource to the ResourceListener, which in LearningResourcesFragment opens an admin screen
 * for it.
 */
package app.resource;

import android.content.res.ColorStateList;
import android.graphics.Color;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AdminLearningResourceAdapter extends BaseAdapter {

    public List<LearningResource> resources;
    public ResourceListener listener;


    public AdminLearningResourceAdapter(List<LearningResource> resources, ResourceListener listener) {
        // Copies the list, so later changes to the caller's list don't alter what the adapter
        // shows.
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

        // Reuses a recycled cell when one is given, which is why every field and listener below is
        // set again on each call.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_learning_resource_admin, viewGroup, false);
        }

        TextView titleText = view.findViewById(R.id.title_txt);
        TextView bodyText = view.findViewById(R.id.body_txt);
        ImageView imageView = view.findViewById(R.id.img_view);
        View visibleIcon = view.findViewById(R.id.visible);
        View imageIcon = view.findViewById(R.id.has_img);
        View pendingIcon = view.findViewById(R.id.pending);

        TextView startText = view.findViewById(R.id.start_txt);
        TextView endText = view.findViewById(R.id.end_txt);


        // The visibility marker is tinted green when the resource is visible and red otherwise;
        // the thumbnail marker is red when there is no thumbnail.
        visibleIcon.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(resource.isVisible() ? "#1BE00D" : "#ff0000")));
        imageIcon.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(resource.getThumbnail() == null ? "#ff0000" : "#1BE00D")));
        // INVISIBLE rather than GONE keeps the marker's space, so the layout is the same whether
        // or not the resource is pending.
        pendingIcon.setVisibility(resource.isPending() ? View.VISIBLE : View.INVISIBLE);

        // Formats with a two-digit day, month and year and 24-hour time, in the default locale and
        // time zone.
        startText.setText(new SimpleDateFormat("dd/MM/yy HH:mm").format(resource.getStart()));
        endText.setText(new SimpleDateFormat("dd/MM/yy HH:mm").format(resource.getEnd()));

        titleText.setText(resource.getTitle());
        bodyText.setText(resource.getBody());


        // Shows the placeholder while the thumbnail loads, then scales the image to the view and
        // crops the centre.
        Picasso.get()
                .load(resource.getThumbnail())
                .placeholder(R.drawable.ic_you)
                .fit()
                .centerCrop()
                .into(imageView);

        // The listener is bound to this position's resource on each call, so a recycled cell never
        // reports the resource it showed before.
        view.setOnClickListener(v -> listener.onResourceSelected(resource));

        PushDownAnim.setPushDownAnimTo(view);

        return view;
    }
}
