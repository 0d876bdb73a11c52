/*
 * Keeps an in-memory array of one routine's reminders in step with the database, and drives alarms
 * and notifications from it. The constructor loads the reminders, or for a routine id of 0 or less
 * starts from nothing, and in both cases leaves at least one reminder of the given type. Add,
 * edit, delete and routine-id updates change the array first and then save or delete the same
 * reminder through RoutineRemindersDataManipulator. The cancel, reschedule and removal methods
 * only read the array and pass reminders to DorderelAlarm or the NotificationManager. Lookups and
 * detail texts scan the array in order, so the first matching reminder wins.
 */
package app.dorderel.models.routineReminders;

import android.app.NotificationManager;
import android.content.Context;

import app.dorderel.data.RoutineConstants;
import app.dorderel.data.routineReminders.RoutineRemindersDataManipulator;
import app.dorderel.models.routineReminders.alarms.DorderelAlarm;
import app.dorderel.models.routines.RoutineModel;

public class RoutineReminderList {

    /**
     * The array grows and shrinks by whole-array copies. Its order is the loaded order, with
     * additions appended at the end, and every first-match lookup and detail text depends on that
     * order.
     */
    public RoutineReminderModel[] fRoutineReminders;

    private RoutineRemindersDataManipulator fRoutineRemindersDataManipulator;
    private Context fContext;
    private int fRoutineId;
    private String fRoutineType;

    public RoutineReminderList(Context aContext, int aRoutineId, String aRoutineType){
        fContext = aContext;
        fRoutineId = aRoutineId;
        fRoutineType = aRoutineType;
        // The manipulator must exist before readRoutineReminders runs, because both the load and
        // the save done by addRoutineReminder go through it.
        fRoutineRemindersDataManipulator = new RoutineRemindersDataManipulator(fContext);

        readRoutineReminders(aRoutineId, aRoutineType);
    }

    private void readRoutineReminders(int aRoutineId, String aRoutineType){
        // A routine id above 0 means rows can be loaded. Otherwise the array starts empty and gets
        // one default reminder of the type (Id -1, inactive, Time sTimeNone), which
        // addRoutineReminder also saves under that routine id.
        if(aRoutineId > 0){
            fRoutineReminders = fRoutineRemindersDataManipulator.readRoutineRemindersFromDB(aRoutineId);
            addRoutineReminderForType(aRoutineId, aRoutineType); //Adds and saves new null reminder for the type if no reminders for type
        }
        else{
            fRoutineReminders = new RoutineReminderModel[0];
            addRoutineReminder(new RoutineReminderModel(fContext, aRoutineId, aRoutineType));
        }
    }

    /**
     * Appends the reminder as the last element and saves it, with no check for an existing Id. For
     * example, 3 reminders become 4, with the new one at index 3.
     */
    public void addRoutineReminder(RoutineReminderModel aRoutineReminder){
        int routineRemindersLength = fRoutineReminders.length;

        // The old contents are copied out first because the field is then replaced by a new array
        // one slot larger.
        RoutineReminderModel[] temp = new RoutineReminderModel[routineRemindersLength];
        for(int i=0; i < fRoutineReminders.length; i++){
            temp[i] = fRoutineReminders[i];
        }
        fRoutineReminders = new RoutineReminderModel[routineRemindersLength+1];

        for(int i=0; i < routineRemindersLength; i++){
            fRoutineReminders[i] = temp[i];
        }
        fRoutineReminders[fRoutineReminders.length-1] = aRoutineReminder;

        fRoutineRemindersDataManipulator.saveRoutineReminderToDB(aRoutineReminder);
    }

