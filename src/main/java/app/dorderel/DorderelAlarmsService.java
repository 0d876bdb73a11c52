/*
 * Runs routine reminders as an Android service: a start intent carries an action string plus
 * routine and reminder IDs, and onStartCommand either posts a reminder notification, rings a
 * looping, vibrating full-screen alarm, or forwards a button press and then stops itself. Routine
 * and reminder rows are read through the two data manipulators, and completion and snooze requests
 * are handed on to DorderelBroadcastReceiver by explicit broadcast. The media player, vibrator,
 * handler and wake lock are created in onCreate and shared by all requests to one instance;
 * onDestroy stops and releases them and restores the music volume saved at creation. A ringing
 * alarm's buttons and its 60 second timeout send intents back to this same service, whose
 * fall-through path clears pending callbacks, leaves the foreground and stops the service, which
 * in turn silences the alarm.
 */
package app.dorderel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import app.dorderel.data.routineReminders.RoutineRemindersDataManipulator;
import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routines.RoutineModel;

/**
 * One instance serves consecutive requests: notification and alarm requests leave it running,
 * while button presses, timeouts and unknown requests end it, and ending it is what stops a
 * ringing alarm.
 */
public class DorderelAlarmsService extends Service
{

    //ACTIONS
    public static String SERVICE_ACTION_CLOSE_NOTIFICATION = "dorderel.SERVICE_CLOSE_NOTIFICATION";
    /**
     * Matched with equals against Intent.getAction in onStartCommand; ALARM, NOTIFICATION and
     * NOTIFICATION_SNOOZE_ALARM return early and keep the service alive, while the others, like
     * any unknown action, reach the stop path at the end.
     */
    public static String SERVICE_ACTION_MARK_AS_COMPLETED = "dorderel.SERVICE_MARK_AS_COMPLETED";
    public static String SERVICE_ACTION_SNOOZE_ALARM = "dorderel.SERVICE_SNOOZE_ALARM";
    public static String SERVICE_ACTION_NOTIFICATION_SNOOZE_ALARM = "dorderel.SERVICE_NOTIFICATION_SNOOZE_ALARM";
    public static String SERVICE_ACTION_ALARM = "dorderel.SERVICE_ACTION_ALARM";
    public static String SERVICE_ACTION_NOTIFICATION = "dorderel.SERVICE_ACTION_NOTIFICATION";
    public static String SERVICE_ACTION_OPEN_REMINDER_ACTIVITY = "dorderel.SERVICE_OPEN_REMINDER_ACTIVITY";

    //EXTRAS
    public static String SERVICE_ROUTINE_ID = "SERVICE_ROUTINE_ID";
    /**
     * Read with getIntExtra and a default of -1, which the handlers treat as a missing routine or
     * reminder ID; a snooze count of -1 is instead passed along as a value.
     */
    public static String SERVICE_ROUTINE_REMINDER_ID = "SERVICE_ROUTINE_REMINDER_ID";
    public static String SERVICE_ROUTINE_SNOOZED_TIMES = "SERVICE_ROUTINE_SNOOZED_TIMES";

    //ALARM
    private AudioManager fAudioManager;
    /**
     * One looping player per instance, loaded in onCreate and released in onDestroy; isPlaying on
     * it is how every other method tells whether an alarm is ringing right now.
     */
    private MediaPlayer fMediaPlayer;
    /**
     * Read once in onCreate, before any alarm raises the music stream to its maximum, so onDestroy
     * can write the user's level back.
     */
    private int fOriginalVolume;
    private Vibrator fVibrator;
    /**
     * Built without a Looper argument, so it posts to the thread that ran onCreate; it carries the
     * 60 second automatic snooze, which the stop path and onDestroy both clear.
     */
    private Handler fHandler;
    private PowerManager.WakeLock fWakeLock;

