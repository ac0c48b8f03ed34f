// Stand-in for the TransparentTextTextView library (not served by any registry): a TextView whose
// text is cut out of its background, so what lies behind the view shows through the letters.
package it.gilvegliach.android.transparenttexttextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.TextView;

public class TransparentTextTextView extends TextView {

    public TransparentTextTextView(Context context) {
        this(context, null);
    }

    public TransparentTextTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TransparentTextTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The glyphs erase what is already drawn in the layer: the background.
        getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