    /**
     * Replaces the first element whose Id equals the given reminder's Id, then saves the given
     * object rather than the one it replaced.
     */
    public void editRoutineReminder(RoutineReminderModel aRoutineReminder){
        int routineReminderToEditIndex = -1;
        for(int i=0; i < fRoutineReminders.length; i++){
            if(fRoutineReminders[i].Id == aRoutineReminder.Id){
                routineReminderToEditIndex = i;
                break;
            }
        }
        // Unknown reminders are neither replaced nor saved
        if(routineReminderToEditIndex < 0){
            return;
        }
        fRoutineReminders[routineReminderToEditIndex] = aRoutineReminder;

        fRoutineRemindersDataManipulator.saveRoutineReminderToDB(aRoutineReminder);
    }

    /**
     * Expects exactly one element with the given reminder's Id, since temp is sized for removing
     * one. The elements that are kept stay in their order.
     */
    public void deleteRoutineReminder(RoutineReminderModel aRoutineReminder){
        RoutineReminderModel[] temp = new RoutineReminderModel[fRoutineReminders.length-1];
        int tempIndex = 0;
        for(RoutineReminderModel routineReminder:fRoutineReminders){
            if(routineReminder.Id != aRoutineReminder.Id){
                temp[tempIndex] = routineReminder;
                tempIndex++;
            }
        }

        fRoutineReminders = new RoutineReminderModel[temp.length];
        for(int i=0; i < temp.length; i++){
            fRoutineReminders[i] = temp[i];
        }

        // The database row and the alarm are removed only after the array is rebuilt. The alarm is
        // cancelled with the flag set to true.
        deleteRoutineReminderFromDBAndCancelAlarm(aRoutineReminder);
    }

    /**
     * Sets RoutineId on every reminder and saves each one. For example, this moves reminders
     * created under a routine id of 0 or less onto a new routine id.
     */
    public void updateAllRoutineRemindersRoutineId(int aRoutineId){
        for(RoutineReminderModel routineReminder: fRoutineReminders){
            routineReminder.RoutineId = aRoutineId;
            fRoutineRemindersDataManipulator.saveRoutineReminderToDB(routineReminder);
        }
    }

    /**
     * Adds and saves a default reminder of the type only when no reminder of that type exists. It
     * uses the id passed in, not the one stored at construction.
     */
    public void addRoutineReminderForType(int aRoutineId ,String aRoutineType){
        boolean containsType = false;
        for(RoutineReminderModel routineReminder: fRoutineReminders){
            if(routineReminder.Type.equals(aRoutineType)){
                containsType = true;
                break;
            }
        }

        if(!containsType){
            addRoutineReminder(new RoutineReminderModel(fContext,aRoutineId,aRoutineType));
        }
    }

    /**
     * Deletes every reminder from the database and cancels its alarm, but leaves fRoutineReminders
     * unchanged, so this object still returns them afterwards.
     */
    public void deleteAllRoutineReminders(){
        for(RoutineReminderModel routineReminder:fRoutineReminders){
            deleteRoutineReminderFromDBAndCancelAlarm(routineReminder);
        }
    }

    private void deleteRoutineReminderFromDBAndCancelAlarm(RoutineReminderModel aRoutineReminder){
        fRoutineRemindersDataManipulator.deleteRoutineReminderFromDB(aRoutineReminder);
        DorderelAlarm dorderelAlarm = new DorderelAlarm(aRoutineReminder);
        dorderelAlarm.cancelAlarm(fContext,true);
    }

    /**
     * Cancels the alarm of each reminder whose Time is not sTimeNone, whatever its type or Active
     * flag. aCancelNotification is passed on to cancelAlarm unchanged.
     */
    public void cancelAllAlarmsForRoutine(RoutineModel aRoutine, boolean aCancelNotification){
        for (RoutineReminderModel routineReminder: fRoutineReminders) {
            if(!routineReminder.Time.equals(RoutineConstants.sTimeNone)){
                DorderelAlarm dorderelAlarm = new DorderelAlarm(routineReminder);
                dorderelAlarm.cancelAlarm(fContext, aCancelNotification);
            }
        }
    }

