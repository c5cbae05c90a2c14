/*
 * Lifecycle states that ProgressButton switches on to choose what to draw and do next.
 */
package app.morph.button;

public enum ButtonState {
    BEFORE_DRAW,
    IDLE,
    MORPHING,
    MORPHING_REVERT,
    WAITING_PROGRESS,
    PROGRESS,
    WAITING_DONE,
    DONE,
    WAITING_TO_STOP,
    STOPPED;
}
