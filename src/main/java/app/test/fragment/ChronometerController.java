/*
 * Wraps a Chronometer so that it can be paused and resumed without losing elapsed time. It starts
 * stopped with a zero offset, so the first resume counts from zero.
 */
package app.test.fragment;

import android.os.SystemClock;
import android.widget.Chronometer;

public class ChronometerController {

    public Chronometer chronometer;
    public long elapsedOffset;
    public boolean running;

    public ChronometerController(Chronometer chronometer) {
        this.chronometer = chronometer;
    }

    public Chronometer getChronometer() {
        return chronometer;
    }

    public void pause() {
        if (running) {
            chronometer.stop();
            // For example, if the display had reached 5 seconds, the offset becomes 5000 ms.
            elapsedOffset = SystemClock.elapsedRealtime() - chronometer.getBase();
            running = false;
        }
    }


    public void resume() {
        if (!running) {
            // The base is moved back by the saved offset, so a display paused at 5 seconds
            // continues from 5 seconds.
            chronometer.setBase(SystemClock.elapsedRealtime() - elapsedOffset);
            chronometer.start();
            running = true;
        }
    }

}