    public void rescheduleAllAlarmsForRoutine(RoutineModel aRoutine){
        // Everything is cancelled first, without the notification flag, so that only the alarms
        // chosen below remain scheduled.
        cancelAllAlarmsForRoutine(aRoutine, false);
        if(!aRoutine.Completed){
            // A reminder of the routine's type with Time sTimeRandom takes precedence. The first
            // one found is the only alarm scheduled, whether it is Active or not.
            RoutineReminderModel randomReminder = null;
            for(RoutineReminderModel routineReminder : fRoutineReminders){
                if(routineReminder.Type.equals(aRoutine.Type)){
                    if(routineReminder.Time.equals(RoutineConstants.sTimeRandom)){
                        randomReminder = routineReminder;
                        break;
                    }
                }
            }

            if(randomReminder != null) {
                DorderelAlarm dorderelAlarm = new DorderelAlarm(randomReminder);
                dorderelAlarm.scheduleAlarm(fContext);
            }
            else{
                // Without a random reminder, each Active reminder of the routine's type with a
                // real time is scheduled. For example, for a weekly routine with an active 08:00,
                // an inactive 09:00 and a daily reminder, only the 08:00 one is scheduled.
                for (RoutineReminderModel routineReminder : fRoutineReminders) {
                    if(routineReminder.Type.equals(aRoutine.Type)){
                        if(routineReminder.Active){
                            if(!routineReminder.Time.equals(RoutineConstants.sTimeNone)){
                                DorderelAlarm dorderelAlarm = new DorderelAlarm(routineReminder);
                                dorderelAlarm.scheduleAlarm(fContext);
                            }
                        }
                    }
                }
            }
        }
        else{
            // A completed routine gets no new alarms; its shown notifications and pending snoozes
            // are cleared instead.
            removeAllNotificationsForRoutine(aRoutine);
            removeSnoozeAlarms(aRoutine);
        }
    }

    /**
     * Notifications are cancelled by id, with each reminder's Id used as the notification id.
     * Reminders with Time sTimeNone are skipped.
     */
    public void removeAllNotificationsForRoutine(RoutineModel aRoutine){
        for (RoutineReminderModel routineReminder : fRoutineReminders) {
            if (!routineReminder.Time.equals(RoutineConstants.sTimeNone)) {
                NotificationManager notifManager = (NotificationManager) fContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notifManager.cancel(routineReminder.Id);
            }
        }
    }

    /**
     * Cancels the snooze alarm of each reminder of any type whose time is not sTimeNone.
     */
    public void removeSnoozeAlarms(RoutineModel aRoutine){
        for (RoutineReminderModel routineReminder : fRoutineReminders) {
            if (!routineReminder.Time.equals(RoutineConstants.sTimeNone)) {
                DorderelAlarm dorderelAlarm = new DorderelAlarm(routineReminder);
                dorderelAlarm.cancelSnoozeAlarm(fContext);
            }
        }
    }

    /**
     * Works in two passes: the first counts matches to size the result, and the second fills it in
     * array order. No match gives an empty array, not null.
     */
    public RoutineReminderModel[] getRoutineRemindersForType(String aRoutineType){
        RoutineReminderModel[] remindersForType;

        int counter = 0;
        for (int i=0; i < fRoutineReminders.length; i++) {
            if(fRoutineReminders[i].Type.equals(aRoutineType)){
                counter++;
            }
        }
        remindersForType = new RoutineReminderModel[counter];

        int counter2 = 0;
        for (int i=0; i < fRoutineReminders.length; i++) {
            if(fRoutineReminders[i].Type.equals(aRoutineType)){
                remindersForType[counter2] = fRoutineReminders[i];
                counter2++;
            }
        }

        return remindersForType;
    }

