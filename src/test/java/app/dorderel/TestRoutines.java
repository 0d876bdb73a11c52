package app.dorderel;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routines.RoutineModel;

/**
 * Stores routines and reminders through the app's own models, as the detail screen leaves them.
 */
final class TestRoutines
{
    static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app's process-wide state outlives a test, so each test starts by clearing it.
     */
    static void reset()
    {
        RoutineGlobals.RoutineList = null;
        RoutineGlobals.CurrentRoutineModelData = null;
    }

    static RoutineModel store(String type, String category, String caption, String description, boolean completed)
    {
        RoutineModel routine = new RoutineModel(context(), category, type, 0, caption, description, completed);
        new RoutinesDataManipulator(context()).saveRoutineToDB(routine);
        return routine;
    }

    static RoutineModel store(String type, String caption)
    {
        return store(type, RoutineConstants.sCategoryNone, caption, "", false);
    }

    /**
     * An active reminder of the routine's type at the given time, on the given week day. As the
     * reminders editor does, it replaces the "no reminder" entry, and the alarms are scheduled.
     */
    static RoutineReminderModel remind(RoutineModel routine, String weekDay, String time, boolean alarm)
    {
        for (RoutineReminderModel none : routine.Reminders.getRoutineRemindersForType(routine.Type))
            if (none.Time.equals(RoutineConstants.sTimeNone))
                routine.Reminders.deleteRoutineReminder(none);
        RoutineReminderModel reminder = new RoutineReminderModel(context(), -1, routine.Id, routine.Type, true,
            weekDay, RoutineConstants.sMonthDayWeekBOM, RoutineConstants.sMonthDayBOM, time, alarm);
        routine.Reminders.addRoutineReminder(reminder);
        routine.setEdited();
        return reminder;
    }
}
