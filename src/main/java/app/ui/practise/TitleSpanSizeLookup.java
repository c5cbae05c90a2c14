/*
 * Gives header rows and every third item a span of 2 and all others 1, restarting the count after
 * each of up to two header positions.
 */
package app.ui.practise;

import androidx.recyclerview.widget.GridLayoutManager;

public class TitleSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    /**
     * 99 means no header applies before position 99 until a setter is called.
     */
    public int firstHeaderPosition = 99, secondHeaderPosition = 99;

    @Override
    public int getSpanSize(int position) {
        if (position == firstHeaderPosition) {
            return 2;
        } else if (position > firstHeaderPosition && position < secondHeaderPosition) {
            // E.g. headers at 0 and 7: positions 1 and 4 span 2, positions 2, 3, 5 and 6 span 1,
            // and after the second header position 10 spans 2.
            return (position - 1) % 3 == 0 ? 2 : 1;
        } else if (position == secondHeaderPosition) {
            return 2;
        } else if (position > secondHeaderPosition) {
            return (position - secondHeaderPosition) % 3 == 0 ? 2 : 1;
        } else {
            return position % 3 == 0 ? 2 : 1;
        }
    }

    public void setFirstHeaderPosition(int firstHeaderPosition) {
        this.firstHeaderPosition = firstHeaderPosition;
    }

    public void setSecondHeaderPosition(int secondHeaderPosition) {
        this.secondHeaderPosition = secondHeaderPosition;
    }
}
