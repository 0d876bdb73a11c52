package app.dorderel.models.routines;

import android.content.Context;

import app.dorderel.data.RoutineConstants;
import app.dorderel.models.routineReminders.RoutineReminderList;
import app.dorderel.models.routineResets.RoutineResetList;

/**
 * A routine together with its resets and reminders. Id stays -1 until setId is called with the
 * saved ID.
 */
public class RoutineModel {
    public int Id = -1; // The ID of the routine. -1 while not previously saved on the system.
    public int Order = 0; // The order of the routine when listing them all.
    public String Category = RoutineConstants.sCategoryNone; // The category of the routine.
    public String Type = RoutineConstants.sTypeDaily; // The type of the routine
    public String Caption = ""; // The caption of the routine (what to display to the user).
    public String Description = ""; // The description of the routine (a longer description with more details and possible examples or explanations).
    public boolean Completed = false; // Whether the routine is completed or not.
    public RoutineResetList Resets = null; // The possible multiple times the routine is reset.
    public RoutineReminderList Reminders = null; // The reminders set up for this routine

    private Context fContext;

    /**
     * Builds a routine with the default field values. Its resets and reminders are created for Id
     * -1 and the daily type.
     */
    public RoutineModel(Context context) {
        // Init
        fContext = context;

        // Create and fill the possible routine resets and routine reminders
        Resets = new RoutineResetList(fContext, Id, Type);
        Reminders = new RoutineReminderList(fContext, Id, Type);
    }

    public RoutineModel(Context context, int id, int order, String category, String type, String caption, String description, boolean completed) {
        // Init
        fContext = context;

        // Actual caption and such
        Id = id;
        Order = order;
        Category = category;
        Type = type;
        Caption = caption;
        Description = description;
        Completed = completed;

        // Create and fill the different resets and reminders
        Resets = new RoutineResetList(fContext, id, type);
        Reminders = new RoutineReminderList(fContext, id, type);
    }

    public RoutineModel(Context context, String category, String type, int order, String caption, String description, boolean completed) {
        // Init
        fContext = context;

        // Actual caption and such
        Category = category;
        Type = type;
        Order = order;
        Caption = caption;
        Description = description;
        Completed = completed;

        // Create and fill the possible routine resets and routine reminders
        Resets = new RoutineResetList(fContext, Id, type);
        Reminders = new RoutineReminderList(fContext, Id, type);
    }

    /**
     * Call this once the routine has a real ID. It pushes the ID into every reset and reminder and
     * then reschedules the alarms.
     */
    public void setId(int id) {
        // Update this routine ID
        Id = id;

        // Update the IDs in all of the routine resets and reminders accordingly
        Resets.updateAllRoutineResetsRoutineId(id);
        Reminders.updateAllRoutineRemindersRoutineId(Id);

        // Make sure that all of our reminders are up to date
        setEdited();
    }

    /**
     * Type is assigned first, because the reminders are built from the field while the resets use
     * the parameter (the two hold the same value).
     */
    public void setType(String type) {
        // Update the routine type
        Type = type;

        // Update the list of reset and reminders accordingly
        Resets.addRoutineResetForType(Id, type);
        Reminders.addRoutineReminderForType(Id, Type);
    }

    /**
     * Called after any change that affects reminder timing.
     */
    public void setEdited() {
        // Reschedule any alarms corresponding to this routine
        Reminders.rescheduleAllAlarmsForRoutine(this);
    }

    public void cancelAllAlarms(boolean bDisableToo) {
        // Cancel all alarms corresponding to this routine. If bDisableToo is true, we deactivate all of them too
        Reminders.cancelAllAlarmsForRoutine(this, bDisableToo);
    }

    public void removeAllNotifications() {
        Reminders.removeAllNotificationsForRoutine(this);
    }

    /**
     * Clears the resets and reminders only. The routine's own row is not touched here.
     */
    public void deleteAllRoutineData() {
        // Remove all of the routine's reminders and resets
        Resets.deleteAllRoutineResets();
        Reminders.deleteAllRoutineReminders();
    }
}
