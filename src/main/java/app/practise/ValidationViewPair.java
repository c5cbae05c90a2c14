/*
 * Holds a validation frame view together with its image view, so both can be passed and stored as
 * one value.
 */
package app.practise;

import android.widget.ImageView;

import co.uk.MiteVel.Utils.ValidationViews.ValidationFrameView;

public class ValidationViewPair {
    public ValidationFrameView validationView;
    public ImageView imageView;

    public ValidationViewPair(ValidationFrameView validationView, ImageView imageView){
        this.validationView = validationView;
        this.imageView = imageView;
    }
}
