package app.meme.comments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Reports the page a PagerSnapHelper settles on to an OnPageChangedListener.
 */
public class PagerScrollListener extends RecyclerView.OnScrollListener{

    public final PagerSnapHelper snapHelper;
    /**
     * 0 reports changes while scrolling. 1 reports only when the scroll state returns to idle (0).
     */
    public final int settleMode;
    public final boolean notifyOnFirst;
    public final OnPageChangedListener listener;
    public int currentPosition;

    public PagerScrollListener(PagerSnapHelper snapHelper, int settleMode, boolean notifyOnFirst, OnPageChangedListener listener){
        this.snapHelper = snapHelper;
        this.settleMode = settleMode;
        this.notifyOnFirst = notifyOnFirst;
        this.listener = listener;
        // -1 means no page is known yet.
        this.currentPosition = -1;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        super.onScrollStateChanged(recyclerView, state);
        // if settle only allowed when scroll has stopped

        if(settleMode == 1 && state == 0){
            updatePosition(findSnapPosition(recyclerView));
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // if settle mode fast or has no position then use the update position if layout changes
        if(settleMode == 0 || !hasPosition()) {
            // detect change in positions and update position here
            updatePosition(findSnapPosition(recyclerView));
        }
    }

    public final int findSnapPosition(RecyclerView recyclerView){
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if(lm == null){
            return -1;
        }
        View snapView = snapHelper.findSnapView(lm);
        // No layout manager or snap view gives -1. Storing it makes hasPosition false again.
        if(snapView == null){
            return -1;
        }
        return lm.getPosition(snapView);
    }

    public final boolean hasPosition(){
        return currentPosition != -1;
    }

    public final void updatePosition(int newPosition){
        if(currentPosition != newPosition){
            // update position
            if((notifyOnFirst && !hasPosition()) || hasPosition()){
                listener.onPageChanged(newPosition);
            }
            // else (position newly set to a position) and not already having one set and not allowed (notifyOnFirst = false)
            currentPosition = newPosition;
        }
    }

    public interface OnPageChangedListener{
        void onPageChanged(int position);
    }
}
