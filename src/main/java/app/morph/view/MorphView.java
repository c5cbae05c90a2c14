package app.morph.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The view side of {@link app.morph.button.ProgressButton}: a button that morphs into a spinning circle
 * (loading-button's CircularProgressButton). ProgressButton keeps the state and tells the view what to do.
 */
public interface MorphView {
    /** Keeps the fill colour and icon of the done state. */
    void setBitmap(int color, Bitmap bitmap);

    /** Progress gives way to done or stop: ends the spinning. */
    void showProgress();

    /** Starts showing the done state (fill colour and icon). */
    void showDone();

    /** Puts back the text and icons saved before morphing. */
    void restoreIcon();

    /** Saves and hides the text and icons before morphing back. */
    void hideIcons();

    /** Takes the view's measurements at its first draw. */
    void prepareView();

    /** Morphs the button into a circle; when done, the progress spins. */
    void startProgress();

    void drawProgress(Canvas canvas);

    void drawDone(Canvas canvas);

    /** Cancels a morph under way. */
    void stopMorphing();

    /** Ends whatever was showing, before morphing back. */
    void finishStop();

    void setClickable(boolean clickable);

    void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom);
}
