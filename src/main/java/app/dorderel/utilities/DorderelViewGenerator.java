/*
 * Builds a caption TextView, adds it to a ConstraintLayout with a fresh id and a fixed height, and
 * styles its text; the caller positions it through that id.
 */
package app.dorderel.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;

public class DorderelViewGenerator {


    /**
     * Generate a generic TextView
     * @param context activity context
     */
    public static TextView routineGroupCaption(Context context, ConstraintLayout parentLayout, String captionText) {

        TextView captionTV = new TextView(context);
        // Adding the view first makes the layout assign ConstraintLayout.LayoutParams, which the
        // cast below relies on; before addView, getLayoutParams returns null.
        parentLayout.addView(captionTV);
        captionTV.setId(ViewId.getUniqueId());

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) captionTV.getLayoutParams();
        // Only the height is set, 28 dp converted to pixels; no constraints are added here.
        layoutParams.height = Dimensions.pxFromDP(28); //TODO: Move 28 magic number to dimensions?
        captionTV.setLayoutParams(layoutParams);

        Typeface fontLight = ResourcesCompat.getFont(context, R.font.ubuntu_light);
        Typeface fontRegular = ResourcesCompat.getFont(context, R.font.ubuntu_regular);


        captionTV.setText(captionText);
        captionTV.setTypeface(fontLight);
        captionTV.setTextColor(context.getColor(R.color.colorTextLight));
        captionTV.setTextSize(18);

        return captionTV;
    }
}
