/*
 * A background span whose tint keeps the RGB of a given color but takes its alpha from a separate
 * value. getBackgroundColor merges the two on every call and updateDrawState applies the result,
 * so (0x20, 0xffff0000) paints red at alpha 0x20.
 */
package app.article.list;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;

public class HighlightSpan extends BackgroundColorSpan {

    public int color, alpha = 0xff;

    public HighlightSpan(int a, int color) {
        super(color);
        alpha = a;
        this.color = color;
    }

    /**
     * Changes only this field, which later draws read through getBackgroundColor.
     */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getBackgroundColor() {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = getBackgroundColor();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(color);
        dest.writeFloat(alpha);
    }
}
