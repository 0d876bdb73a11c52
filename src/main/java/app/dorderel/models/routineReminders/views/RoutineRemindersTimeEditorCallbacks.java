/*
 * Reports whether a reminder time edit was confirmed or canceled, passing the RoutineReminderModel
 * in both cases.
 */
package app.dorderel.models.routineReminders.views;

import app.dorderel.models.routineReminders.RoutineReminderModel;

public interface RoutineRemindersTimeEditorCallbacks {
    public void onTimeEditorConfirmed(RoutineReminderModel value);
    public void onTimeEditorCanceled(RoutineReminderModel value);
}
