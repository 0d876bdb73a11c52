/*
 * Converts dp and sp values to whole pixels using the system display metrics.
 */
package app.dorderel.utilities;

import android.content.res.Resources;
import android.util.TypedValue;

public class Dimensions {

    /**
     *  Get pixels from dps
     */
    public static int pxFromDP(int dp) {
        return getPixels(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    /**
     * Get pixels from sps
     */
    public static int pxFromSP(int sp) {
        return getPixels(TypedValue.COMPLEX_UNIT_SP, sp);
    }


    // Common function for above
    private static int getPixels(int unit, float value) {
        Resources r = Resources.getSystem();
        float px = TypedValue.applyDimension(unit, value,
                r.getDisplayMetrics());
        // The cast truncates: 28 dp at density 2.625 gives 73.5 and returns 73.
        return (int) px;
    }

}
