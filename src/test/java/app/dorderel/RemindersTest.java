/*
 * Robolectric tests of the reminder path, from a stored routine and reminder to what the user sees
 * and can tap. Each test fires an alarm through ShadowAlarmManager, then deliver() pumps the
 * broadcasts and started services it causes until a pass finds nothing new. The tests then check
 * notifications, the foreground notification of DorderelAlarmsService, the wake lock, the reminder
 * screen and the alarms left scheduled. fBroadcastsDelivered, fService and fStartId carry that
 * pumping state across calls within one test. ringing() needs a running service, so it is used
 * only after an alarm reminder has fired.
 */
package app.dorderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.data.routineStatistics.RoutineStatisticsDataManipulator;
import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routineReminders.RoutineReminderTimeParser;
import app.dorderel.models.routineStatistics.RoutineStatisticsModel;
import app.dorderel.models.routines.RoutineList;
import app.dorderel.models.routines.RoutineModel;

/**
 * The test plays the system's part: it fires the app's alarms, hands each broadcast the app sends
 * to the receiver it names, runs each started service intent in the one running service, and taps
 * the notifications' buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest
{
    private final Application fApp = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager fAlarms = shadowOf(fApp.getSystemService(AlarmManager.class));
    private final NotificationManager fNotifications = fApp.getSystemService(NotificationManager.class);
    /**
     * Index into the application's broadcast list, which keeps every broadcast sent so far; only
     * entries at or after this index are new.
     */
    private int fBroadcastsDelivered = 0;
    /**
     * Null while no service runs; set on the first start and cleared again once the service stops
     * itself.
     */
    private ServiceController<DorderelAlarmsService> fService;
    /**
     * Pre-incremented for each onStartCommand, so successive starts get ids 1, 2, 3 and so on.
     */
    private int fStartId = 0;

    @Before
    public void setUp()
    {
        TestRoutines.reset();
        // an hour-long tone: within a test's minutes the looping player never reaches its end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /**
     * Keeps making passes while the previous pass handed out anything, because a receiver can
     * start a service and a service or idled main-looper task can send another broadcast.
     */
    private void deliver()
    {
        boolean delivered = true;
        while (delivered)
        {
            delivered = false;
            // The list grows with every sendBroadcast, so broadcasts handed out on earlier passes
            // are skipped by index rather than removed.
            List<Intent> broadcasts = shadowOf(fApp).getBroadcastIntents();
            while (fBroadcastsDelivered < broadcasts.size())
            {
                receive(broadcasts.get(fBroadcastsDelivered++));
                delivered = true;
            }
            Intent service;
            // getNextStartedService takes each queued service intent once, so a start is never run
            // twice.
            while ((service = shadowOf(fApp).getNextStartedService()) != null)
            {
                startService(service);
                delivered = true;
            }
            // Runs main-looper tasks that are already due; delayed ones wait for an explicit
            // idleFor in the test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void receive(Intent intent)
    {
        // Only a boot-completed intent goes to BootCompletedReceiver; every other broadcast is
        // treated as the app's own. A fresh receiver is made for each intent.
        BroadcastReceiver receiver = Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
            ? new BootCompletedReceiver() : new DorderelBroadcastReceiver();
        receiver.onReceive(fApp, intent);
    }

    /**
     * A service that stops itself is destroyed, and the next start creates it again.
     */
    private void startService(Intent intent)
    {
        // The first start builds and creates the service with the intent. Later starts reuse the
        // same instance, so state kept between starts survives.
        if (fService == null)
            fService = Robolectric.buildService(DorderelAlarmsService.class, intent).create();
        fService.get().onStartCommand(intent, 0, ++fStartId);
        // Checked after each start, so the next start after a stopSelf() creates a new service.
        if (shadowOf(fService.get()).isStoppedBySelf())
        {
            fService.destroy();
            fService = null;
        }
    }

    /**
     * Matches on both the saved intent's action and its reminder id extra. The -1 default keeps
     * alarms without that extra from matching. Returns null when nothing matches, which tests use
     * to assert that an alarm is gone.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(RoutineReminderModel reminder, String action)
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : fAlarms.getScheduledAlarms())
        {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && intent.getIntExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, -1) == reminder.Id)
                return alarm;
        }
        return null;
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm)
    {
        // fireAlarm only sends the pending intent; deliver() then runs the receiver and any
        // service it starts.
        fAlarms.fireAlarm(alarm);
        deliver();
    }

    private void fireReminder(RoutineReminderModel reminder)
    {
        fire(alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_SCHEDULE_ALARM));
    }

    private Notification notification(RoutineReminderModel reminder)
    {
        // Looked up by reminder.Id, so each reminder has a single notification slot that a later
        // post replaces.
        return shadowOf(fNotifications).getNotification(reminder.Id);
    }

    private String title(Notification notification)
    {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Matches the action title exactly. Sending the pending intent only queues a broadcast, so
     * deliver() has to run before returning.
     */
    private void tap(Notification notification, String button) throws Exception
    {
        for (Notification.Action action : notification.actions)
        {
            if (action.title.toString().equals(button))
            {
                action.actionIntent.send();
                deliver();
                return;
            }
        }
        throw new AssertionError("no " + button + " button");
    }

    private Notification ringing()
    {
        // The last notification the service passed to startForeground. fService is null unless an
        // alarm reminder is ringing.
        return shadowOf(fService.get()).getLastForegroundNotification();
    }

    private RoutineReminderActivity openReminderScreen(Notification notification)
    {
        // The full-screen intent is the one that opens the reminder screen while ringing; the
        // assertion checks that it targets RoutineReminderActivity before building that activity
        // from it.
        Intent intent = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(RoutineReminderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RoutineReminderActivity.class, intent).setup().get();
    }

    private static String weekDayFromToday(int days)
    {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and adding 5 mod 7 makes Monday 0.
        // Saturday gives (7 + 5) % 7 = 5, and days = 1 then gives 6. That Monday-based index goes
        // to parseWeekday.
        int monday0 = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return RoutineReminderTimeParser.parseWeekday((monday0 + days) % 7);
    }

    private boolean storedCompleted(RoutineModel routine)
    {
        // Reads the routine back from the database, so the assertion checks what was stored, not
        // the in-memory model.
        return new RoutinesDataManipulator(fApp).getRoutineFromDB(routine.Id).Completed;
    }

    @Test
    public void aDailyReminderPostsItsNotificationAndSchedulesTheNextAlarm()
    {
        RoutineModel water = TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryNone, "Water", "Drink", false);
        // With the last argument false, firing posts a plain notification instead of starting the
        // ringing service. The test expects this daily reminder to show on whatever day it runs.
        RoutineReminderModel reminder = TestRoutines.remind(water, RoutineConstants.sWeekDayMonday, "08:00", false);

        fireReminder(reminder);

        Notification notification = notification(reminder);
        assertEquals("Water", title(notification));
        assertEquals("MARK AS COMPLETED", notification.actions[0].title.toString());
        assertEquals("DISMISS", notification.actions[1].title.toString());
        // shown, the screen may go off again
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After firing, the schedule alarm for the same reminder is the next occurrence: it must
        // lie in the future and keep the 08:00 hour.
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_SCHEDULE_ALARM);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.triggerAtTime);
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void anAlarmReminderRingsWithSnoozeAndTheReminderScreen()
    {
        RoutineModel gym = TestRoutines.store(RoutineConstants.sTypeWeekly, RoutineConstants.sCategoryNone, "Gym", "Legs\nArms", false);
        // Today's weekday makes the weekly reminder due now. The true flag makes it ring through
        // the service.
        RoutineReminderModel reminder = TestRoutines.remind(gym, weekDayFromToday(0), "07:00", true);

        fireReminder(reminder);

        Notification ringing = ringing();
        // The ringing service's foreground notification uses the reminder id as its notification
        // id.
        assertEquals(reminder.Id, shadowOf(fService.get()).getLastForegroundNotificationId());
        assertEquals("SNOOZE", ringing.actions[2].title.toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        RoutineReminderActivity screen = openReminderScreen(ringing);
        assertEquals("Gym", ((TextView) screen.findViewById(R.id.textCaptionARR)).getText().toString());
        // The description is "Legs\nArms", but the screen shows only its first line.
        assertEquals("Legs", ((TextView) screen.findViewById(R.id.textDescriptionARR)).getText().toString());
        assertTrue(screen.findViewById(R.id.textSnoozeAlarmARR).isShown());
    }

    @Test
    public void aReminderShowsNothingOnAnotherWeekDayOrForACompletedRoutine()
    {
        RoutineModel gym = TestRoutines.store(RoutineConstants.sTypeWeekly, "Gym");
        // Tomorrow's weekday, so this weekly reminder is not due when its alarm fires today.
        RoutineReminderModel otherDay = TestRoutines.remind(gym, weekDayFromToday(1), "07:00", false);
        RoutineModel done = TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryNone, "Done", "", false);
        RoutineReminderModel doneReminder = TestRoutines.remind(done, RoutineConstants.sWeekDayMonday, "09:00", false);
        // completing cancels the alarm; its broadcast may still arrive
        Intent doneBroadcast = shadowOf(alarmFor(doneReminder, DorderelBroadcastReceiver.ACTION_BROADCAST_SCHEDULE_ALARM).operation).getSavedIntent();
        // The routine is marked completed only after its alarm intent has been captured.
        done.Completed = true;
        new RoutinesDataManipulator(fApp).saveRoutineToDB(done);

        fireReminder(otherDay);
        // The stale broadcast is handed straight to the receiver, as if it arrived after the
        // cancel.
        receive(doneBroadcast);
        deliver();

        // Neither broadcast started the service or posted a notification, yet the not-due reminder
        // still has a schedule alarm for a later day.
        assertNull(fService);
        assertEquals(0, shadowOf(fNotifications).size());
        assertNotNull(alarmFor(otherDay, DorderelBroadcastReceiver.ACTION_BROADCAST_SCHEDULE_ALARM));
    }

    @Test
    public void snoozeRingsAgainTenMinutesLaterAndIsMissedAfterThreeSnoozes() throws Exception
    {
        RoutineModel pills = TestRoutines.store(RoutineConstants.sTypeDaily, "Pills");
        RoutineReminderModel reminder = TestRoutines.remind(pills, RoutineConstants.sWeekDayMonday, "21:00", true);
        fireReminder(reminder);

        // the SNOOZE button of the ringing notification
        tap(ringing(), "SNOOZE");
        assertTrue(title(notification(reminder)).endsWith("(snoozed)"));
        ShadowAlarmManager.ScheduledAlarm snooze = alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_RING_SNOOZE_ALARM);
        // 600000 ms is ten minutes. The 5000 ms tolerance covers time passing between the tap and
        // this check.
        assertEquals(System.currentTimeMillis() + 600000L, snooze.triggerAtTime, 5000);
        fire(snooze);
        assertEquals("Pills", title(ringing()));

        // SNOOZE on the reminder screen
        openReminderScreen(ringing()).findViewById(R.id.textSnoozeAlarmARR).performClick();
        deliver();
        assertTrue(title(notification(reminder)).endsWith("(snoozed)"));

        // left ringing, the alarm snoozes itself after a minute, three times
        for (int ring = 1; ring <= 4; ring++)
        {
            // Each ring: fire the pending snooze alarm, move the main looper 61 seconds past the
            // one-minute limit, then deliver what that timeout sent.
            fire(alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_RING_SNOOZE_ALARM));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            deliver();
            // Rings 1 to 3 must end snoozed and ring 4 missed. After the fourth, no snooze alarm
            // may remain.
            assertTrue(title(notification(reminder)).endsWith(ring < 4 ? "(snoozed)" : "(missed)"));
        }
        assertNull(alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_RING_SNOOZE_ALARM));
    }

    @Test
    public void markAsCompletedFromTheNotificationStoresItAlsoInTheOpenList() throws Exception
    {
        RoutineModel water = TestRoutines.store(RoutineConstants.sTypeDaily, "Water");
        RoutineReminderModel reminder = TestRoutines.remind(water, RoutineConstants.sWeekDayMonday, "08:00", false);
        // The shared list is built before MainActivity is, so completing from the notification
        // must update both the in-memory routine and its card.
        RoutineGlobals.RoutineList = new RoutineList(fApp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fireReminder(reminder);

        tap(notification(reminder), "MARK AS COMPLETED");

        assertTrue(storedCompleted(water));
        assertNull(notification(reminder));
        assertTrue(RoutineGlobals.RoutineList.fRoutines[0].Completed);
        assertTrue(RoutineGlobals.RoutineList.fRoutineViews[0].CheckRoutineCompleted.isChecked());
        // The completed card's background colour is checked against colorBackgroundLight.
        assertEquals(main.getColor(R.color.colorBackgroundLight),
            RoutineGlobals.RoutineList.fRoutineViews[0].CardRoutineCard.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void markAsCompletedFromTheReminderScreenStoresIt()
    {
        RoutineModel gym = TestRoutines.store(RoutineConstants.sTypeDaily, "Gym");
        RoutineReminderModel reminder = TestRoutines.remind(gym, RoutineConstants.sWeekDayMonday, "07:00", true);
        fireReminder(reminder);

        RoutineReminderActivity screen = openReminderScreen(ringing());
        screen.findViewById(R.id.textMarkAsCompletedARR).performClick();
        deliver();

        assertTrue(storedCompleted(gym));
        // Marking as completed closes the reminder screen.
        assertTrue(screen.isFinishing());
        assertNull(fService);  // the ringing stopped
    }

    @Test
    public void dismissRemovesTheNotificationAndThePendingSnooze() throws Exception
    {
        RoutineModel pills = TestRoutines.store(RoutineConstants.sTypeDaily, "Pills");
        RoutineReminderModel reminder = TestRoutines.remind(pills, RoutineConstants.sWeekDayMonday, "21:00", true);
        fireReminder(reminder);
        // Snoozing first leaves a pending snooze alarm that DISMISS must cancel.
        tap(ringing(), "SNOOZE");
        assertNotNull(alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_RING_SNOOZE_ALARM));

        tap(notification(reminder), "DISMISS");

        assertNull(notification(reminder));
        assertNull(alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_RING_SNOOZE_ALARM));
        // Dismissing removes the reminder without marking the routine completed.
        assertFalse(storedCompleted(pills));
    }

    @Test
    public void dismissOnTheReminderScreenStopsTheRinging()
    {
        RoutineModel pills = TestRoutines.store(RoutineConstants.sTypeDaily, "Pills");
        RoutineReminderModel reminder = TestRoutines.remind(pills, RoutineConstants.sWeekDayMonday, "21:00", true);
        fireReminder(reminder);

        openReminderScreen(ringing()).findViewById(R.id.textCloseAlarmARR).performClick();
        deliver();
        // Moves past the one-minute ringing limit, so a ringing that had not stopped would have
        // snoozed itself and left a snooze alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        deliver();

        assertNull(fService);
        assertNull(notification(reminder));
        assertNull(alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_RING_SNOOZE_ALARM));
    }

    @Test
    public void theReminderScreenHidesSnoozeForAReminderWithoutAlarm()
    {
        RoutineModel water = TestRoutines.store(RoutineConstants.sTypeDaily, "Water");
        RoutineReminderModel reminder = TestRoutines.remind(water, RoutineConstants.sWeekDayMonday, "08:00", false);
        fireReminder(reminder);

        // A reminder without alarm has no ringing service, so the screen is built from the
        // notification's content intent.
        RoutineReminderActivity screen = Robolectric.buildActivity(RoutineReminderActivity.class,
            shadowOf(notification(reminder).contentIntent).getSavedIntent()).setup().get();

        assertEquals("Water", ((TextView) screen.findViewById(R.id.textCaptionARR)).getText().toString());
        // INVISIBLE, not GONE: the snooze view keeps its space in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.textSnoozeAlarmARR).getVisibility());
    }

    @Test
    public void theDailyResetRecordsStatisticsClearsDueRoutinesAndSchedulesTheNextReset()
    {
        RoutineModel done = TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryNone, "Done", "", true);
        TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryNone, "Never done", "", false);
        RoutineModel weekly = TestRoutines.store(RoutineConstants.sTypeWeekly, RoutineConstants.sCategoryNone, "Weekly", "", true);
        // Moving the weekly routine's last reset day to tomorrow makes it not due today, and
        // editRoutineReset stores that change.
        weekly.Resets.fRoutineResets[weekly.Resets.fRoutineResets.length - 1].WeekDay = weekDayFromToday(1);
        weekly.Resets.editRoutineReset(weekly.Resets.fRoutineResets[weekly.Resets.fRoutineResets.length - 1]);
        // The reset broadcast is handed to the receiver directly, without waiting for an alarm.
        Intent reset = new Intent(fApp, DorderelBroadcastReceiver.class);
        reset.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_RESET_ROUTINES);

        receive(reset);

        RoutineStatisticsModel[] statistics = new RoutineStatisticsDataManipulator(fApp).readStatisticsFromDB();
        // Only the completed daily routine is recorded. The never-completed one gets no entry, and
        // the weekly one is not due.
        assertEquals(1, statistics.length);
        assertEquals(done.Id, statistics[0].RoutineId);
        assertTrue(statistics[0].Completed);
        assertFalse(storedCompleted(done));
        // The weekly routine keeps its completed state because today is not one of its reset days.
        assertTrue(storedCompleted(weekly));
        // the next 00:01, which is tomorrow's unless the test runs in the first minute of a day
        Calendar nextReset = Calendar.getInstance();
        nextReset.set(Calendar.HOUR_OF_DAY, 0);
        nextReset.set(Calendar.MINUTE, 1);
        nextReset.set(Calendar.SECOND, 0);
        nextReset.set(Calendar.MILLISECOND, 0);
        if (nextReset.getTimeInMillis() <= System.currentTimeMillis())
            nextReset.add(Calendar.DATE, 1);
        // Only the reset alarm is expected among the scheduled alarms, so the first one must be
        // it.
        ShadowAlarmManager.ScheduledAlarm next = fAlarms.getScheduledAlarms().get(0);
        assertEquals(DorderelBroadcastReceiver.ACTION_BROADCAST_RESET_ROUTINES, shadowOf(next.operation).getSavedIntent().getAction());
        assertEquals(nextReset.getTimeInMillis(), next.triggerAtTime);
    }

    @Test
    public void bootCompletedSchedulesEachActiveReminderAndTheReset()
    {
        RoutineModel water = TestRoutines.store(RoutineConstants.sTypeDaily, "Water");
        RoutineReminderModel reminder = TestRoutines.remind(water, RoutineConstants.sWeekDayMonday, "08:00", false);
        // Storing already scheduled alarms; cancelling them all leaves only what the boot
        // broadcast schedules.
        for (ShadowAlarmManager.ScheduledAlarm alarm : fAlarms.getScheduledAlarms())
            fApp.getSystemService(AlarmManager.class).cancel(alarm.operation);

        // Sent through the application so deliver() picks it up and routes it to
        // BootCompletedReceiver.
        fApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        deliver();

        assertNotNull(alarmFor(reminder, DorderelBroadcastReceiver.ACTION_BROADCAST_SCHEDULE_ALARM));
        // Two alarms: the reminder's schedule alarm and the daily reset.
        assertEquals(2, fAlarms.getScheduledAlarms().size());
    }
}
