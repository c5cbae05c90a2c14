/*
 * Passes a seek bar's position to a callback only when the user lets go of the thumb, so
 * intermediate drag positions never reach the callback.
 */
package app.util;

import android.widget.SeekBar;

public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public ProgressCallback listener;

    public ProgressSeekListener(ProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onProgress(seekBar.getProgress());
    }


    public interface ProgressCallback {
        void onProgress(int progress);
    }
}
