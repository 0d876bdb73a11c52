/*
 * Drives the splash screen through its permission flow and checks where it goes next. Six times
 * over, it shows an explanation dialog, then sends a request after OK. The test grants each
 * request on the shadow application and feeds the result back by hand. Once all six are granted,
 * the splash loads the routines and starts either the tutorial or the main screen, depending on a
 * stored preference. Denying the first request shows a message that the app will close.
 */
package app.dorderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dorderel.data.DorderelSharedPrefs;
import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest
{
    private final Application fApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        // Clears the process-wide routine state left by an earlier test, so this test's result
        // depends only on what it stores.
        TestRoutines.reset();
    }

    private void clickOk()
    {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the permission request is recorded before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage()
    {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Answers each explanation dialog with OK and each request with a grant, as the system would.
     */
    private SplashScreenActivity grantAll()
    {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Each round checks the dialog text before answering, so a missing explanation fails here.
        for (int i = 0; i < 6; i++)
        {
            assertTrue(dialogMessage().startsWith("Dorderel requires"));
            clickOk();
            String permission = shadowOf(splash).getLastRequestedPermission().requestedPermissions[0];
            int code = shadowOf(splash).getLastRequestedPermission().requestCode;
            // The grant is recorded on the shadow application so later permission checks pass.
            // Robolectric does not call back on a request, so the result is passed to the activity
            // directly.
            shadowOf(fApp).grantPermissions(permission);
            splash.onRequestPermissionsResult(code, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        return splash;
    }

    private Intent waitForNextActivity() throws InterruptedException
    {
        // Up to 100 reads, sleeping 50 ms only when nothing was queued, because the splash starts
        // the next screen from another thread.
        for (int i = 0; i < 100; i++)
        {
            Intent intent = shadowOf(fApp).getNextStartedActivity();
            // the permission requests went out as activities without a component
            if (intent != null && intent.getComponent() != null)
                return intent;
            // A skipped request intent is followed at once by the next read, so queued requests
            // drain without waiting.
            if (intent == null)
                Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void firstStartAsksEachPermissionThenLoadsAndOpensTheTutorial() throws Exception
    {
        // This is the only stored routine, so after loading it is expected at index 0.
        TestRoutines.store(RoutineConstants.sTypeDaily, "Stretch");

        grantAll();

        assertEquals(DorderelStartTutorialActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertNotNull(RoutineGlobals.RoutineList);
        assertEquals("Stretch", RoutineGlobals.RoutineList.fRoutines[0].Caption);
        // the daily reset ran and scheduled the next one
        assertNotNull(shadowOf(fApp.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void laterStartOpensTheMainScreen() throws Exception
    {
        // With this preference already true, the splash goes to the main screen instead of the
        // tutorial.
        new DorderelSharedPrefs(fApp).writeBoolean(SplashScreenActivity.PREF_KEY_TUTORIAL_SHOWN, true);

        grantAll();

        assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
    }

    @Test
    public void aDenialShowsPermissionDenied()
    {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Only the first request is answered, and it is answered with a denial.
        clickOk();
        int code = shadowOf(splash).getLastRequestedPermission().requestCode;

        splash.onRequestPermissionsResult(code, shadowOf(splash).getLastRequestedPermission().requestedPermissions,
            new int[] {PackageManager.PERMISSION_DENIED});

        // Only the ending is compared, so the reason text before it is free to vary.
        assertTrue(dialogMessage().endsWith("The application will now close."));
    }
}