    //region NOTIFICATION
    //NOTIFICATION CHANNEL
    public static String ChannelID = "ROUTINCOCH001";
    public static String ChannelName = "DORDEREL_CHANNEL";
    public static String ChannelDescription = "Dorderel Notification Channel";
    //endregion

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null refuses binding; the service is driven only by start intents handled in
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        //GETS THE AUDIO MANAGER
        this.fAudioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
        // Captured before ringAlarm changes it; later alarms in the same instance do not overwrite
        // it.
        this.fOriginalVolume = this.fAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        //ALARM AUDIO
        this.fMediaPlayer = MediaPlayer.create(this, R.raw.alarm);
        // Looping keeps the sound going with no end of its own; only stop in onDestroy ends it.
        this.fMediaPlayer.setLooping(true);

        //INIT THE DEVICE VIBRATOR
        this.fVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        this.fHandler = new Handler();

        //INIT WAKE LOCK
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and ON_AFTER_RELEASE keeps it
        // on briefly after release. A ringing alarm holds it until onDestroy; a notification alone
        // lets it go once shown.
        this.fWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "dorderel::WakeLock");
    }

    /**
     * Returns START_STICKY on the paths that should keep the service alive and START_NOT_STICKY
     * after it has stopped itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The system can redeliver a null intent when it restarts a sticky service; such intents,
        // and ones without an action, skip every handler and go straight to the stop path.
        if(intent!=null && intent.getAction()!=null)
        {
            // Taken before any handler runs, so the device stays awake through the database reads
            // and posting; paths that stop the service leave it held and rely on onDestroy to
            // release it.
            if(!this.fWakeLock.isHeld())
                this.fWakeLock.acquire();

            if(intent.getAction().equals(this.SERVICE_ACTION_NOTIFICATION))
            {
                //SHOWS A NOTIFICATION USING THE INFO SENT
                this.showNotification(intent);

                // With no alarm ringing nothing needs the screen or CPU awake, so the lock is let
                // go while the service stays alive for later requests.
                if(!this.fMediaPlayer.isPlaying())
                    this.fWakeLock.release();

                return Service.START_STICKY;
            }
            else if(intent.getAction().equals(this.SERVICE_ACTION_ALARM))
            {
                // Only one alarm rings at a time: a second alarm arriving while the player runs is
                // shown as an ordinary notification, so the ringing one keeps its sound and
                // foreground notification.
                if(this.fMediaPlayer.isPlaying())
                    this.showNotification(intent);
                else
                    this.ringAlarm(intent);

                return Service.START_STICKY;
            }
            else if(intent.getAction().equals(this.SERVICE_ACTION_OPEN_REMINDER_ACTIVITY))
                this.startRoutineReminderActivity(intent);
            else if(intent.getAction().equals(this.SERVICE_ACTION_MARK_AS_COMPLETED))
                this.markRoutineReminderAsCompleted(intent);
            else if(intent.getAction().equals(this.SERVICE_ACTION_SNOOZE_ALARM))
                this.snoozeRoutineReminder(intent);
            else if(intent.getAction().equals(this.SERVICE_ACTION_NOTIFICATION_SNOOZE_ALARM))
            {
                this.showNotificationSnoozedAlarm(intent);

                if(!this.fMediaPlayer.isPlaying())
                    this.fWakeLock.release();

                return Service.START_STICKY;
            }
            else if(intent.getAction().equals(this.SERVICE_ACTION_CLOSE_NOTIFICATION))
            {
                //NOTHING ELSE TO DO, THE SERVICE IS STOPPED BELOW
            }
        }

        //IF THERE IS NO MORE SERVICES REQUESTED IT REMOVES THE HANDLERS
        this.fHandler.removeCallbacksAndMessages(null);

        //STOPS FORGROUNND SERVICE
        this.stopForeground(true);

        //STOPS THE SERVICE
        this.stopSelf();

        // After stopSelf the service is destroyed once no other start is pending, and onDestroy
        // silences the alarm, cancels vibration and frees the player and wake lock; NOT_STICKY
        // keeps the system from recreating it.
        return Service.START_NOT_STICKY;
    }

    /**
     * Can be called before every post: it creates the channel at most once and does nothing below
     * API 26, where notification priority comes from the builder instead.
     */
    private void createNotificationChannel()
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel=notificationManager.getNotificationChannel(this.ChannelID);

            // Creation is skipped when the channel already exists, so edits here to its name,
            // description or importance only reach installs where it has not been created yet.
            if(notificationChannel==null)
            {
                CharSequence name=this.ChannelName;
                String description=this.ChannelDescription;

                int importance=NotificationManager.IMPORTANCE_HIGH;

                notificationChannel=new NotificationChannel(this.ChannelID, name, importance);
                notificationChannel.setDescription(description);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Posts a silent, dismissable reminder notification with MARK AS COMPLETED and DISMISS actions
     * that go to DorderelBroadcastReceiver. If either row is missing from the database the service
     * stops itself. The notification ID is the reminder ID, so posting the same reminder again
     * replaces its earlier notification instead of adding a second one.
     */
    private void showNotification(Intent intent)
    {
        //GETS THE ROUTINE AND THE ROUTINE REMINDER
        int routineID=intent.getIntExtra(SERVICE_ROUTINE_ID, -1);
        int routineReminderID=intent.getIntExtra(SERVICE_ROUTINE_REMINDER_ID, -1);

        // With either extra missing nothing is posted, yet onStartCommand still returns
        // START_STICKY for this action.
        if(routineID!=-1 && routineReminderID!=-1)
        {
            //GETS THE REMINDER AND THE ROUTINE DATA
            RoutineModel routine=new RoutinesDataManipulator(this).getRoutineFromDB(routineID);
            RoutineReminderModel routineReminder=new RoutineRemindersDataManipulator(this).getRoutineReminderFromDB(routineReminderID);

            //IF THE ROUTINE AND THE ROUTINE REMINDER EXIST
            if(routine!=null && routineReminder!=null)
            {
                //CREATES NOTIFICATION CHANNEL
                this.createNotificationChannel();

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, this.ChannelID)
                        .setSmallIcon(R.drawable.ic_appiconnotifications);


                //FOR FORGROUND-SERVICE
                if(!this.fMediaPlayer.isPlaying())
                {
                    // When no alarm is ringing the service is not in the foreground yet, so a
                    // minimal placeholder goes up under Integer.MAX_VALUE first;
                    // stopForeground(true) at the end removes that placeholder, while the reminder
                    // posted under its own ID stays.
                    notificationBuilder.setContentTitle("Dorderel reminders ..");

                    this.startForeground(Integer.MAX_VALUE, notificationBuilder.build());
                }

                //NOTIFICATION TO MARK THE ROUTINE AS COMPLETED
                Intent intentMarkAsCompleted = new Intent(this, DorderelBroadcastReceiver.class);
                intentMarkAsCompleted.putExtra(DorderelBroadcastReceiver.ROUTINE_ID, routineID);
                intentMarkAsCompleted.putExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, routineReminderID);
                intentMarkAsCompleted.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_MARK_AS_COMPLETED);
                // The request code is the reminder ID and the action differs from the close
                // intent's, so for reminder 7 both broadcasts use code 7 yet stay distinct;
                // FLAG_CANCEL_CURRENT drops any older PendingIntent with the same action and code,
                // so only the newest extras are live.
                PendingIntent markAsCompletedPintent = PendingIntent.getBroadcast(this, routineReminderID, intentMarkAsCompleted, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                //NOTIFICATION TO CLOSE THE NOTIFICATION AND REMOVE THIS NOTIFICATION EVENT (NOT AUTOMATIC SNOOZE)
                Intent intentClose = new Intent(this, DorderelBroadcastReceiver.class);
                intentClose.putExtra(DorderelBroadcastReceiver.ROUTINE_ID, routineID);
                intentClose.putExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, routineReminderID);
                intentClose.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_CLOSE);
                PendingIntent closePintent = PendingIntent.getBroadcast(this, routineReminderID, intentClose, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                // An empty description leaves out the content text; apart from that the two
                // builders match. Auto-cancel removes the notification once the user taps it.
                if(!routine.Description.equals(""))
                {
                    //CREATES NOTIFICATION
                    notificationBuilder = new NotificationCompat.Builder(this, this.ChannelID)
                            .setSmallIcon(R.drawable.ic_appiconnotifications)
                            .setContentTitle(routine.Caption)
                            .setContentText(routine.Description)
                            .addAction(0, "MARK AS COMPLETED", markAsCompletedPintent)
                            .addAction(0, "DISMISS", closePintent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_REMINDER)
                            .setAutoCancel(true);
                }
                else
                {
                    //CREATES NOTIFICATION
                    notificationBuilder = new NotificationCompat.Builder(this, this.ChannelID)
                            .setSmallIcon(R.drawable.ic_appiconnotifications)
                            .setContentTitle(routine.Caption)
                            .addAction(0, "MARK AS COMPLETED", markAsCompletedPintent)
                            .addAction(0, "DISMISS", closePintent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_REMINDER)
                            .setAutoCancel(true);
                }

                //NOTIFICATION THAT OPENS THE REMINDER SHOW FULL SCREEN
                Intent intentActivity = new Intent(this, RoutineReminderActivity.class);
                intentActivity.putExtra(RoutineReminderActivity.RRA_ROUTINE_ID, routineID);
                intentActivity.putExtra(RoutineReminderActivity.RRA_ROUTINE_REMINDER_ID, routineReminderID);
                // NEW_TASK is needed because the activity is launched from a service rather than
                // an activity, and EXCLUDE_FROM_RECENTS keeps the reminder screen out of the
                // recent-apps list.
                intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Activity PendingIntents are matched separately from broadcast ones, so reusing
                // the reminder ID as the request code does not clash with the two action intents
                // above.
                PendingIntent pintentActivity = PendingIntent.getActivity(this, routineReminderID, intentActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pintentActivity);

                Notification notification = notificationBuilder.build();

                NotificationManager notificationManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
                // Posting under the reminder ID replaces any notification already shown under that
                // ID.
                notificationManager.notify(routineReminderID, notification);

                //STOPS FORGROUNND SERVICE
                if(!this.fMediaPlayer.isPlaying())
                    this.stopForeground(true);
            }
            //IF THE ROUTINE OR THE ROUTINE REMINDER DOES NOT ESXIST
            else
                this.stopSelf();
        }
    }

    /**
     * Same lookups, buttons and reminder-ID notification as showNotification, but the title is
     * tagged from the snooze count and the foreground placeholder is started and removed whether
     * or not an alarm is ringing.
     */
    private void showNotificationSnoozedAlarm(Intent intent)
    {
        //GETS THE ROUTINE AND THE ROUTINE REMINDER
        int routineID=intent.getIntExtra(SERVICE_ROUTINE_ID, -1);
        int routineReminderID=intent.getIntExtra(SERVICE_ROUTINE_REMINDER_ID, -1);

        if(routineID!=-1 && routineReminderID!=-1)
        {
            // Absent counts default to -1, which falls in the "(snoozed)" branch below.
            int snoozedTimes=intent.getIntExtra(SERVICE_ROUTINE_SNOOZED_TIMES, -1);


            //GETS THE REMINDER AND THE ROUTINE DATA
            RoutineModel routine=new RoutinesDataManipulator(this).getRoutineFromDB(routineID);
            RoutineReminderModel routineReminder=new RoutineRemindersDataManipulator(this).getRoutineReminderFromDB(routineReminderID);

            //IF THE ROUTINE AND THE ROUTINE REMINDER EXIST
            if(routine!=null && routineReminder!=null)
            {
                //CREATES NOTIFICATION CHANNEL
                this.createNotificationChannel();

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, this.ChannelID)
                        .setSmallIcon(R.drawable.ic_appiconnotifications);


                //FOR FORGROUND-SERVICE
                notificationBuilder.setContentTitle("Dorderel reminders ..");

                this.startForeground(Integer.MAX_VALUE, notificationBuilder.build());


                //NOTIFICATION TO MARK THE ROUTINE AS COMPLETED
                Intent intentMarkAsCompleted = new Intent(this, DorderelBroadcastReceiver.class);
                intentMarkAsCompleted.putExtra(DorderelBroadcastReceiver.ROUTINE_ID, routineID);
                intentMarkAsCompleted.putExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, routineReminderID);
                intentMarkAsCompleted.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_MARK_AS_COMPLETED);
                PendingIntent markAsCompletedPintent = PendingIntent.getBroadcast(this, routineReminderID, intentMarkAsCompleted, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                //NOTIFICATION TO CLOSE THE NOTIFICATION AND REMOVE THIS NOTIFICATION EVENT (NOT AUTOMATIC SNOOZE)
                Intent intentClose = new Intent(this, DorderelBroadcastReceiver.class);
                intentClose.putExtra(DorderelBroadcastReceiver.ROUTINE_ID, routineID);
                intentClose.putExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, routineReminderID);
                intentClose.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_CLOSE);
                PendingIntent closePintent = PendingIntent.getBroadcast(this, routineReminderID, intentClose, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                String text=routine.Caption+" (snoozed)";
                // Counts of 3 or more mark the reminder as missed: for a routine captioned Walk, a
                // count of 2 gives "Walk (snoozed)" and 3 gives "Walk (missed)".
                if(snoozedTimes>2)
                    text=routine.Caption+" (missed)";

                if(!routine.Description.equals(""))
                {
                    //CREATES NOTIFICATION
                    notificationBuilder = new NotificationCompat.Builder(this, this.ChannelID)
                            .setSmallIcon(R.drawable.ic_appiconnotifications)
                            .setContentTitle(text)
                            .setContentText(routine.Description)
                            .addAction(0, "MARK AS COMPLETED", markAsCompletedPintent)
                            .addAction(0, "DISMISS", closePintent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_REMINDER)
                            .setAutoCancel(true);
                }
                else
                {
                    //CREATES NOTIFICATION
                    notificationBuilder = new NotificationCompat.Builder(this, this.ChannelID)
                            .setSmallIcon(R.drawable.ic_appiconnotifications)
                            .setContentTitle(text)
                            .addAction(0, "MARK AS COMPLETED", markAsCompletedPintent)
                            .addAction(0, "DISMISS", closePintent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_REMINDER)
                            .setAutoCancel(true);
                }


                //NOTIFICATION THAT OPENS THE REMINDER SHOW FULL SCREEN
                Intent intentActivity = new Intent(this, RoutineReminderActivity.class);
                intentActivity.putExtra(RoutineReminderActivity.RRA_ROUTINE_ID, routineID);
                intentActivity.putExtra(RoutineReminderActivity.RRA_ROUTINE_REMINDER_ID, routineReminderID);
                intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                PendingIntent pintentActivity = PendingIntent.getActivity(this, routineReminderID, intentActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pintentActivity);

                Notification notification = notificationBuilder.build();

                NotificationManager notificationManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(routineReminderID, notification);

                //STOPS FORGROUNND SERVICE
                this.stopForeground(true);
            }
            //IF THE ROUTINE OR THE ROUTINE REMINDER DOES NOT ESXIST
            else
                this.stopSelf();
        }
    }

    /**
     * Starts a ringing alarm: builds a full-screen alarm notification whose buttons call back into
     * this service, puts the service in the foreground with it, raises the music volume to
     * maximum, starts the looping sound and a repeating vibration, and schedules an automatic
     * snooze after 60 seconds. Missing IDs do nothing; a missing database row stops the service.
     */
    private void ringAlarm(Intent intent)
    {
        //GETS THE ROUTINE AND THE ROUTINE REMINDER
        int routineID=intent.getIntExtra(SERVICE_ROUTINE_ID, -1);
        int routineReminderID=intent.getIntExtra(SERVICE_ROUTINE_REMINDER_ID, -1);

        if(routineID!=-1 && routineReminderID!=-1)
        {
            // Count carried by the previous automatic snooze, or -1 when absent; it is used only
            // to build the next automatic snooze below.
            int snoozedTimes=intent.getIntExtra(SERVICE_ROUTINE_SNOOZED_TIMES, -1);


            //GETS THE REMINDER AND THE ROUTINE DATA
            RoutineModel routine=new RoutinesDataManipulator(this).getRoutineFromDB(routineID);
            RoutineReminderModel routineReminder=new RoutineRemindersDataManipulator(this).getRoutineReminderFromDB(routineReminderID);

            //IF THE ROUTINE AND THE ROUTINE REMINDER EXIST
            if(routine!=null && routineReminder!=null)
            {
                //CREATES NOTIFICATION CHANNEL
                this.createNotificationChannel();

                //NOTIFICATION TO MARK THE ROUTINE AS COMPLETED
                Intent intentMarkAsCompleted=new Intent(this, DorderelAlarmsService.class);
                intentMarkAsCompleted.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, routineID);
                intentMarkAsCompleted.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, routineReminderID);
                intentMarkAsCompleted.setAction(DorderelAlarmsService.SERVICE_ACTION_MARK_AS_COMPLETED);
                // Unlike the plain notifications, these buttons target this service through
                // getService, so a press reaches onStartCommand, which forwards the request and
                // stops the service, and onDestroy then silences the alarm.
                PendingIntent markAsCompletedPintent = PendingIntent.getService(this, routineReminderID, intentMarkAsCompleted, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                //NOTIFICATION TO CLOSE THE NOTIFICATION AND REMOVE THIS NOTIFICATION EVENT (NOT AUTOMATIC SNOOZE)
                Intent intentClose = new Intent(this, DorderelAlarmsService.class);
                intentClose.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, routineID);
                intentClose.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, routineReminderID);
                intentClose.setAction(DorderelAlarmsService.SERVICE_ACTION_CLOSE_NOTIFICATION);
                PendingIntent closePintent = PendingIntent.getService(this, routineReminderID, intentClose, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                //NOTIFICATION TO SNOOZE THE REMINDER
                Intent intentSnooze = new Intent(this, DorderelAlarmsService.class);
                intentSnooze.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, routineID);
                intentSnooze.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, routineReminderID);
                // A count of -1 marks a snooze the user chose; snoozeRoutineReminder passes it to
                // the receiver unchanged.
                intentSnooze.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_SNOOZED_TIMES, -1);
                intentSnooze.setAction(DorderelAlarmsService.SERVICE_ACTION_SNOOZE_ALARM);
                // The PendingIntent holds the intent as it was at creation, so the putExtra that
                // follows does not change the button's -1. The automatic snooze gets the
                // incremented count: a first ring with no count extra gives -1 + 1 = 0, and one
                // carrying 2 gives 3.
                PendingIntent snoozePintent = PendingIntent.getService(this, routineReminderID, intentSnooze, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                //NOTIFICATION TO SNOOZE THE REMINDER AUTOMATICALLY
                intentSnooze.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_SNOOZED_TIMES, snoozedTimes+1);
                // Its own request code, so creating it does not cancel the SNOOZE button's one.
                PendingIntent pendingSnoozeIntent = PendingIntent.getService(this, -routineReminderID, intentSnooze, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                //CREATES NOTIFICATION
                NotificationCompat.Builder notificationBuilder = null;

                // Same two layouts as elsewhere plus a SNOOZE action; there is no auto-cancel or
                // content intent, and stopForeground(true) in the stop path removes the
                // notification.
                if(!routine.Description.equals(""))
                {
                    //CREATES NOTIFICATION
                    notificationBuilder = new NotificationCompat.Builder(this, ChannelID)
                            .setSmallIcon(R.drawable.ic_appiconnotifications)
                            .setContentTitle(routine.Caption)
                            .setContentText(routine.Description)
                            .addAction(0, "MARK AS COMPLETED", markAsCompletedPintent)
                            .addAction(0, "DISMISS", closePintent)
                            .addAction(0, "SNOOZE", snoozePintent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_ALARM);
                }
                else
                {
                    //CREATES NOTIFICATION
                    notificationBuilder = new NotificationCompat.Builder(this, ChannelID)
                            .setSmallIcon(R.drawable.ic_appiconnotifications)
                            .setContentTitle(routine.Caption)
                            .addAction(0, "MARK AS COMPLETED", markAsCompletedPintent)
                            .addAction(0, "DISMISS", closePintent)
                            .addAction(0, "SNOOZE", snoozePintent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_ALARM);
                }

                //NOTIFICATION THAT OPENS THE REMINDER SHOW FULL SCREEN
                Intent intentActivity = new Intent(this, RoutineReminderActivity.class);
                intentActivity.putExtra(RoutineReminderActivity.RRA_ROUTINE_ID, routineID);
                intentActivity.putExtra(RoutineReminderActivity.RRA_ROUTINE_REMINDER_ID, routineReminderID);
                intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                PendingIntent pintentActivity = PendingIntent.getActivity(this, routineReminderID, intentActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // With highPriority true the system may launch the reminder activity directly, for
                // example over the lock screen, rather than only showing a heads-up notification.
                notificationBuilder.setFullScreenIntent(pintentActivity, true);

                Notification notification=notificationBuilder.build();


                //FOR FORGROUND-SERVICE
                this.startForeground(routineReminderID, notification);

                //SETS THE VOLUME TO MAX TO THE CORRESPONDING AUDIO STREAM (VIBRATION DON'T USE STREAMS)
                this.fAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.fAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);

                //PLAYS THE ALARM SOUND
                this.fMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The stream type is set before start so playback uses the music stream whose
                // volume was just raised. The vibration that follows uses pattern {0, 100, 1000}
                // with repeat index 0: no delay, 100 ms on, 1000 ms off, repeated until onDestroy
                // cancels it.
                this.fMediaPlayer.start();

                //PLAYS THE VIBRATION TOO
                this.fVibrator.vibrate(new long[]{0, 100, 1000}, 0);


                //AFTER 60 SECONDS IT STOPS THE SOUND AND THE VIBRATION AND SNOOZES THE ALARM TOO
                this.fHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Sending the automatic snooze runs onStartCommand with
                        // SERVICE_ACTION_SNOOZE_ALARM and the incremented count, which broadcasts
                        // the snooze and stops the service; a cancelled PendingIntent throws and
                        // is ignored, so nothing is sent.
                        try
                        {
                            pendingSnoozeIntent.send();
                        }
                        catch (PendingIntent.CanceledException e)
                        {
                            //DOES NOTHING
                        }
                    }
                }, 60000);
            }
            //IF THE ROUTINE OR THE ROUTINE REMINDER DOES NOT EXIST
            else
                this.stopSelf();
        }
    }

    /**
     * Passes the intent to snoozeRoutineReminder unchanged, so it needs the same service extras.
     */
    private void timeoutRingingAlarm(Intent intent)
    {
        this.snoozeRoutineReminder(intent);
    }

    /**
     * Opens the reminder screen directly from the service; when either ID is missing nothing is
     * launched. Either way onStartCommand then falls through to the stop path, which ends any
     * ringing alarm.
     */
    private void startRoutineReminderActivity(Intent intent)
    {
        //GETS THE ROUTINE AND THE ROUTINE REMINDER
        int routineID=intent.getIntExtra(SERVICE_ROUTINE_ID, -1);
        int routineReminderID=intent.getIntExtra(SERVICE_ROUTINE_REMINDER_ID, -1);

        if(routineID!=-1 && routineReminderID!=-1)
        {
            Intent routineReminderIntent=new Intent(this, RoutineReminderActivity.class);
            routineReminderIntent.putExtra(RoutineReminderActivity.RRA_ROUTINE_ID, routineID);
            routineReminderIntent.putExtra(RoutineReminderActivity.RRA_ROUTINE_REMINDER_ID, routineReminderID);
            routineReminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            this.startActivity(routineReminderIntent);
        }
    }

    /**
     * Forwards the completion to DorderelBroadcastReceiver with an explicit intent; this service
     * stores nothing itself.
     */
    private void markRoutineReminderAsCompleted(Intent intent)
    {
        //GETS THE ROUTINE AND THE ROUTINE REMINDER
        int routineID=intent.getIntExtra(SERVICE_ROUTINE_ID, -1);
        int routineReminderID=intent.getIntExtra(SERVICE_ROUTINE_REMINDER_ID, -1);

        // Both IDs are required; otherwise no broadcast is sent, yet the caller still stops the
        // service.
        if(routineID!=-1 && routineReminderID!=-1)
        {
            Intent markAsCompleted=new Intent(this, DorderelBroadcastReceiver.class);
            markAsCompleted.putExtra(DorderelBroadcastReceiver.ROUTINE_ID, routineID);
            markAsCompleted.putExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, routineReminderID);
            markAsCompleted.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_MARK_AS_COMPLETED);

            sendBroadcast(markAsCompleted);
        }
    }

    /**
     * Forwards a snooze request to DorderelBroadcastReceiver with the count exactly as received:
     * -1 from the SNOOZE button, or the incremented count from the automatic timeout. When either
     * ID is missing nothing is sent, and in both cases onStartCommand then stops the service.
     */
    private void snoozeRoutineReminder(Intent intent)
    {
        //GETS THE ROUTINE AND THE ROUTINE REMINDER
        int routineID=intent.getIntExtra(SERVICE_ROUTINE_ID, -1);
        int routineReminderID=intent.getIntExtra(SERVICE_ROUTINE_REMINDER_ID, -1);

        if(routineID!=-1 && routineReminderID!=-1)
        {
            int snoozedTimes=intent.getIntExtra(SERVICE_ROUTINE_SNOOZED_TIMES, -1);

            Intent snoozeIntent=new Intent(this, DorderelBroadcastReceiver.class);
            snoozeIntent.putExtra(DorderelBroadcastReceiver.ROUTINE_ID, routineID);
            snoozeIntent.putExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, routineReminderID);
            snoozeIntent.putExtra(DorderelBroadcastReceiver.ROUTINE_SNOOZED_TIMES, snoozedTimes);
            snoozeIntent.setAction(DorderelBroadcastReceiver.ACTION_BROADCAST_SCHEDULE_SNOOZE_ALARM);

            sendBroadcast(snoozeIntent);
        }
    }

    /**
     * Undoes what onCreate and ringAlarm set up; it runs after stopSelf from the stop path or from
     * a missing database row.
     */
    @Override
    public void onDestroy()
    {
        //STOPS THE VIBRATION
        this.fVibrator.cancel();

        //IF THE ALARM AUDIO IS PLAYING IT RESTORES THE VOLUME AND STOPS IT
        if(this.fMediaPlayer.isPlaying())
        {
            // Restored only while the player is still playing, which is only after ringAlarm
            // raised the volume.
            this.fAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.fOriginalVolume,0);

            this.fMediaPlayer.stop();
        }
        // Released in every case because each instance creates its own player in onCreate; it must
        // not be touched after this.
        this.fMediaPlayer.release();

        //REMOVES THE HANDLERS
        this.fHandler.removeCallbacksAndMessages(null);


        // The lock may already be free after a notification-only request; the isHeld check avoids
        // releasing a lock that is not held.
        if(this.fWakeLock.isHeld())
            this.fWakeLock.release();

        super.onDestroy();
    }
}
