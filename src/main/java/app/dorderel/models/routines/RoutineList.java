package app.dorderel.models.routines;

import android.content.Context;

import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routines.views.ViewRoutineModel;

/**
 * Keeps fRoutines and fRoutineViews as parallel arrays, so the view at index i always belongs to
 * the routine at index i. Add, remove and reorder rebuild both arrays together to keep this
 * pairing. After add and remove, each routine's Order equals its index.
 */
public class RoutineList {
    public RoutineModel[] fRoutines; // The actual list of routines
    public ViewRoutineModel[] fRoutineViews; // The list of views corresponding to the routines

    private Context fContext;
    private RoutinesDataManipulator fRoutinesDataManipulator;

    public RoutineList(Context context) {
        // Init
        fContext = context;

        // Create the data objects that will allow us to read/write to the local DB
        fRoutinesDataManipulator = new RoutinesDataManipulator(fContext);

        // Read the routines and save them in fRoutines
        readRoutines();
        // Must run after readRoutines, because the view array is sized from fRoutines.length.
        createRoutineViews();
    }

    private void readRoutines() {
        // Read from the DB, and save the result in fRoutines
        fRoutines = fRoutinesDataManipulator.readRoutinesFromDB();
    }

    /**
     * Creates one view model per routine at the same index. All of them share this list's data
     * manipulator.
     */
    private void createRoutineViews() {
        // Create the view models that will allow the user to modify the routines
        fRoutineViews = new ViewRoutineModel[fRoutines.length];
        for (int i = 0; i < fRoutines.length; i++) {
            fRoutineViews[i] = new ViewRoutineModel(fContext, fRoutines[i], fRoutinesDataManipulator);
        }
    }

    /**
     * Appends the routine at the end. Existing routines are renumbered so that Order matches their
     * index, and only the ones whose Order changed are written back to the DB. For example, with 3
     * routines the new one gets Order 3.
     */
    public void addRoutine(RoutineModel routine) {
        // Save the old values
        RoutineModel[] oldRoutines = new RoutineModel[fRoutines.length];
        ViewRoutineModel[] oldRoutineViews = new ViewRoutineModel[fRoutines.length];
        for (int i = 0; i < fRoutines.length; i++) {
            oldRoutines[i] = fRoutines[i];
            oldRoutineViews[i] = fRoutineViews[i];
        }

        // Increase the size of the routines list
        fRoutines = new RoutineModel[oldRoutines.length+1];
        fRoutineViews = new ViewRoutineModel[oldRoutineViews.length+1];

        // Add the old values to the news
        for (int i = 0; i < oldRoutines.length; i++) {
            fRoutines[i] = oldRoutines[i];
            // Writes only rows whose stored order differs from their position, which avoids a DB
            // save for every routine.
            if (fRoutines[i].Order != i) {
                // Save the updated order to the data
                fRoutines[i].Order = i;
                fRoutinesDataManipulator.saveRoutineToDB(fRoutines[i]);
            }
            fRoutineViews[i] = oldRoutineViews[i];
        }

        // Add the new routine to the list
        routine.Order = fRoutines.length - 1;
        fRoutines[fRoutines.length-1] = routine;
        // Save the routine to the DB
        fRoutinesDataManipulator.saveRoutineToDB(routine);

        // Create the new view model
        fRoutineViews[fRoutineViews.length-1] = new ViewRoutineModel(fContext, routine, fRoutinesDataManipulator);
    }

    /**
     * Looks the routine up by Id and compares its requested Order with its current index. The list
     * is only rearranged when the two differ, and the edited routine is always saved afterwards.
     */
    public void editRoutine(RoutineModel routine) {
        // First, find and replace the old routine value in the local list
        boolean bShouldUpdate = false;
        int foundRoutines = 0;
        for (int i = 0; i < fRoutines.length; i++) {
            if (fRoutines[i].Id == routine.Id) {
                foundRoutines = i;
                if (routine.Order != i) {
                    // We need to reorder the local list
                    bShouldUpdate = true;
                }
                break;
            }
        }

        // If we edited the order, reorder the local list
        if (bShouldUpdate) {
            // Arrays that will hold the reordered values
            RoutineModel[] oldRoutines = new RoutineModel[fRoutines.length];
            ViewRoutineModel[] oldRoutineViews = new ViewRoutineModel[fRoutines.length];

            // Simply transfer the old to the new array, with the edited routine taken out of its
            // old position (order skips it) and put at its new one
            // First, add the ones before the new position
            int order = 0;
            for (int i = 0; i < routine.Order; i++) {
                if (order == foundRoutines) order++;
                oldRoutines[i] = fRoutines[order];
                oldRoutineViews[i] = fRoutineViews[order];
                order++;
            }
            // Then, add our updated routine at the new position
            oldRoutines[routine.Order] = fRoutines[foundRoutines];
            oldRoutineViews[routine.Order] = fRoutineViews[foundRoutines];
            // Finally, add the ones after it
            for (int i = routine.Order + 1; i < fRoutines.length; i++) {
                if (order == foundRoutines) order++;
                oldRoutines[i] = fRoutines[order];
                oldRoutineViews[i] = fRoutineViews[order];
                order++;
            }

            // Reset the two arrays
            fRoutines = new RoutineModel[oldRoutines.length];
            fRoutineViews = new ViewRoutineModel[oldRoutineViews.length];

            // Add the reordered values to the news
            for (int i = 0; i < oldRoutines.length; i++) {
                fRoutines[i] = oldRoutines[i];
                // Renumbers and saves every routine whose Order no longer matches its new slot, so
                // stored orders follow the array.
                if (fRoutines[i].Order != i) {
                    // Save the updated order to the data
                    fRoutines[i].Order = i;
                    fRoutinesDataManipulator.saveRoutineToDB(fRoutines[i]);
                }
                fRoutineViews[i] = oldRoutineViews[i];
            }
            // The edited routine now stands at its new position
            foundRoutines = routine.Order;
        }

        // Now that the local lists reordering is done, simply replace the edited routine in the list, at the found position
        fRoutines[foundRoutines] = routine;
        // Save the routine to the DB
        fRoutinesDataManipulator.saveRoutineToDB(routine);
        // Update the corresponding data (update reminders and resets, update the view states, etc)
        fRoutineViews[foundRoutines].updateStateFromRoutineModel();
    }