    /**
     * Returns true as soon as any reminder of the type has Time sTimeNone, even if other reminders
     * of that type have real times.
     */
    public boolean noRemindersForType(String aRoutineType){
        for(int i=0; i < fRoutineReminders.length; i++){
            if((fRoutineReminders[i].Type.equals(aRoutineType)) && (fRoutineReminders[i].Time.equals(RoutineConstants.sTimeNone))){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first reminder of the type in array order, or null if there is none.
     */
    public RoutineReminderModel getRoutineReminder(String aRoutineType){
        for(int i=0; i < fRoutineReminders.length; i++){
            if(fRoutineReminders[i].Type.equals(aRoutineType)){
                return fRoutineReminders[i];
            }
        }

        return null;
    }

    /**
     * Works like the one-argument form, but the WeekDay must also match.
     */
    public RoutineReminderModel getRoutineReminder(String aRoutineType, String aWeekDay){
        for(int i=0; i < fRoutineReminders.length; i++){
            if(fRoutineReminders[i].Type.equals(aRoutineType)){
                if(fRoutineReminders[i].WeekDay.equals(aWeekDay)){
                    return fRoutineReminders[i];
                }
            }
        }

        return null;
    }

    /**
     * MonthWeek is compared as a number and MonthDay as a string, and all three must match on the
     * same reminder.
     */
    public RoutineReminderModel getRoutineReminder(String aRoutineType, int aMonthWeek, String aMonthDay){
        for(int i=0; i < fRoutineReminders.length; i++){
            if(fRoutineReminders[i].Type.equals(aRoutineType)){
                if(fRoutineReminders[i].MonthWeek == aMonthWeek) {
                    if(fRoutineReminders[i].MonthDay.equals(aMonthDay)){
                        return fRoutineReminders[i];
                    }
                }
            }
        }

        return null;
    }

    /**
     * The first weekly reminder with Time sTimeNone or sTimeRandom ends the scan, and that
     * constant is returned even if text was already collected. Otherwise the texts of Active
     * reminders are joined with the delimiter. No weekly reminders gives an empty string.
     */
    private String getDetailWeeklyText(String aDelimeter){
        String detailWeeklyText = "";
        boolean gotFirstDetailWeeklyText = false;
        for(int i=0; i < fRoutineReminders.length; i++){
            if(fRoutineReminders[i].Type.equals(RoutineConstants.sTypeWeekly)){
                if(fRoutineReminders[i].Time.equals(RoutineConstants.sTimeNone)){
                    return RoutineConstants.sTimeNone;
                }
                else{
                    if(fRoutineReminders[i].Time.equals(RoutineConstants.sTimeRandom)){
                        return RoutineConstants.sTimeRandom;
                    }
                    else{
                        // The flag places the delimiter only between entries, so inactive
                        // reminders add nothing. For example, active reminders at 08:00 and 18:00
                        // give the first text, the delimiter, then the second.
                        if(!gotFirstDetailWeeklyText){
                            if(fRoutineReminders[i].Active){
                                detailWeeklyText = getDetailTextForRoutineReminder(fRoutineReminders[i]);
                                gotFirstDetailWeeklyText = true;
                            }
                        }
                        else{
                            if(fRoutineReminders[i].Active){
                                detailWeeklyText += aDelimeter + getDetailTextForRoutineReminder(fRoutineReminders[i]);
                                gotFirstDetailWeeklyText = true;
                            }
                        }
                    }
                }
            }
        }

        return detailWeeklyText;
    }

    /**
     * Follows the same rules as getDetailWeeklyText for daily reminders, whose text is the time
     * alone. For example, active 07:00 and 21:30 with delimiter "  " give "07:00  21:30".
     */
    private String getDetailDailyText(String aDelimeter){
        String detailDailyText = "";
        boolean gotFirstDetailDailyText = false;
        for(int i=0; i < fRoutineReminders.length; i++){
            if(fRoutineReminders[i].Type.equals(RoutineConstants.sTypeDaily)){
                if(fRoutineReminders[i].Time.equals(RoutineConstants.sTimeNone)){
                    return RoutineConstants.sTimeNone;
                }
                else{
                    if(fRoutineReminders[i].Time.equals(RoutineConstants.sTimeRandom)){
                        return RoutineConstants.sTimeRandom;
                    }
                    else{
                        if(!gotFirstDetailDailyText){
                            if(fRoutineReminders[i].Active){
                                detailDailyText = getDetailTextForRoutineReminder(fRoutineReminders[i]);
                                gotFirstDetailDailyText = true;
                            }
                        }
                        else{
                            if(fRoutineReminders[i].Active){
                                detailDailyText += aDelimeter + getDetailTextForRoutineReminder(fRoutineReminders[i]);
                                gotFirstDetailDailyText = true;
                            }
                        }
                    }
                }
            }
        }

        return detailDailyText;
    }

    /**
     * Follows the same rules as getDetailWeeklyText, applied to monthly reminders.
     */
    private String getDetailMonthlyText(String aDelimeter){
        String detailMonthlyText = "";
        boolean gotFirstDetailMonthlyText = false;
        for(int i=0; i < fRoutineReminders.length; i++){
            if(fRoutineReminders[i].Type.equals(RoutineConstants.sTypeMonthly)){
                if(fRoutineReminders[i].Time.equals(RoutineConstants.sTimeNone)){
                    return RoutineConstants.sTimeNone;
                }
                else{
                    if(fRoutineReminders[i].Time.equals(RoutineConstants.sTimeRandom)){
                        return RoutineConstants.sTimeRandom;
                    }
                    else{
                        if(!gotFirstDetailMonthlyText){
                            if(fRoutineReminders[i].Active){
                                detailMonthlyText = getDetailTextForRoutineReminder(fRoutineReminders[i]);
                                gotFirstDetailMonthlyText = true;
                            }
                        }
                        else{
                            if(fRoutineReminders[i].Active){
                                detailMonthlyText += aDelimeter + getDetailTextForRoutineReminder(fRoutineReminders[i]);
                                gotFirstDetailMonthlyText = true;
                            }
                        }
                    }
                }
            }
        }

        return detailMonthlyText;
    }

    /**
     * Any type other than daily or weekly is formatted as monthly. The no-break space keeps the
     * day and the time from being split across lines.
     */
    public String getDetailTextForRoutineReminder(RoutineReminderModel aRoutineReminder){
        String detailText;
        if(aRoutineReminder.Type.equals(RoutineConstants.sTypeDaily)){
            detailText = aRoutineReminder.Time;
        }
        else{
            if(aRoutineReminder.Type.equals(RoutineConstants.sTypeWeekly)){
                detailText = aRoutineReminder.WeekDay + "\u00A0" + aRoutineReminder.Time;
            }
            else{
                // A beginning-of-month reminder is shown without a week number.
                if(aRoutineReminder.MonthDay.equals(RoutineConstants.sMonthDayBOM)){
                    detailText = aRoutineReminder.MonthDay + "\u00A0" + aRoutineReminder.Time;
                }
                else{
                    // For example, MonthWeek 2, a MonthDay value and 07:30 give "2.", then the
                    // MonthDay, a no-break space and "07:30".
                    detailText = aRoutineReminder.MonthWeek + "." + aRoutineReminder.MonthDay + "\u00A0" + aRoutineReminder.Time;
                }
            }
        }

        return detailText;
    }

    /**
     * Daily and weekly are matched explicitly; any other type, unknown ones included, is
     * summarised as monthly. Entries are separated by two spaces.
     */
    public String getDetailTextFromRoutineReminders(String aType){
        if(aType.equals(RoutineConstants.sTypeDaily)){
            return getDetailDailyText("  ");
        }
        else{
            if(aType.equals(RoutineConstants.sTypeWeekly)){
                return getDetailWeeklyText("  ");
            }
            else{
                return getDetailMonthlyText("  ");
            }
        }
    }

    /**
     * Same as getDetailTextFromRoutineReminders, but with a single space between entries.
     */
    public String getDetailTextFromRoutineRemindersCompact(String aType){
        if(aType.equals(RoutineConstants.sTypeDaily)){
            return getDetailDailyText(" ");
        }
        else{
            if(aType.equals(RoutineConstants.sTypeWeekly)){
                return getDetailWeeklyText(" ");
            }
            else{
                return getDetailMonthlyText(" ");
            }
        }
    }
}
