/*
 * On device boot, reads every stored routine, reschedules each one's reminder alarms, then
 * schedules the routine reset alarm, all synchronously inside the receiver.
 */
package app.dorderel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routineReminders.alarms.DorderelAlarm;
import app.dorderel.models.routines.RoutineModel;

public class BootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any broadcast with a different action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            startRescheduleAlarmsService(context);
        }
    }

    private void startRescheduleAlarmsService(Context context)
    {
        RoutinesDataManipulator dataManipulator = new RoutinesDataManipulator(context);
        RoutineModel[] routines = dataManipulator.readRoutinesFromDB();
        for (int i = 0; i < routines.length; ++i)
        {
            // Each routine's reminder object is handed its own routine to rebuild alarms from.
            routines[i].Reminders.rescheduleAllAlarmsForRoutine(routines[i]);
        }

        // Runs even when no routines were read, so the reset alarm is always rescheduled.
        DorderelAlarm alarm = new DorderelAlarm();
        alarm.scheduleRoutineResetsAlarm(context);
    }
}
