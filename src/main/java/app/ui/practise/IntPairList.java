/*
 * Stores two ints both as final fields and as the list's only two elements, first then second.
 */
package app.ui.practise;

import java.util.ArrayList;

public class IntPairList extends ArrayList<Integer> {
    public final int first;
    public final int second;

    public IntPairList(PractiseCategoryFragment fragment, int first, int second) {
        this.first = first;
        this.second = second;

        add(first);
        add(second);
    }
}
