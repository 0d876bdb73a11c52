package app.dorderel.utilities;

import android.view.View;

public class ViewId {
    /**
     * Get view unique id
     */
    public static int getUniqueId() {
        // Offset from View.generateViewId(), so ids are unique only among those from this method.
        // Example: a generated 1 becomes 10204.
        return View.generateViewId() + 10203;
    }
}
