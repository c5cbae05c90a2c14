package app.util;

/**
 * Callback for progress updates
 */
public interface ProgressListener {
    /**
     * Receives the running count, which ContentDatabase starts at 50.
     */
    void onProgress(int progress);
}
