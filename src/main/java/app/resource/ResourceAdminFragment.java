/*
 * Shows an editing screen for a single learning resource and writes the edits back to a remote
 * store. The screen can save the resource, delete it, or replace its thumbnail image. onCreateView
 * restores the resource from the fragment arguments, then binds the views, fills them, attaches
 * listeners and builds the progress dialog, in that order. The switches and the end calendar write
 * into the shared resource object as soon as they change. The text fields are copied into it only
 * when validateInput passes, just before saving.
 */
package app.resource;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import co.uk.MiteVel.Models.LearningResource;
import co.uk.SpeedSwedish.R;

import com.google.android.material.textfield.TextInputEditText;

import app.util.RemoteDataStore;
import app.util.UiUtils;

import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ResourceAdminFragment extends Fragment {


    /**
     * Request code for the image picker; onActivityResult checks for the literal 1, which matches
     * this value.
     */
    private static final int PICK_IMAGE_CODE = 1;
    /**
     * Shared model that every listener and callback reads and mutates; it is sent to the store
     * only by submitResource.
     */
    public LearningResource resource;
    public ImageView thumbnailView;
    public ProgressBar imageSpinner;
    public TextInputEditText titleInput, bodyInput, linkInput, languagesInput, startInput, endInput;
    public SwitchCompat visibleSwitch, pendingSwitch;
    public Button submitButton, instagramButton, linkButton, deleteButton;
    public CalendarView endCalendar;
    public ProgressDialog progressDialog;

    public ResourceAdminFragment(LearningResource resource) {
        this.resource = resource;
        // kept in the arguments too: the system recreates the fragment with the empty constructor
        Bundle args = new Bundle();
        args.putSerializable("resource", resource);
        setArguments(args);
    }

    /**
     * Leaves resource null until onCreateView reads it back from the arguments.
     */
    public ResourceAdminFragment() {

    }

    public final void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_CODE);
    }

    /**
     * Needs bindViews to have run and the resource to have non-null start and end dates. Languages
     * are shown in the bracketed form, for example "[en, sv]", which validateInput strips again on
     * save. Setting the calendar's minimum date to the start date keeps any end date picked there
     * from falling before the start.
     */
    public final void populateFields() {
        titleInput.setText(resource.getTitle());
        bodyInput.setText(resource.getBody());
        linkInput.setText(resource.getLink());
        languagesInput.setText(Arrays.toString(resource.getLangs().toArray()));
        startInput.setText(resource.getStart().toString());
        endInput.setText(resource.getEnd().toString());
        visibleSwitch.setChecked(resource.isVisible());
        pendingSwitch.setChecked(resource.isPending());
        endCalendar.setMinDate(resource.getStart().getTime());
        endCalendar.setDate(resource.getEnd().getTime());
        Picasso.get().load(resource.getThumbnail())
                .placeholder(R.drawable.ic_you)
                .fit()
                .centerCrop()
                .into(thumbnailView);
    }

    /**
     * The button stays disabled while the save is pending, so repeated taps cannot send parallel
     * saves. It is re-enabled and the dialog dismissed on both success and failure. On success the
     * screen pops back.
     */
    public final void submitResource() {
        if (validateInput()) {
            progressDialog.show();
            submitButton.setEnabled(false);
            RemoteDataStore.saveResource(resource).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    UiUtils.showSuccessAlert("Updated Successfully", "Refresh to see changes", 5000, getActivity());
                    getActivity().onBackPressed();
                } else {
                    UiUtils.showErrorAlert("Update Failed", task.getException().getLocalizedMessage(), 7500, getActivity());
                }
                progressDialog.dismiss();
                submitButton.setEnabled(true);
            });
        }
    }

    public final void setupListeners() {
        // Any change to visibility, on or off, unchecks pending first. If pending was on, its own
        // listener also clears the pending flag on the resource.
        visibleSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            pendingSwitch.setChecked(false);
            resource.setVisible(b);
        });

        pendingSwitch.setOnCheckedChangeListener((compoundButton, b) -> resource.setPending(b));

        endCalendar.setOnDateChangeListener((calendarView, i, i1, i2) -> {
            // CalendarView supplies a 0-based month, as GregorianCalendar expects, so (2024, 0,
            // 15) gives 15 January at local midnight.
            Date newEndDate = new GregorianCalendar(i, i1, i2).getTime();
            resource.setEnd(newEndDate);
            endInput.setText(newEndDate.toString());
        });

        thumbnailView.setOnClickListener(v -> pickImage());

        submitButton.setOnClickListener(v -> submitResource());

        // The Instagram button works only when the resource has a username; otherwise it stays
        // disabled with its layout text.
        if (resource.getInstaUsername() != null) {
            instagramButton.setText(String.format("@%s Instagram", resource.getInstaUsername()));
            instagramButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + resource.getInstaUsername()))));
            instagramButton.setEnabled(true);
        } else
            instagramButton.setEnabled(false);


        linkButton.setOnClickListener(v -> {
            try {
                // Opens whatever is currently typed, saved or not; the field error shows only when
                // no installed app can handle the URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkInput.getText().toString())));
            } catch (ActivityNotFoundException e) {
                linkInput.setError("Invalid link");
            }
        });

        deleteButton.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle("Delete learning resource?")
                .setMessage("Are you sure you want to delete this learning resource?")
                .setPositiveButton(getString(R.string.delete), (dialogInterface, i) -> {
                    // The confirmation closes before the progress dialog opens; the Cancel button
                    // has no listener, so it only dismisses.
                    dialogInterface.dismiss();
                    progressDialog.show();

                    // Deletes by id alone; on success the screen pops back, and the progress
                    // dialog is closed in either outcome.
                    RemoteDataStore.deleteResource(resource.getId()).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            UiUtils.showSuccessAlert("Delete successful", "" , 2500, getActivity());
                            getActivity().onBackPressed();
                        } else {
                            UiUtils.showErrorAlert("Delete failed", "Sorry, couldn't delete the learning resource." , 7500, getActivity());
                        }
                        progressDialog.dismiss();
                    });
                }).setNegativeButton(getString(R.string.cancel),
                null)
                .create().show());
    }

    public final void setupProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        // Cancelable, so the user can hide it while a request continues; the completion callbacks
        // still call dismiss afterwards.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Doing something...");
    }

    /**
     * Checks the fields in order, and only the first empty one gets an error; a field holding only
     * spaces counts as empty. Start and end are not checked here because the end date is already
     * written to the resource by the calendar listener.
     */
    public final boolean validateInput() {
        if (titleInput.getText().toString().trim().length() == 0) {
            titleInput.setError("Enter a title");
            return false;
        } else if (bodyInput.getText().toString().trim().length() == 0) {
            bodyInput.setError("Enter a body");
            return false;
        } else if (linkInput.getText().toString().trim().length() == 0) {
            linkInput.setError("Enter a link");
            return false;
        } else if (languagesInput.getText().toString().trim().length() == 0) {
            languagesInput.setError("Enter languages");
            return false;
        } else {

            List<String> languages = new ArrayList<>();
            // Splits on commas, then removes all punctuation from each piece, so "[en, sv]"
            // becomes "en" and "sv". A hyphen is also punctuation, so "pt-BR" is stored as "ptBR".
            for (String lang : languagesInput.getText().toString().trim().split(","))
                languages.add(lang.replaceAll("\\p{Punct}", "").trim());


            resource.setLangs(languages);
            // Title, body and link are stored untrimmed, although their emptiness was tested on
            // trimmed text.
            resource.setTitle(titleInput.getText().toString());
            resource.setBody(bodyInput.getText().toString());
            resource.setLink(linkInput.getText().toString());
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results that carry no URI.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            imageSpinner.setVisibility(View.VISIBLE);
            Uri localImage = data.getData();

            // Upload the picked image, then show it from its remote location as the thumbnail
            FirebaseStorage.getInstance("gs://storage.example")
                    .getReference("other/learningResources")
                    .child(resource.getId())
                    .putFile(localImage)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // The upload result gives a storage reference whose download URL
                            // becomes the thumbnail. Because the object is named by the resource
                            // id, a later pick replaces the earlier file.
                            task.getResult().getStorage().getDownloadUrl().addOnCompleteListener(remoteUriTask -> {

                                if (remoteUriTask.isSuccessful()) {
                                    Uri remoteImage = remoteUriTask.getResult();
                                    Log.d("kesD", "onActivityResult: remote uri: " + remoteImage + " | local uri: " + localImage);
                                    // The new thumbnail lives only in the in-memory resource until
                                    // the resource is submitted.
                                    resource.setThumbnail(remoteImage.toString());
                                    Picasso.get().load(resource.getThumbnail())
                                            .placeholder(R.drawable.ic_you)
                                            .fit()
                                            .centerCrop()
                                            .into(thumbnailView);

                                } else {
                                    UiUtils.showErrorAlert("Failed to upload", "Sorry, the image failed to upload.", 7500, getActivity());
                                }
                                // The spinner is hidden after both outcomes of the URL lookup, and
                                // in the upload-failure branch below.
                                imageSpinner.setVisibility(View.GONE);

                            });
                        } else {
                            imageSpinner.setVisibility(View.GONE);
                            UiUtils.showErrorAlert("Failed to upload", "Sorry, the image failed to upload.", 7500, getActivity());

                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_resource_admin, container, false);
        // When the arguments are present they replace any resource set through the constructor,
        // which also covers recreation through the empty constructor.
        if (getArguments() != null) resource = (LearningResource) getArguments().getSerializable("resource");

        bindViews(root);
        // Fields are filled before listeners exist, so setting the switches here does not trigger
        // their listeners, such as the one that clears pending.
        populateFields();
        setupListeners();
        setupProgressDialog();

        return root;
    }

    /**
     * Must run before any other method here, since all of them use these view fields.
     */
    public final void bindViews(View root) {
        thumbnailView = root.findViewById(R.id.img_view);
        titleInput = root.findViewById(R.id.title_inp);
        bodyInput = root.findViewById(R.id.body_inp);
        linkInput = root.findViewById(R.id.link_inp);
        languagesInput = root.findViewById(R.id.lang_inp);
        startInput = root.findViewById(R.id.start_inp);
        endInput = root.findViewById(R.id.end_inp);
        visibleSwitch = root.findViewById(R.id.visible_switch);
        pendingSwitch = root.findViewById(R.id.pending_switch);
        endCalendar = root.findViewById(R.id.end_calendar);
        imageSpinner = root.findViewById(R.id.img_spinner);
        submitButton = root.findViewById(R.id.submit_btn);
        instagramButton = root.findViewById(R.id.instagram_btn);
        linkButton = root.findViewById(R.id.link_btn);
        deleteButton = root.findViewById(R.id.delete_btn);
    }

}
