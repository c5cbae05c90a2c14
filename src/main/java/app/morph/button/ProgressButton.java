/*
 * Drives a MorphView through a morph, progress and done sequence as a state machine over
 * ButtonState. Each method switches on the current state and calls view methods, changes the
 * state, or both. States a method does not list are ignored or go to its default branch. A new
 * instance starts in BEFORE_DRAW, and the first draw moves it to IDLE, so a start requested before
 * that is held as WAITING_PROGRESS until draw runs.
 */
package app.morph.button;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import app.morph.view.MorphView;

public final class ProgressButton {
    public final MorphView view;
    public ButtonState state;

    public final void onBitmapReady(int color, Bitmap bitmap) {
        this.view.setBitmap(color, bitmap);
        switch (this.state) {
            // PROGRESS falls through into STOPPED, so the view shows progress, then done, and the
            // state becomes DONE.
            case PROGRESS:
                this.view.showProgress();
            case STOPPED:
                this.view.showDone();
                state = ButtonState.DONE;
                break;
            // While still morphing, done is deferred: advance later turns WAITING_DONE into a
            // delayed showDone.
            case MORPHING:
                state = ButtonState.WAITING_DONE;
                break;
            default:
                state = ButtonState.DONE;
        }
    }

    public final ButtonState getState() {
        return this.state;
    }

    public final boolean isInProgress() {
        // WAITING_DONE counts as not in progress, even though showDone has not been called yet in
        // that state.
        return this.state == ButtonState.PROGRESS || this.state == ButtonState.MORPHING || this.state == ButtonState.WAITING_PROGRESS;
    }

    public final void advance() {
        switch (this.state) {
            case WAITING_DONE:
                // showDone runs 50 ms later on the calling thread's looper, while the state
                // already reads DONE.
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        ProgressButton.this.view.showDone();
                    }
                }, 50);
                state = ButtonState.DONE;
                break;
            case WAITING_TO_STOP:
                state = ButtonState.STOPPED;
                break;
            default:
                // Any other state, IDLE included, becomes PROGRESS.
                state = ButtonState.PROGRESS;
                break;
        }
    }

    public final void reset() {
        this.view.setClickable(true);
        this.view.restoreIcon();
        this.state = ButtonState.IDLE;
    }

    public final void startMorphing() {
        this.view.setClickable(false);
        this.state = ButtonState.MORPHING;
    }

    public final void morphWithoutIcons() {
        MorphView morphView = this.view;
        morphView.hideIcons();
        morphView.setClickable(false);
        morphView.setCompoundDrawables(null, null, null, null);
        this.state = ButtonState.MORPHING;
    }

    public final void draw(Canvas canvas) {
        switch (this.state) {
            case BEFORE_DRAW:
                // The first draw moves the button to IDLE; later draws in IDLE draw nothing here.
                this.state = ButtonState.IDLE;
                this.view.prepareView();
                return;
            case WAITING_PROGRESS:
                // The state is not changed here, so each draw in WAITING_PROGRESS repeats
                // prepareView and startProgress until another call moves it on.
                this.view.prepareView();
                this.view.startProgress();
                return;
            case PROGRESS:
                this.view.drawProgress(canvas);
                return;
            case DONE:
                this.view.drawDone(canvas);
                return;
            default:
                return;
        }
    }

    public final void stop() {
        switch (this.state) {
            // States not listed, such as IDLE or BEFORE_DRAW, leave stop without touching the
            // view.
            case MORPHING:
                this.view.stopMorphing();
                this.view.finishStop();
                break;
            case PROGRESS:
                // PROGRESS shows progress and then falls through to finishStop like the finished
                // states.
                this.view.showProgress();
            case WAITING_DONE:
            case STOPPED:
            case DONE:
                this.view.finishStop();
                break;
        }
    }

    public final void start() {
        switch (this.state) {
            // Before the first draw the view has not been prepared, so progress is recorded as
            // WAITING_PROGRESS and started by draw.
            case BEFORE_DRAW:
                this.state = ButtonState.WAITING_PROGRESS;
                return;
            // In IDLE the view starts progress directly; the state is not changed here.
            case IDLE:
                this.view.startProgress();
                return;
            default:
                return;
        }
    }

    public ProgressButton(MorphView view) {
        this.view = view;
        this.state = ButtonState.BEFORE_DRAW;
    }
}
