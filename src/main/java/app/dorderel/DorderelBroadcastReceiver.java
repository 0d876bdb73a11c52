/*
 * Handles the app's broadcast intents: it reads the action string and hands each one to a handler
 * that rings a routine reminder, re-rings it after a snooze, marks a routine completed, snoozes or
 * closes a reminder, or runs the routine resets. The reminder handlers load the routine and
 * reminder records by the ids in the intent extras. They then check whether the routine is
 * completed and whether today matches its weekly or monthly schedule, and start
 * DorderelAlarmsService in either notification mode or alarm mode. Completion changes go through
 * RoutineGlobals.RoutineList when it is non-null and are saved straight to the database otherwise.
 * The reset handler writes statistics, clears completion, stores the reset time in shared
 * preferences and schedules the next reset alarm.
 */
package app.dorderel;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.dorderel.data.DorderelSharedPrefs;
import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.data.routineReminders.RoutineRemindersDataManipulator;
import app.dorderel.data.routineStatistics.RoutineStatisticsDataManipulator;
import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routineReminders.alarms.DorderelAlarm;
import app.dorderel.models.routineResets.RoutineResetModel;
import app.dorderel.models.routines.RoutineModel;

import java.util.Arrays;
import java.util.Calendar;

public class DorderelBroadcastReceiver extends BroadcastReceiver {


    // Main

    public static String ROUTINE_ID = "ROUTINE_ID";
    /**
     * Together with ROUTINE_ID, these are the extra keys the handlers read; a missing routine or
     * reminder id reads as -1, and the handler then returns without doing anything.
     */
    public static String ROUTINE_REMINDER_ID = "ROUTINE_REMINDER_ID";
    /**
     * The snooze count reads as -1 when absent. It is passed unchanged to DorderelAlarmsService
     * and to DorderelAlarm.snoozeAlarm.
     */
    public static String ROUTINE_SNOOZED_TIMES = "ROUTINE_SNOOZED_TIMES";

