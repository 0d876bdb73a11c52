/*
 * Lets an editor report the new routine reminders value as a string.
 */
package app.dorderel.models.routineReminders.views;

public interface RoutineRemindersEditorCallbacks {
    public void onRoutineRemindersChanged(String iNewValue);
}
