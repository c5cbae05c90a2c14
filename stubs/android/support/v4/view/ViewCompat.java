// Stand-in for the support library's ViewCompat (com.android.support:support-v4 is not served on Maven Central),
// with the one member HelloCharts calls.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
