/*
 * Declares two callbacks for a host: one receives a selected learning resource, the other an
 * intent with a title.
 */
package app.resource;

import android.content.Intent;

import co.uk.MiteVel.Models.LearningResource;

public interface ResourceListener {
    void onResourceSelected(LearningResource learningResource);
    void launchIntent(Intent intent, String title);
}
