/*
 * A RecyclerView that reports when vertical scrolling has stopped by sampling the scroll offset on
 * a delay. startScrollCheck records the offset and schedules the checker, which reposts itself
 * until two samples match and then notifies the listener.
 */
package co.uk.MiteVel.Dictionary.Articles;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ArticleScrollView extends RecyclerView {

    /**
     * Milliseconds between two offset samples, passed to postDelayed.
     */
    public int scrollCheckDelay = 100;
    public Runnable scrollStoppedChecker;
    public int lastScrollY;
    public OnScrollStoppedListener scrollStoppedListener;

    public ArticleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollStoppedChecker = () -> {
            int currentY = computeVerticalScrollOffset();
            // Equal samples mean no movement during one interval. Polling then ends, so
            // startScrollCheck must be called again to detect the next stop.
            if (lastScrollY - currentY == 0) {
                if (scrollStoppedListener != null) {
                    scrollStoppedListener.onScrollStopped();
                }
            }else {
                lastScrollY = computeVerticalScrollOffset();
                postDelayed(scrollStoppedChecker, scrollCheckDelay);
            }
        };
    }

    public void startScrollCheck() {
        lastScrollY = computeVerticalScrollOffset();
        postDelayed(scrollStoppedChecker, scrollCheckDelay);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        scrollStoppedListener = listener;
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }


}
