/*
 * Span that draws and measures text with a given Typeface object, faking any bold or italic the
 * paint already had that the new typeface lacks.
 */
package app.dorderel.utilities;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface fNewType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        fNewType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Both drawing and measuring apply the same typeface, so measured widths match the drawn
        // text.
        applyCustomTypeFace(ds, fNewType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, fNewType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as normal style.
        if (old == null) {
            oldStyle = Typeface.NORMAL;
        } else {
            oldStyle = old.getStyle();
        }

        // Styles the paint had that tf lacks; for example, old BOLD_ITALIC (3) with tf BOLD (1)
        // gives 3 & ~1 = 2, so only italic is faked.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative horizontal skew slants the glyphs to imitate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
