package app.dorderel.models.routineReminders.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.dorderel.DorderelBroadcastReceiver;
import app.dorderel.data.RoutineConstants;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routineReminders.RoutineReminderTimeParser;

import java.util.Calendar;
import java.util.Random;

/**
 * Schedules the daily reminder alarm, its 10 minute snooze alarm and the midnight routine reset
 * alarm, each told apart by its PendingIntent request code.
 */
public class DorderelAlarm {
    private RoutineReminderModel fRoutineReminderModel;
    private int fAlarmId = -1;
    /**
     * Appended as a text digit to fAlarmId, so the snooze request code never equals the
     * reminder's.
     */
    private String fSnoozeId = "5"; //5 Identifies that the alarm is used for starting the snooze

    public DorderelAlarm(RoutineReminderModel iRoutineReminderModel){
        fRoutineReminderModel = iRoutineReminderModel;

        if( fRoutineReminderModel.RoutineId != -1 && fRoutineReminderModel.Id != -1){
            // Id 42 gives "100000042", i.e. request code 100000042; the leading 1 keeps it
            // distinct from the reset alarm's code 1. With either id -1 the code stays -1 and
            // every reminder method does nothing.
            fAlarmId = Integer.parseInt(String.format("1%08d", fRoutineReminderModel.Id));
        }

        //The alarm id is derived from the routineReminder id, so every routineReminder gets its own alarm
    }

    //Constructor used for the routine resets alarm
    public DorderelAlarm(){
        // fRoutineReminderModel stays null here, so only scheduleRoutineResetsAlarm may be called
        // on this instance.
        fAlarmId = 1;
    }

    public void scheduleAlarm(Context iContext){
        if(fRoutineReminderModel.RoutineId != -1 && fRoutineReminderModel.Id != -1) {
            // Passing false keeps a pending snooze alive while the regular alarm is replaced.
            cancelAlarm(iContext, false); // cancels an existing alarm

            int hour, minute;
            if (fRoutineReminderModel.Time.equals(RoutineConstants.sTimeRandom)) {
                // Random hour is 7..20 and minute 0..58, since nextInt excludes its bound.
                hour = (new Random().nextInt(14) + 7);
                minute = new Random().nextInt(59);
            } else {
                hour = RoutineReminderTimeParser.parseHour(fRoutineReminderModel.Time);
                minute = RoutineReminderTimeParser.parseMinute(fRoutineReminderModel.Time);
            }

            AlarmManager alarmManager = (AlarmManager)iContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = buildAlarmPendingIntent(iContext);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Using <= means a time equal to now also moves to tomorrow; the lenient Calendar
            // rolls DATE+1 over month and year ends.
            if(calendar.getTimeInMillis() <= System.currentTimeMillis()){ //If the date already passed set the alarm for the next day
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)+1);
            }

            // A one-shot exact alarm that fires even in Doze; it does not repeat by itself.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    //Build the pendingIntent that is broadcast when the reminder alarm goes off
    private PendingIntent buildAlarmPendingIntent(Context iContext){
        Intent intent = new Intent(iContext, DorderelBroadcastReceiver.class);
        intent.putExtra(DorderelBroadcastReceiver.ROUTINE_ID, fRoutineReminderModel.RoutineId);
        intent.putExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, fRoutineReminderModel.Id);
        intent.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_SCHEDULE_ALARM);
        // Extras are not part of PendingIntent matching, so request code, action and target alone
        // identify this alarm; FLAG_CANCEL_CURRENT replaces any earlier one with the same
        // identity.
        return PendingIntent.getBroadcast(iContext, fAlarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void snoozeAlarm(Context iContext, int iSnoozeTimes){
        if(fRoutineReminderModel.RoutineId != -1 && fRoutineReminderModel.Id != -1) {
            // Keeps at most one snooze pending per reminder.
            cancelSnoozeAlarm(iContext); //Cancel potiential snooze alarms

            AlarmManager alarmManager = (AlarmManager) iContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = buildSnoozeAlarmPendingIntent(iContext, iSnoozeTimes);

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000L, pendingIntent); //Snooze for 10 minutes
        }
    }

    //Cancels an existing alarm and, if forced, the snooze alarm too
    public void cancelAlarm(Context iContext, boolean iForceCancel){
        if (fRoutineReminderModel.RoutineId != -1 && fRoutineReminderModel.Id != -1) {
            if (iForceCancel) {
                cancelSnoozeAlarm(iContext); //Cancel potiential snooze alarms
            }

            AlarmManager alarmManager = (AlarmManager) iContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = buildAlarmPendingIntent(iContext);
            alarmManager.cancel(pendingIntent); //The pendingIntent that is used to cancel the alarm must match the one that was used to set the alarm
        }
    }

    public void cancelSnoozeAlarm(Context iContext){
        if(fRoutineReminderModel.RoutineId != -1 && fRoutineReminderModel.Id != -1) {
            AlarmManager alarmManager = (AlarmManager) iContext.getSystemService(Context.ALARM_SERVICE);
            // The -1 snooze count does not matter for matching, because extras are ignored when
            // cancelling.
            PendingIntent pendingIntent = buildSnoozeAlarmPendingIntent(iContext, -1);
            alarmManager.cancel(pendingIntent); //The pendingIntent that is used to cancel the alarm must match the one that was used to set the alarm
        }
    }

    private PendingIntent buildSnoozeAlarmPendingIntent(Context iContext, int iSnoozeTimes){
        Intent intent = new Intent(iContext, DorderelBroadcastReceiver.class);
        intent.putExtra(DorderelBroadcastReceiver.ROUTINE_ID, fRoutineReminderModel.RoutineId);
        intent.putExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, fRoutineReminderModel.Id);
        intent.putExtra(DorderelBroadcastReceiver.ROUTINE_SNOOZED_TIMES, iSnoozeTimes);
        intent.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_RING_SNOOZE_ALARM);
        // String concatenation: fAlarmId 100000042 plus "5" gives 1000000425. The result fits in
        // an int only while fAlarmId is below 214748365.
        return PendingIntent.getBroadcast(iContext, Integer.parseInt(fAlarmId+fSnoozeId), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void scheduleRoutineResetsAlarm(Context iContext){
        // Only the no-arg constructor yields 1; reminder codes are nine digits or -1.
        if(fAlarmId != 1){
            return;
        }

        AlarmManager alarmManager = (AlarmManager)iContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(iContext, DorderelBroadcastReceiver.class);
        intent.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_RESET_ROUTINES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(iContext, fAlarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Clears a previously scheduled reset before setting the next one.
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Fires at 00:01 each day, rescheduled to tomorrow once that time has passed.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if(calendar.getTimeInMillis() <= System.currentTimeMillis()){ //If the date already passed set the alarm for the next day
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)+1);
        }

        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
