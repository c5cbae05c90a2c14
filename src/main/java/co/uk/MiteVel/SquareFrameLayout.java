/*
 * Frame layout that measures itself square, sized from its width.
 */
package co.uk.MiteVel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout
{

    public SquareFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Reusing the width spec for height turns, for example, exactly 300px into 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