    /**
     * Removes the routine from both arrays by Id and renumbers the routines that follow it. The DB
     * delete at the end runs even when no routine in the list has that Id.
     */
    public void removeRoutine(RoutineModel routine) {
        // First, find the routine in the list and remove it
        int routineToDelete = -1;
        for (int i = 0; i < fRoutines.length; i++) {
            if (fRoutines[i].Id == routine.Id) {
                routineToDelete = i;
                break;
            }
        }

        // -1 means no match. In that case the arrays are left unchanged.
        if (routineToDelete > -1) {
            // Delete the routine view
            fRoutineViews[routineToDelete].removeRoutineView();

            // Arrays that will hold the remaining values
            RoutineModel[] oldRoutines = new RoutineModel[fRoutines.length - 1];
            ViewRoutineModel[] oldRoutineViews = new ViewRoutineModel[fRoutines.length - 1];

            // Simply transfer the old to the new array, removing the deleted routine
            // First, add (order - 1) ones
            int order = 0;
            for (int i = 0; i < routineToDelete; i++) {
                oldRoutines[i] = fRoutines[order];
                oldRoutineViews[i] = fRoutineViews[order];
                order++;
            }
            // Then, add the (order+1) routines
            for (int i = routineToDelete; i < fRoutines.length - 1; i++) {
                oldRoutines[i] = fRoutines[order + 1];
                oldRoutineViews[i] = fRoutineViews[order + 1];
                order++;
            }

            // Reset the two arrays
            fRoutines = new RoutineModel[oldRoutines.length];
            fRoutineViews = new ViewRoutineModel[oldRoutineViews.length];

            // Add the reordered values to the news
            for (int i = 0; i < oldRoutines.length; i++) {
                fRoutines[i] = oldRoutines[i];
                // Every routine after the removed one moves down by one, so each of them is
                // renumbered and saved.
                if (fRoutines[i].Order != i) {
                    // Save the updated order to the data
                    fRoutines[i].Order = i;
                    fRoutinesDataManipulator.saveRoutineToDB(fRoutines[i]);
                }
                fRoutineViews[i] = oldRoutineViews[i];
            }

        }

        // Delete the data for the routine
        fRoutinesDataManipulator.deleteRoutineFromDB(routine);
    }

    /**
     * Saves the model that was passed in, not the list entry. The caller is expected to pass the
     * same instance that the list holds. If no Id matches, index 0's view is refreshed.
     */
    public void routineCheckChanged(RoutineModel routine) {
        // Find the routine from the list, and update its view state
        int foundRoutine = 0;
        for (int i = 0; i < fRoutines.length; i++) {
            if (fRoutines[i].Id == routine.Id) {
                foundRoutine = i;
                break;
            }
        }

        // Save the routine model given
        fRoutinesDataManipulator.saveRoutineToDB(routine);

        // Update the view
        fRoutineViews[foundRoutine].updateStateFromRoutineModel();
    }

    public void routineMarkedAsCompleted(RoutineModel routine) {
        // Find the routine from the list, and update its view state
        int foundRoutine = 0;
        for (int i = 0; i < fRoutines.length; i++) {
            if (fRoutines[i].Id == routine.Id) {
                foundRoutine = i;
                break;
            }
        }

        // Changes the instance held in the list, not the argument, and then saves that instance.
        fRoutines[foundRoutine].Completed = true;

        // Save to data
        fRoutinesDataManipulator.saveRoutineToDB(fRoutines[foundRoutine]);

        // Update the view
        fRoutineViews[foundRoutine].updateStateFromRoutineModel();
    }

    public void routineMarkedAsNotCompleted(RoutineModel routine) {
        // Find the routine from the list, and update its view state
        int foundRoutine = 0;
        for (int i = 0; i < fRoutines.length; i++) {
            if (fRoutines[i].Id == routine.Id) {
                foundRoutine = i;
                break;
            }
        }

        fRoutines[foundRoutine].Completed = false;

        // Save to data
        fRoutinesDataManipulator.saveRoutineToDB(fRoutines[foundRoutine]);

        // Update the view
        fRoutineViews[foundRoutine].updateStateFromRoutineModel();
    }
}
