/*
 * Loads a routine and one of its reminders by the ids passed in, then shows the routine's caption
 * and the first line of its description. Each of the three buttons builds a PendingIntent for
 * DorderelAlarmsService that carries both ids and one action, sends it and finishes. Non-alarm
 * reminders hide snooze and have Close re-anchored. The first onResume starts the shaking bell
 * animation and, for alarm reminders only, a one-minute auto-close timer that onDestroy cancels.
 */
package app.dorderel;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.dorderel.data.routineReminders.RoutineRemindersDataManipulator;
import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routines.RoutineModel;
import app.dorderel.utilities.Dimensions;

import java.util.Random;

/**
 * Full-screen reminder for one routine reminder, opened with both ids as int extras. Each button
 * hands its action to DorderelAlarmsService and closes the activity.
 */
public class RoutineReminderActivity extends AppCompatActivity {
    /**
     * Intent extra keys under which the caller passes the routine id and the routine reminder id
     * as ints.
     */
    public static String RRA_ROUTINE_ID = "RRA_ROUTINE_ID";
    public static String RRA_ROUTINE_REMINDER_ID = "RRA_ROUTINE_REMINDER_ID";
    
    private TextView fTextCaption;
    private TextView fTextDescription;
    private TextView fMarkAsCompleted;
    private TextView fCloseAlarm;
    private TextView fSnoozeAlarm;
    private View fSeparator;
    private int fRoutineModelId;
    private int fRoutineReminderModelId;
    /**
     * Copied from the reminder's Alarm flag in readDataFromRoutineModel. It decides whether snooze
     * is shown and whether the auto-close timer runs.
     */
    private boolean fAlarm = false;
    /**
     * Set on the first onResume, so the animation loop and the timer start once and not again each
     * time the activity returns to the foreground.
     */
    private boolean fAlarmStarted = false;
    /**
     * One dp converted to pixels. The bell moves at most this far from its rest position on each
     * axis.
     */
    private float fMovementRange;
    private Handler fHandler;
    private ImageView fAlarmRingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, which is why it comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Show the reminder over the lock screen and wake the device
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_reminder);
        findViews();
        addListeners();
        // Data is read last because it writes into the views found above.
        readDataFromRoutineModel();
    }

    private void findViews() {
        // -1 marks a missing extra. finish() only requests closing, so the view lookups below
        // still run.
        fRoutineModelId = getIntent().getIntExtra(RRA_ROUTINE_ID, -1);
        fRoutineReminderModelId = getIntent().getIntExtra(RRA_ROUTINE_REMINDER_ID, -1);
        if (fRoutineModelId == -1 || fRoutineReminderModelId == -1)
            finish();
        fTextCaption = findViewById(R.id.textCaptionARR);
        fTextDescription = findViewById(R.id.textDescriptionARR);
        fMarkAsCompleted = findViewById(R.id.textMarkAsCompletedARR);
        fCloseAlarm = findViewById(R.id.textCloseAlarmARR);
        fSeparator = findViewById(R.id.viewSeparatorARR);
        fSnoozeAlarm = findViewById(R.id.textSnoozeAlarmARR);
        fAlarmRingImage = findViewById(R.id.imageAlarmRingerARR);
    }

    private void addListeners() {
        fMarkAsCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAsCompletedClicked();
            }
        });
        fCloseAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClicked();
            }
        });
        fSnoozeAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozedClicked();
            }
        });
    }

    /**
     * If either model is missing, the activity ends with nothing shown.
     */
    private void readDataFromRoutineModel() {
        RoutinesDataManipulator dbRoutines = new RoutinesDataManipulator(this);
        RoutineModel routine = dbRoutines.getRoutineFromDB(fRoutineModelId);
        RoutineRemindersDataManipulator dbReminders = new RoutineRemindersDataManipulator(this);
        RoutineReminderModel reminder = dbReminders.getRoutineReminderFromDB(fRoutineReminderModelId);
        if (routine == null || reminder == null) {
            finish();
            return;
        }
        fTextCaption.setText(routine.Caption);
        // Only the text up to the first line separator is shown: "Stretch", a separator, then "Ten
        // minutes" displays "Stretch". When the separator is absent (-1) or sits at index 0, the
        // whole description is used.
        int descEnd = routine.Description.indexOf(System.lineSeparator());
        if (descEnd > 0)
            fTextDescription.setText(routine.Description.substring(0, descEnd));
        else
            fTextDescription.setText(routine.Description);
        fAlarm = reminder.Alarm;
        // Non-alarm reminders cannot be snoozed. INVISIBLE views still take up space, so Close is
        // detached from the view it ended against (endToStart unset) and pinned to the parent's
        // end instead. setLayoutParams applies the change.
        if (!reminder.Alarm) {
            fSeparator.setVisibility(View.INVISIBLE);
            fSnoozeAlarm.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams closeLayout = (ConstraintLayout.LayoutParams) fCloseAlarm.getLayoutParams();
            closeLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            closeLayout.endToStart = ConstraintLayout.LayoutParams.UNSET;
            fCloseAlarm.setLayoutParams(closeLayout);
        }
    }

    /**
     * The request code is the reminder id, and FLAG_CANCEL_CURRENT drops any earlier matching
     * pending intent, so the extras just set are the ones delivered. A CanceledException from
     * send() is ignored, and the activity closes either way.
     */
    private void markAsCompletedClicked() {
        Intent serviceIntent = new Intent(this, DorderelAlarmsService.class);
        serviceIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, fRoutineModelId);
        serviceIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, fRoutineReminderModelId);
        serviceIntent.setAction(DorderelAlarmsService.SERVICE_ACTION_MARK_AS_COMPLETED);
        PendingIntent pendingIntent = PendingIntent.getService(
                this,
                fRoutineReminderModelId,
                serviceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException ce ) {}
        finish();
    }

    /**
     * Delivers the same way as markAsCompletedClicked but with the close-notification action. The
     * different action makes this a separate PendingIntent even though the request code is the
     * same.
     */
    private void closeClicked() {
        Intent serviceIntent = new Intent(this, DorderelAlarmsService.class);
        serviceIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, fRoutineModelId);
        serviceIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, fRoutineReminderModelId);
        serviceIntent.setAction(DorderelAlarmsService.SERVICE_ACTION_CLOSE_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getService(
                this,
                fRoutineReminderModelId,
                serviceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException ce ) {}
        finish();
    }

    /**
     * Delivers the same way again with the snooze action. This button is only visible for alarm
     * reminders.
     */
    private void snoozedClicked() {
        Intent serviceIntent = new Intent(this, DorderelAlarmsService.class);
        serviceIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_ID, fRoutineModelId);
        serviceIntent.putExtra(DorderelAlarmsService.SERVICE_ROUTINE_REMINDER_ID, fRoutineReminderModelId);
        serviceIntent.setAction(DorderelAlarmsService.SERVICE_ACTION_SNOOZE_ALARM);
        PendingIntent pendingIntent = PendingIntent.getService(
                this,
                fRoutineReminderModelId,
                serviceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException ce ) {}
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!fAlarmStarted) {
            fAlarmStarted = true;
            fMovementRange = Dimensions.pxFromDP(1);
            startAutoFinishHandler();
            // The first animation step is posted to the bell view, so it runs from the message
            // queue after onResume returns rather than inside it.
            fAlarmRingImage.post(new Runnable() {
                @Override
                public void run() {
                    doAlarmAnimation();
                }
            });
        }
    }

    // Shakes the alarm bell image every 250 ms
    private void doAlarmAnimation() {
        // Each step schedules the next, so the shaking continues without further calls. Rotation
        // is a whole number from -5 to 4 degrees. With a 3 px range, a nextFloat of 0.25 gives
        // 0.25 * 6 - 3 = -1.5 px.
        fAlarmRingImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                fAlarmRingImage.setRotation(new Random().nextInt(10) - 5);
                fAlarmRingImage.setTranslationX(new Random().nextFloat() * (fMovementRange * 2) - fMovementRange);
                fAlarmRingImage.setTranslationY(new Random().nextFloat() * (fMovementRange * 2) - fMovementRange);
                doAlarmAnimation();
            }
        }, 250);
    }

    private void startAutoFinishHandler() {
        // Only alarm reminders close themselves, 60000 ms (one minute) after the first onResume.
        // The Handler is kept in a field so onDestroy can cancel it.
        if (fAlarm) {
            fHandler = new Handler();
            fHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 60000L);
        }
    }

    @Override
    public void onDestroy() {
        // Removing every pending message stops the timed finish() from firing after the activity
        // is destroyed. fHandler stays null when no timer was started.
        if (fHandler != null)
            fHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
