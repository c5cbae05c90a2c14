// Stand-in for the support library's ScrollerCompat (com.android.support:support-v4 is not served on Maven Central),
// with the members HelloCharts calls, over the platform's OverScroller.
package android.support.v4.widget;

import android.content.Context;
import android.widget.OverScroller;

public class ScrollerCompat {
    private final OverScroller scroller;

    private ScrollerCompat(Context context) {
        scroller = new OverScroller(context);
    }

    public static ScrollerCompat create(Context context) {
        return new ScrollerCompat(context);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    public int getCurrX() {
        return scroller.getCurrX();
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }

    public void abortAnimation() {
        scroller.abortAnimation();
    }
}