    /**
     * These action strings are compared with equals in onReceive, so a sender must use exactly
     * these values; any other action falls through every branch and is ignored.
     */
    public static String ACTION_BROADCAST_SCHEDULE_ALARM = "dorderel.BROADCAST_SCHEDULE_ALARM";
    public static String ACTION_BROADCAST_RING_SNOOZE_ALARM = "dorderel.BROADCAST_RING_SNOOZE_ALARM";
    public static String ACTION_BROADCAST_MARK_AS_COMPLETED = "dorderel.BROADCAST_MARK_AS_COMPLETED";
    public static String ACTION_BROADCAST_SCHEDULE_SNOOZE_ALARM = "dorderel.BROADCAST_SCHEDULE_SNOOZE_ALARM";
    public static String ACTION_BROADCAST_CLOSE = "dorderel.BROADCAST_CLOSE";
    public static String ACTION_BROADCAST_RESET_ROUTINES = "dorderel.BROADCAST_RESET_ROUTINES";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only one handler runs per broadcast, chosen by the first action that matches in this
        // chain.
        if (intent.getAction().equals(ACTION_BROADCAST_SCHEDULE_ALARM)){

            readRoutineReminderDataAndStartAction(context, intent);
        } else if (intent.getAction().equals(ACTION_BROADCAST_RING_SNOOZE_ALARM)){

            readRoutineReminderDataAndStartSnoozeAction(context, intent);
        } else if (intent.getAction().equals(ACTION_BROADCAST_MARK_AS_COMPLETED)){

            markRoutineAsCompleted(context, intent);
        } else if (intent.getAction().equals(ACTION_BROADCAST_SCHEDULE_SNOOZE_ALARM)){

            snoozeAlarm(context, intent);
        } else if (intent.getAction().equals(ACTION_BROADCAST_CLOSE)){

            closeNotification(context, intent);
        } else if (intent.getAction().equals(ACTION_BROADCAST_RESET_ROUTINES)){

            readAndResetRoutines(context, intent);
        }
    }


    // Schedule Alarm

    private void readRoutineReminderDataAndStartAction(Context context, Intent intent){

        // -1 is the default for a missing extra and works as the "not supplied" marker.
        int routineId = intent.getIntExtra(ROUTINE_ID, -1);
        int routineReminderId = intent.getIntExtra(ROUTINE_REMINDER_ID, -1);

        if (routineId == -1 || routineReminderId == -1)
            return;

        RoutinesDataManipulator routinesDataManipulator = new RoutinesDataManipulator(context);
        RoutineModel routineModel = routinesDataManipulator.getRoutineFromDB(routineId);
        RoutineRemindersDataManipulator routineRemindersDataManipulator = new RoutineRemindersDataManipulator(context);
        RoutineReminderModel routineReminderModel = routineRemindersDataManipulator.getRoutineReminderFromDB(routineReminderId);

        // Returning here also skips scheduleAnotherAlarm, so a deleted routine or reminder ends
        // its alarm chain.
        if (routineModel == null)
            return;
        if (routineReminderModel == null)
            return;

        // A completed routine shows nothing, but control still reaches scheduleAnotherAlarm below,
        // so later reminders stay scheduled.
        if (routineModel.Completed == false){

            // A random-time reminder always shows a notification, whatever the routine type,
            // weekday or Alarm flag.
            if (routineReminderModel.Time.equals(RoutineConstants.sTimeRandom)){

                startShowNotificationService(context, routineId, routineReminderId);
            }else{

                // Daily routines fire on every delivery; the reminder's Alarm flag picks
                // notification mode or the ringing alarm service.
                if (routineModel.Type.equals(RoutineConstants.sTypeDaily)) {

                    if (routineReminderModel.Alarm == false){

                        startShowNotificationService(context, routineId, routineReminderId);
                    }else{

                        // -1 as the snooze count marks a first ring, not a snooze.
                        startAlarmService(context, routineId, routineReminderId, -1);
                    }
                } else if (routineModel.Type.equals(RoutineConstants.sTypeWeekly)) {

                    // Weekly reminders act only when today's weekday matches the reminder's
                    // WeekDay. On other days nothing is shown, but the next alarm is still
                    // scheduled.
                    if (weeklyAlarmIsToday(routineReminderModel)) {

                        if (routineReminderModel.Alarm == false){

                            startShowNotificationService(context, routineId, routineReminderId);
                        }else{

                            startAlarmService(context, routineId, routineReminderId, -1);
                        }
                    }
                } else {

                    // Any type that is neither daily nor weekly is treated as monthly here.
                    if (monthlyAlarmIsToday(routineReminderModel)) {

                        if (routineReminderModel.Alarm == false){

                            startShowNotificationService(context, routineId, routineReminderId);
                        }else{

                            startAlarmService(context, routineId, routineReminderId, -1);
                        }
                    }
                }
            }
        }

        // Reached for every found reminder, whether it was shown or not, so the next firing is
        // always scheduled after a delivery that found both records.
        scheduleAnotherAlarm(context, routineReminderModel);
    }
    /**
     * Runs when a snoozed alarm comes due, with the current snooze count taken from the intent.
     */
    private void readRoutineReminderDataAndStartSnoozeAction(Context context, Intent intent){

        int routineId = intent.getIntExtra(ROUTINE_ID, -1);
        int routineReminderId = intent.getIntExtra(ROUTINE_REMINDER_ID, -1);

        if (routineId == -1 || routineReminderId == -1)
            return;

        int snoozedTimes = intent.getIntExtra(ROUTINE_SNOOZED_TIMES, -1);

        RoutinesDataManipulator routinesDataManipulator = new RoutinesDataManipulator(context);
        RoutineModel routineModel = routinesDataManipulator.getRoutineFromDB(routineId);
        RoutineRemindersDataManipulator routineRemindersDataManipulator = new RoutineRemindersDataManipulator(context);
        RoutineReminderModel routineReminderModel = routineRemindersDataManipulator.getRoutineReminderFromDB(routineReminderId);

        if (routineModel == null)
            return;
        if (routineReminderModel == null)
            return;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder id also serves as the notification id, so this removes that reminder's
        // existing notification before the alarm rings again.
        notificationManager.cancel(routineReminderId);

        // Marking the routine completed between snoozes stops the next ring.
        if (routineModel.Completed == false){

            startAlarmService(context, routineId, routineReminderId, snoozedTimes);
        }
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value to the matching weekday constant. It returns true only
     * when that day's constant equals weekDayStr; a mismatch, or a dayNumber outside SUNDAY to
     * SATURDAY, gives false.
     */
    private boolean dayIsCurrentDayWeekly(int dayNumber, String weekDayStr){

        switch (dayNumber){

            case Calendar.SUNDAY:

                if (weekDayStr.equals(RoutineConstants.sWeekDaySunday))
                    return true;

                break;
            case Calendar.MONDAY:

                if (weekDayStr.equals(RoutineConstants.sWeekDayMonday))
                    return true;

                break;
            case Calendar.TUESDAY:

                if (weekDayStr.equals(RoutineConstants.sWeekDayTuesday))
                    return true;

                break;
            case Calendar.WEDNESDAY:

                if (weekDayStr.equals(RoutineConstants.sWeekDayWednesday))
                    return true;

                break;
            case Calendar.THURSDAY:

                if (weekDayStr.equals(RoutineConstants.sWeekDayThursday))
                    return true;

                break;
            case Calendar.FRIDAY:

                if (weekDayStr.equals(RoutineConstants.sWeekDayFriday))
                    return true;

                break;
            case Calendar.SATURDAY:

                if (weekDayStr.equals(RoutineConstants.sWeekDaySaturday))
                    return true;

                break;
        }

        return false;
    }
    /**
     * Same mapping as the weekly version, but against the month-day constants. The
     * beginning-of-month constant is not among the seven cases, so it always yields false here.
     */
    private boolean dayIsCurrentDayMonthly(int dayNumber, String dayStr){

        switch (dayNumber){

            case Calendar.SUNDAY:

                if (dayStr.equals(RoutineConstants.sMonthDaySunday))
                    return true;

                break;
            case Calendar.MONDAY:

                if (dayStr.equals(RoutineConstants.sMonthDayMonday))
                    return true;

                break;
            case Calendar.TUESDAY:

                if (dayStr.equals(RoutineConstants.sMonthDayTuesday))
                    return true;

                break;
            case Calendar.WEDNESDAY:

                if (dayStr.equals(RoutineConstants.sMonthDayWednesday))
                    return true;

                break;
            case Calendar.THURSDAY:

                if (dayStr.equals(RoutineConstants.sMonthDayThursday))
                    return true;

                break;
            case Calendar.FRIDAY:

                if (dayStr.equals(RoutineConstants.sMonthDayFriday))
                    return true;

                break;
            case Calendar.SATURDAY:

                if (dayStr.equals(RoutineConstants.sMonthDaySaturday))
                    return true;

                break;
        }

        return false;
    }
    private boolean weeklyAlarmIsToday(RoutineReminderModel routineReminderModel) {

        // WeekDay is compared with equals, so a null value would throw.
        String sWeekDay = routineReminderModel.WeekDay;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Uses the device's default time zone and locale through Calendar.getInstance.
        int currentDayIndex = calendar.get(Calendar.DAY_OF_WEEK);

        if (dayIsCurrentDayWeekly(currentDayIndex, sWeekDay)) {

            return true;
        }

        return false;
    }
    /**
     * Decides whether today is the MonthWeek-th occurrence of MonthDay in the current month. For
     * example, with MonthWeek 2 and MonthDay Tuesday: if today is Tuesday the 14th and the month's
     * first Tuesday was the 7th, the loop counts the 7th and the 14th, and 2 equals 2, so it
     * returns true. If today is Tuesday the 21st, the count is 3 and it returns false.
     */
    private boolean monthlyAlarmIsToday(RoutineReminderModel routineReminderModel) {

        int monthWeek = routineReminderModel.MonthWeek;
        String sMonthDay = routineReminderModel.MonthDay;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int currentDayIndex = calendar.get(Calendar.DAY_OF_WEEK);
        int currentMonthDayIndex = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        // The beginning-of-month setting fires only on day 1 and ignores MonthWeek.
        if (sMonthDay.equals(RoutineConstants.sMonthDayBOM)) {

            if (currentMonthDayIndex == 1)
                return true;

            return false;
        }

        if (dayIsCurrentDayMonthly(currentDayIndex, sMonthDay)) {

            int actualCount = 0;

            // This second calendar starts at the current moment, then keeps today's month and
            // year. Setting DAY_OF_MONTH from 1 to today inclusive lets get(DAY_OF_WEEK) report
            // each earlier date's weekday.
            Calendar calendarTempMonth = Calendar.getInstance();
            calendarTempMonth.set(Calendar.MONTH, currentMonth);
            calendarTempMonth.set(Calendar.YEAR, currentYear);
            for (int tempDayNumber = 1; tempDayNumber <= currentMonthDayIndex; tempDayNumber++){

                calendarTempMonth.set(Calendar.DAY_OF_MONTH, tempDayNumber);
                int tempDayIndex = calendarTempMonth.get(Calendar.DAY_OF_WEEK);

                if (dayIsCurrentDayMonthly(tempDayIndex, sMonthDay)) {

                    actualCount++;
                }
            }

            // Since a weekday occurs at most five times in a month, a MonthWeek outside 1 to 5
            // never matches.
            if (actualCount == monthWeek){

                return true;
            }
        }

        return false;
    }

    /**
     * Starts the service in notification mode. On Android O and later it must be started as a
     * foreground service, and the platform then expects the service to call startForeground
     * promptly.
     */
    private void startShowNotificationService(Context context, int routineId, int routineReminderId){

        Intent showNotificationService = new Intent(context, DorderelAlarmsService.class);
        showNotificationService.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, routineId);
        showNotificationService.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, routineReminderId);

        showNotificationService.setAction(DorderelAlarmsService.SERVICE_ACTION_NOTIFICATION);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            context.startForegroundService(showNotificationService);
        } else {

            context.startService(showNotificationService);
        }
    }
    /**
     * Starts the service in alarm mode, passing the snooze count so the service knows how often
     * this reminder has been snoozed.
     */
    private void startAlarmService(Context context, int routineId, int routineReminderId, int snoozedTimes){

        Intent alarmService = new Intent(context, DorderelAlarmsService.class);
        alarmService.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, routineId);
        alarmService.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, routineReminderId);
        alarmService.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_SNOOZED_TIMES, snoozedTimes);

        alarmService.setAction(DorderelAlarmsService.SERVICE_ACTION_ALARM);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            context.startForegroundService(alarmService);
        } else {

            context.startService(alarmService);
        }
    }

    /**
     * DorderelAlarm, built from the reminder, computes and registers that reminder's next firing.
     */
    private void scheduleAnotherAlarm(Context context, RoutineReminderModel routineReminderModel){

        if (routineReminderModel == null)
            return;

        DorderelAlarm alarm = new DorderelAlarm(routineReminderModel);
        alarm.scheduleAlarm(context);
    }


    // Mark as Completed

    private void markRoutineAsCompleted(Context context, Intent intent) {

        // Runs from the notification's completed action; both ids must be present.
        int routineId = intent.getIntExtra(ROUTINE_ID, -1);
        int routineReminderId = intent.getIntExtra(ROUTINE_REMINDER_ID, -1);

        if (routineId == -1 || routineReminderId == -1)
            return;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is removed before the routine lookup, so it disappears even if the
        // routine no longer exists.
        notificationManager.cancel(routineReminderId);

        RoutinesDataManipulator routinesDataManipulator = new RoutinesDataManipulator(context);

        RoutineModel routineModel = routinesDataManipulator.getRoutineFromDB(routineId);
        if (routineModel == null)
            return;

        RoutineRemindersDataManipulator routineRemindersDataManipulator = new RoutineRemindersDataManipulator(context);
        RoutineReminderModel routineReminderModel = routineRemindersDataManipulator.getRoutineReminderFromDB(routineReminderId);
        // Cancels a pending snooze so a completed routine does not ring again; this is skipped if
        // the reminder was deleted.
        if (routineReminderModel != null){

            DorderelAlarm alarm = new DorderelAlarm(routineReminderModel);
            alarm.cancelSnoozeAlarm(context);
        }

        // When the routine list is loaded, the change goes through it. Otherwise the flag is set
        // and saved directly to the database.
        if (RoutineGlobals.RoutineList != null){

            RoutineGlobals.RoutineList.routineMarkedAsCompleted(routineModel);
        }else{

            routineModel.Completed = true;
            routinesDataManipulator.saveRoutineToDB(routineModel);
        }
    }


    // Snooze Alarm

    private void snoozeAlarm(Context context, Intent intent){

        // Runs from the notification's snooze action; both ids must be present.
        int routineId = intent.getIntExtra(ROUTINE_ID, -1);
        int routineReminderId = intent.getIntExtra(ROUTINE_REMINDER_ID, -1);

        if (routineId == -1 || routineReminderId == -1)
            return;

        int snoozedTimes = intent.getIntExtra(ROUTINE_SNOOZED_TIMES, -1);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(routineReminderId);

        RoutineRemindersDataManipulator routineRemindersDataManipulator = new RoutineRemindersDataManipulator(context);
        RoutineReminderModel routineReminderModel = routineRemindersDataManipulator.getRoutineReminderFromDB(routineReminderId);
        if (routineReminderModel == null)
            return;

        // Builds a service intent that carries all three values under the service's own extra
        // keys, with the snooze-alarm action.
        Intent closeNotificationIntent = new Intent(context, DorderelAlarmsService.class);
        closeNotificationIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, routineId);
        closeNotificationIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, routineReminderId);
        closeNotificationIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_SNOOZED_TIMES, snoozedTimes);
        closeNotificationIntent.setAction(DorderelAlarmsService.SERVICE_ACTION_NOTIFICATION_SNOOZE_ALARM);
        // The reminder id is used as the request code, so each reminder has its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching one, and FLAG_IMMUTABLE
        // stops receivers of the PendingIntent from changing it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent closeNotificationPendingIntent = PendingIntent.getService(context, routineReminderId, closeNotificationIntent, flags);
        try {
            // send() runs the service intent at once. A CanceledException is dropped, and the
            // snooze scheduling below still runs.
            closeNotificationPendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }

        // Snoozing stops after three times
        if (snoozedTimes < 3){

            // Counts of -1 (extra absent), 0, 1 and 2 reach this point; the current count is
            // handed to DorderelAlarm for the next snooze.
            DorderelAlarm alarm = new DorderelAlarm(routineReminderModel);
            alarm.snoozeAlarm(context, snoozedTimes);
        }
    }


    // Close Notification

    private void closeNotification(Context context, Intent intent){

        // Runs from the notification's close action; both ids must be present.
        int routineId = intent.getIntExtra(ROUTINE_ID, -1);
        int routineReminderId = intent.getIntExtra(ROUTINE_REMINDER_ID, -1);

        if (routineId == -1 || routineReminderId == -1)
            return;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(routineReminderId);

        RoutineRemindersDataManipulator routineRemindersDataManipulator = new RoutineRemindersDataManipulator(context);
        RoutineReminderModel routineReminderModel = routineRemindersDataManipulator.getRoutineReminderFromDB(routineReminderId);
        if (routineReminderModel == null)
            return;

        DorderelAlarm alarm = new DorderelAlarm(routineReminderModel);
        // Closing also cancels any pending snooze, so the reminder stays quiet until its next
        // scheduled firing.
        alarm.cancelSnoozeAlarm(context);
    }


    // Reset Routines

    private boolean listContainsID(int[] iDList, int id) {

        // Arrays.binarySearch gives a non-negative index when the id is found and a negative
        // insertion point when it is not. It relies on iDList being sorted ascending.
        if (Arrays.binarySearch(iDList, id) > -1) {

            return true;
        }

        return false;
    }

    /**
     * Runs the daily reset pass. It records statistics for each routine whose reset falls today,
     * clears its completed flag and then schedules the next reset. Unlike the other handlers, it
     * reads no intent extras.
     */
    public void readAndResetRoutines(Context context, Intent intent) {

        RoutineStatisticsDataManipulator routineStatisticsDataManipulator = new RoutineStatisticsDataManipulator(context);
        int[] statisticsRoutineIDList = routineStatisticsDataManipulator.getStatisticsRoutineIDList();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // The reset timestamp is today at 00:01:00.000 local time. For example, a run at 14:37
        // still stores today's 00:01, so every run on the same day produces the same value.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long lResetDay = calendar.getTimeInMillis();

        DorderelSharedPrefs sharedPrefs = new DorderelSharedPrefs(context);
        // The last-reset time is stored before any routine is processed.
        sharedPrefs.writeLong(SplashScreenActivity.PREF_KEY_LAST_RESET_TIME, lResetDay);

        RoutinesDataManipulator routinesDataManipulator = new RoutinesDataManipulator(context);
        RoutineModel[] routineModelArray = routinesDataManipulator.readRoutinesFromDB();

        for (int intI = 0; intI < routineModelArray.length; intI++) {

            // A routine with no reset entries for its type is skipped entirely, because the inner
            // loop body never runs.
            RoutineResetModel[] resetsOfThisRoutine = routineModelArray[intI].Resets.getRoutineResetsForType(routineModelArray[intI].Type);

            for (int intJ = 0; intJ < resetsOfThisRoutine.length; intJ++) {

                // Daily routines are reset with no day check, once for each of their reset
                // entries.
                if (routineModelArray[intI].Type.equals(RoutineConstants.sTypeDaily)) {

                    // Statistics are written for routines that already have statistics or are
                    // completed now, keyed by the shared reset timestamp.
                    if (listContainsID(statisticsRoutineIDList, routineModelArray[intI].Id) || routineModelArray[intI].Completed){

                        routineStatisticsDataManipulator.writeStatisticsToDB(routineModelArray[intI], lResetDay);
                    }

                    if (routineModelArray[intI].Completed) {

                        // The same rule as marking completed applies: use the loaded list when
                        // present, otherwise clear the flag and save directly.
                        if (RoutineGlobals.RoutineList != null){

                            RoutineGlobals.RoutineList.routineMarkedAsNotCompleted(routineModelArray[intI]);
                        }else{

                            routineModelArray[intI].Completed = false;
                            routinesDataManipulator.saveRoutineToDB(routineModelArray[intI]);
                        }
                    }
                } else if (routineModelArray[intI].Type.equals(RoutineConstants.sTypeWeekly)) {

                    // Weekly routines reset only on the reset entry's weekday.
                    if (weeklyResetIsToday(resetsOfThisRoutine[intJ])) {

                        if (listContainsID(statisticsRoutineIDList, routineModelArray[intI].Id) || routineModelArray[intI].Completed){

                            routineStatisticsDataManipulator.writeStatisticsToDB(routineModelArray[intI], lResetDay);
                        }

                        if (routineModelArray[intI].Completed) {

                            if (RoutineGlobals.RoutineList != null){

                                RoutineGlobals.RoutineList.routineMarkedAsNotCompleted(routineModelArray[intI]);
                            }else{

                                routineModelArray[intI].Completed = false;
                                routinesDataManipulator.saveRoutineToDB(routineModelArray[intI]);
                            }
                        }
                    }
                } else {

                    // Every type other than daily or weekly is treated as monthly, using the same
                    // nth-weekday count as for reminders.
                    if (monthlyResetIsToday(resetsOfThisRoutine[intJ])) {

                        if (listContainsID(statisticsRoutineIDList, routineModelArray[intI].Id) || routineModelArray[intI].Completed){

                            routineStatisticsDataManipulator.writeStatisticsToDB(routineModelArray[intI], lResetDay);
                        }

                        if (routineModelArray[intI].Completed) {

                            if (RoutineGlobals.RoutineList != null){

                                RoutineGlobals.RoutineList.routineMarkedAsNotCompleted(routineModelArray[intI]);
                            }else{

                                routineModelArray[intI].Completed = false;
                                routinesDataManipulator.saveRoutineToDB(routineModelArray[intI]);
                            }
                        }
                    }
                }
            }
        }

        // The next reset alarm is scheduled after the pass, so resets keep recurring.
        DorderelAlarm routinesResetsAlarm = new DorderelAlarm();
        routinesResetsAlarm.scheduleRoutineResetsAlarm(context);
    }
    /**
     * Same weekday check as weeklyAlarmIsToday, applied to a reset entry's WeekDay.
     */
    private boolean weeklyResetIsToday(RoutineResetModel routineResetModel) {

        String sWeekDay = routineResetModel.WeekDay;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int currentDayIndex = calendar.get(Calendar.DAY_OF_WEEK);

        if (dayIsCurrentDayWeekly(currentDayIndex, sWeekDay)) {

            return true;
        }

        return false;
    }
    /**
     * Same month-day check as monthlyAlarmIsToday, applied to a reset entry's MonthWeek and
     * MonthDay. For example, MonthWeek 1 with MonthDay Monday matches only the month's first
     * Monday.
     */
    private boolean monthlyResetIsToday(RoutineResetModel routineResetModel) {

        int monthWeek = routineResetModel.MonthWeek;
        String sMonthDay = routineResetModel.MonthDay;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int currentDayIndex = calendar.get(Calendar.DAY_OF_WEEK);
        int currentMonthDayIndex = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        // The beginning-of-month setting resets only on day 1.
        if (sMonthDay.equals(RoutineConstants.sMonthDayBOM)) {

            if (currentMonthDayIndex == 1)
                return true;

            return false;
        }

        if (dayIsCurrentDayMonthly(currentDayIndex, sMonthDay)) {

            int actualCount = 0;

            Calendar calendarTempMonth = Calendar.getInstance();
            calendarTempMonth.set(Calendar.MONTH, currentMonth);
            calendarTempMonth.set(Calendar.YEAR, currentYear);
            // The count includes today, so today itself must be the MonthWeek-th matching weekday.
            for (int tempDayNumber = 1; tempDayNumber <= currentMonthDayIndex; tempDayNumber++){

                calendarTempMonth.set(Calendar.DAY_OF_MONTH, tempDayNumber);
                int tempDayIndex = calendarTempMonth.get(Calendar.DAY_OF_WEEK);

                if (dayIsCurrentDayMonthly(tempDayIndex, sMonthDay)) {

                    actualCount++;
                }
            }

            if (actualCount == monthWeek){

                return true;
            }
        }

        return false;
    }
}
