/*
 * Callback interface with two methods that each pass a routine model: one for a check change and
 * one for an edit click on its card.
 */
package app.dorderel.models.routines.views;

import app.dorderel.models.routines.RoutineModel;

public interface ViewRoutineModelCallbacks {
    void onRoutineCheckChanged(RoutineModel routine);

    void onRoutineCardEditClick(RoutineModel editedRoutine);
}
