package app.dorderel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.data.DorderelSharedPrefs;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.models.routineReminders.alarms.DorderelAlarm;
import app.dorderel.models.routines.RoutineList;

import java.util.Calendar;

/**
 * Splash screen that asks for each permission in a fixed chain and moves on only once the current
 * one is granted. Any denial ends the process. When the chain completes, data is loaded and the
 * tutorial or the main screen opens.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Static so the loading thread can read and clear it. onCreate sets it back to true so a
     * recreated splash waits again.
     */
    static volatile boolean fDoTimeout = true;
    /**
     * Start of the minimum splash time. onCreate resets it, so the 500 ms in the loading loop
     * counts from the latest creation.
     */
    static long fCurrentSystemTime = System.currentTimeMillis();
    /**
     * The live splash, which the loading thread starts the next activity from and finishes.
     */
    static SplashScreenActivity fSelfInstance;

    public static String PREF_KEY_TUTORIAL_SHOWN = "PREF_KEY_TUTORIAL_SHOWN";
    public static String PREF_KEY_LAST_RESET_TIME = "PREF_KEY_LAST_RESET_TIME";

    // Permissions
    private final int REQUEST_PERMISSION_SET_ALARM = 1001;
    /**
     * onRequestPermissionsResult dispatches on these codes, so each one must stay distinct.
     */
    private final int REQUEST_PERMISSION_RECEIVE_BOOT_COMPLETED = 1003;
    private final int REQUEST_PERMISSION_WAKE_LOCK = 1004;
    private final int REQUEST_PERMISSION_FOREGROUND_SERVICE = 1005;
    private final int REQUEST_PERMISSION_VIBRATE = 1006;
    private final int REQUEST_PERMISSION_USE_FULL_SCREEN_INTENT = 1007;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        fDoTimeout = true;
        fSelfInstance = this;
        fCurrentSystemTime = System.currentTimeMillis();

        // Starts the permission chain. Only the last step calls startAfterPermissions.
        checkAllPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Chain order: set alarm, boot completed, wake lock, foreground service, vibrate, full-screen
     * intent.
     */
    private void checkAllPermissions() {
        showSetAlarmPermission();
    }

    private void showSetAlarmPermission(){
        // Check for permission
        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                Manifest.permission.SET_ALARM)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted, explain and request it
            showExplanation("Permission required", "Dorderel requires the 'Set Alarm' permission to properly notify you when certain routines are due.",
                    Manifest.permission.SET_ALARM, REQUEST_PERMISSION_SET_ALARM);
        } else {
            // Permission has already been granted
            showReceiveBootCompletedPermission();
        }
    }

    private void showReceiveBootCompletedPermission(){
        // Check for permission
        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                Manifest.permission.RECEIVE_BOOT_COMPLETED)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted, explain and request it
            showExplanation("Permission required", "Dorderel requires the 'Receive Boot Completed' permission to restore the state of your routines after the phone restarts.",
                    Manifest.permission.RECEIVE_BOOT_COMPLETED, REQUEST_PERMISSION_RECEIVE_BOOT_COMPLETED);
        } else {
            // Permission has already been granted
            showWakeLockPermission();
        }
    }

    private void showWakeLockPermission(){
        // Check for permission
        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                Manifest.permission.WAKE_LOCK)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted, explain and request it
            showExplanation("Permission required", "Dorderel requires the 'Wake Lock' permission to be able to notify you about your routines when your phone is locked.",
                    Manifest.permission.WAKE_LOCK, REQUEST_PERMISSION_WAKE_LOCK);
        } else {
            // Permission has already been granted
            showForegroundServicePermission();
        }
    }

    private void showForegroundServicePermission(){
        // Below API 29 (Q) this permission is not checked and the chain moves straight on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                    Manifest.permission.FOREGROUND_SERVICE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted, explain and request it
                showExplanation("Permission required", "Dorderel requires the 'Foreground Service' permission to be able to notify you or sound an alarm about a due routine.",
                        Manifest.permission.FOREGROUND_SERVICE, REQUEST_PERMISSION_FOREGROUND_SERVICE);
            } else {
                // Permission has already been granted
                showVibratePermission();
            }
        }
        else{
            showVibratePermission();
        }
    }

    private void showVibratePermission(){
        // Check for permission
        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                Manifest.permission.VIBRATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted, explain and request it
            showExplanation("Permission required", "Dorderel requires the 'Vibrate' permission to be able to vibrate when sounding an alarm about a due routine.",
                    Manifest.permission.VIBRATE, REQUEST_PERMISSION_VIBRATE);
        } else {
            // Permission has already been granted
            showUseFullScreenIntentPermission();
        }
    }

    private void showUseFullScreenIntentPermission(){
        // Below API 29 (Q) this permission is not checked and loading starts directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                    Manifest.permission.USE_FULL_SCREEN_INTENT)
                    != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted, explain and request it
                showExplanation("Permission required", "Dorderel requires the 'Use fullscreen intent' permission to be able to sound an alarm about a due routine.",
                        Manifest.permission.USE_FULL_SCREEN_INTENT, REQUEST_PERMISSION_USE_FULL_SCREEN_INTENT);
            } else {
                // Permission has already been granted
                startAfterPermissions();
            }
        }
        else{
            startAfterPermissions();
        }
    }

    /**
     * Each granted case calls the same next step as the direct chain above. A reordering must
     * change both places.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // A cancelled request gives an empty grantResults, which is handled like a denial.
            case REQUEST_PERMISSION_SET_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, continue with the next one
                    showReceiveBootCompletedPermission();
                } else {

                    // permission denied, explain and close the application
                    showPermissionDeniedExplanation("Permission denied", "Without this permission Dorderel cannot notify you about your routines.\nThe application will now close.");
                }
                return;
            }
            case REQUEST_PERMISSION_RECEIVE_BOOT_COMPLETED: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, continue with the next one
                    showWakeLockPermission();
                } else {

                    // permission denied, explain and close the application
                    showPermissionDeniedExplanation("Permission denied", "Without this permission Dorderel cannot properly keep track of your routines.\nThe application will now close.");
                }
                return;
            }
            case REQUEST_PERMISSION_WAKE_LOCK: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue with the next one
                    showForegroundServicePermission();
                } else {
                    // permission denied, explain and close the application
                    showPermissionDeniedExplanation("Permission denied", "Without this permission notifications and alarms cannot reach you in time.\nThe application will now close.");
                }
                return;
            }
            case REQUEST_PERMISSION_FOREGROUND_SERVICE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue with the next one
                    showVibratePermission();
                } else {
                    // permission denied, explain and close the application
                    showPermissionDeniedExplanation("Permission denied", "Without this permission notifications and alarms cannot reach you at all.\nThe application will now close.");
                }
                return;
            }
            case REQUEST_PERMISSION_VIBRATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue with the next one
                    showUseFullScreenIntentPermission();
                } else {
                    // permission denied, explain and close the application
                    showPermissionDeniedExplanation("Permission denied", "Without this permission alarms cannot vibrate.\nThe application will now close.");
                }
                return;
            }
            case REQUEST_PERMISSION_USE_FULL_SCREEN_INTENT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, start the application
                    startAfterPermissions();
                } else {
                    // permission denied, explain and close the application
                    showPermissionDeniedExplanation("Permission denied", "Without this permission alarms cannot ring.\nThe application will now close.");
                }
                return;
            }
            default:
                // Only request codes not issued by this activity reach the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Show an explanation to the user *asynchronously* -- don't block
    // this thread waiting for the user's response! After the user sees
    // the explanation, try again to request the permission.
    private void showExplanation(
            String title, String message, final String permission, final int permissionRequestCode) {
        // The dialog has only an OK button. If it is closed any other way, no request is issued
        // and the chain does not advance.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(SplashScreenActivity.this, R.style.DorderelAlertDialogTheme);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        AlertDialog dialog = builder.create();

        // The message TextView is looked up after show(), since the dialog's views are only in
        // place by then.
        dialog.show();

        Typeface font = ResourcesCompat.getFont(getApplicationContext(), R.font.ubuntu_light);
        TextView tv = dialog.getWindow().findViewById(android.R.id.message);
        if(tv != null){
            tv.setTypeface(font);
            // A single-argument setTextSize is in scaled pixels (sp).
            tv.setTextSize(15);
            tv.setTextColor(getColor(R.color.colorTextLight));
        }
    }

    // Request the permission.
    private void requestPermission(String permission, int permissionRequestCode) {
        ActivityCompat.requestPermissions(SplashScreenActivity.this,
                new String[]{permission}, permissionRequestCode);
    }

    // Called once all permissions have been granted
    protected void startAfterPermissions(){
        // Loading runs off the main thread. The same thread then waits out the minimum splash time
        // and starts the next activity.
        Thread loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Context appContext = getApplicationContext();
                // Load routine objects
                RoutineGlobals.RoutineList = new RoutineList(appContext);

                //Reset all notifications and create new ones
                for(int ii = 0; ii < RoutineGlobals.RoutineList.fRoutines.length; ii++)
                    RoutineGlobals.RoutineList.fRoutines[ii].Reminders.rescheduleAllAlarmsForRoutine(RoutineGlobals.RoutineList.fRoutines[ii]);

                // Builds today's 00:01:00.000 in the device's default time zone. This is the daily
                // reset boundary.
                Calendar resetTimeCalendar = Calendar.getInstance();
                resetTimeCalendar.setTimeInMillis(System.currentTimeMillis());

                // Set the time to 00:01:00 today
                resetTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
                resetTimeCalendar.set(Calendar.MINUTE, 1);
                resetTimeCalendar.set(Calendar.SECOND, 0);
                resetTimeCalendar.set(Calendar.MILLISECOND, 0);

                // Load shared preferences
                DorderelSharedPrefs userPrefs = new DorderelSharedPrefs(appContext);

                // A default of 0 means no reset was ever stored, so the reset branch always runs
                // on first launch.
                long lastResetTime = userPrefs.readLong(PREF_KEY_LAST_RESET_TIME, 0);

                // The reset runs when the last stored reset is strictly before today's 00:01. For
                // example, a last reset yesterday at 00:01 and an app opened today at 08:00 gives
                // a positive difference, so the reset runs. A reset recorded today at 00:01 or
                // later skips it and only schedules the next reset alarm.
                if(resetTimeCalendar.getTimeInMillis() - lastResetTime > 0){ // Check if the last reset time was before today at 00:01:00
                    // Reset all routines
                    DorderelBroadcastReceiver receiver = new DorderelBroadcastReceiver();
                    receiver.readAndResetRoutines(appContext, null);
                }
                else{
                    // Schedule the routine resets alarm
                    DorderelAlarm resetAlarm = new DorderelAlarm();
                    resetAlarm.scheduleRoutineResetsAlarm(appContext);
                }

                // Read from preferences whether this application opened for the first time
                boolean tutorialShown = userPrefs.readBoolean(PREF_KEY_TUTORIAL_SHOWN, false);

                // Show splash for at least this long
                while(fDoTimeout){
                    if(System.currentTimeMillis() > fCurrentSystemTime + 500){
                        // Clearing the flag ends the loop, so only one activity is ever started,
                        // also when a recreated splash runs a second loading thread.
                        synchronized (SplashScreenActivity.class){
                            if(!fDoTimeout) break;
                            fDoTimeout = false;
                        }
                        // The flag defaults to false, so a first launch opens the tutorial.
                        // Nothing in this activity sets it.
                        if(!tutorialShown){
                            Intent mainIntent = new Intent(fSelfInstance, DorderelStartTutorialActivity.class);
                            fSelfInstance.startActivity(mainIntent);
                            fSelfInstance.finish();
                        }
                        else{
                            Intent mainIntent = new Intent(fSelfInstance, MainActivity.class);
                            fSelfInstance.startActivity(mainIntent);
                            fSelfInstance.finish();
                        }
                    }
                }
            }
        });
        loadingThread.start();
    }

    /**
     * Shown after any denial. DISMISS calls System.exit(0), so the process ends instead of only
     * this activity.
     */
    private void showPermissionDeniedExplanation(
            String title, String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(SplashScreenActivity.this, R.style.DorderelAlertDialogTheme);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // close the application
                        System.exit(0);
                    }
                });
        AlertDialog dialog = builder.create();

        dialog.show();

        Typeface font = ResourcesCompat.getFont(getApplicationContext(), R.font.ubuntu_light);
        TextView tv = dialog.getWindow().findViewById(android.R.id.message);
        if(tv != null){
            tv.setTypeface(font);
            tv.setTextSize(15);
            tv.setTextColor(getColor(R.color.colorTextLight));
        }
    }
}
