/*
 * Robolectric tests of the main routine list screen. Each test stores the routines it needs
 * through TestRoutines, opens the main activity, and drives it by clicking views and menu texts.
 * It then checks what is shown and what ends up in the database, the alarm manager and the
 * notification manager. Other tests check that the category filter, grouping and hiding survive a
 * destroy and reopen. The feedback card and the auto-start prompt are checked against the stored
 * start count and the device brand.
 */
package app.dorderel;

import static app.dorderel.TestViews.click;
import static app.dorderel.TestViews.clickText;
import static app.dorderel.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dorderel.data.DorderelSharedPrefs;
import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routines.RoutineList;
import app.dorderel.models.routines.RoutineModel;
import app.dorderel.utilities.feedback.DorderelUserFeedback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private ActivityController<MainActivity> fController;
    private MainActivity fMain;

    @Before
    public void setUp()
    {
        // Called before each test. Each test then stores only the routines it checks.
        TestRoutines.reset();
    }

    /**
     * Loads the stored routines as the splash screen does, then opens the main screen.
     */
    private void openMain()
    {
        // A fresh RoutineList goes into the global on every open, as the splash screen would load
        // it. This lets openMain be called again after more routines are stored.
        RoutineGlobals.RoutineList = new RoutineList(TestRoutines.context());
        // setup takes the activity through create, start, resume and visible in one call.
        fController = Robolectric.buildActivity(MainActivity.class).setup();
        fMain = fController.get();
        TestViews.idle();
    }

    private View root()
    {
        // Searches the whole window's view tree, not just the content layout.
        return fMain.getWindow().getDecorView();
    }

    private boolean shown(String text)
    {
        return findText(root(), text) != null;
    }

    private void more(String entry)
    {
        click(fMain.findViewById(R.id.viewIconMoreMA));
        clickText(root(), entry);
    }

    private void filter(String category)
    {
        click(fMain.findViewById(R.id.textCategoryMA));
        clickText(root(), category);
    }

    private CardView card(String caption)
    {
        // Climbs from the caption's text view up to the card that holds it. If the caption is not
        // shown, findText returns null and the first getParent call throws.
        View view = findText(root(), caption);
        while (!(view instanceof CardView))
            view = (View) view.getParent();
        return (CardView) view;
    }

    /**
     * The delete check box that stands beside the card of this routine.
     */
    private CheckBox deleteBox(String caption)
    {
        // The delete boxes are siblings of the cards in the scroll layout. A box is matched to a
        // card when its top is constrained to that card's id.
        ViewGroup list = fMain.findViewById(R.id.layoutScrollRoutinesMA);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View view = list.getChildAt(i);
            if (view instanceof CheckBox && ((ConstraintLayout.LayoutParams) view.getLayoutParams()).topToTop == card(caption).getId())
                return (CheckBox) view;
        }
        throw new AssertionError("no delete box beside " + caption);
    }

    @Test
    public void theListShowsOneCardPerRoutineOrTheAddCard()
    {
        openMain();
        // With no stored routine, only the add card shows.
        assertTrue(fMain.findViewById(R.id.cardAddRoutineMA).isShown());

        RoutineModel water = TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryHealth,
            "Water", "Two litres\nat least", false);
        TestRoutines.remind(water, RoutineConstants.sWeekDayMonday, "08:00", false);
        RoutineModel clean = TestRoutines.store(RoutineConstants.sTypeWeekly, RoutineConstants.sCategoryNone,
            "Clean", "", true);
        TestRoutines.remind(clean, RoutineConstants.sWeekDayMonday, "18:30", true);
        openMain();

        assertFalse(fMain.findViewById(R.id.cardAddRoutineMA).isShown());
        assertTrue(shown("Water"));
        assertTrue(shown("Two litres"));
        assertTrue(shown("08:00"));
        // The first routine view's category strip carries the health colour.
        assertEquals(fMain.getColor(R.color.colorCategoryHealth),
            ((ColorDrawable) RoutineGlobals.RoutineList.fRoutineViews[0].CategoryColor.getBackground()).getColor());
        assertTrue(shown("Clean"));
        // The weekly routine's detail text. The reminder text below uses a no-break space, U+00A0,
        // between day and time.
        assertTrue(shown("WEEKLY MON"));
        assertTrue(shown("MON\u00A018:30"));
        // The completed flag passed to store sets each check box: false for Water, true for Clean.
        assertFalse(RoutineGlobals.RoutineList.fRoutineViews[0].CheckRoutineCompleted.isChecked());
        assertTrue(RoutineGlobals.RoutineList.fRoutineViews[1].CheckRoutineCompleted.isChecked());
    }

    @Test
    public void theCardsStayListedWhenTheScreenIsRecreated()
    {
        TestRoutines.store(RoutineConstants.sTypeDaily, "Water");
        TestRoutines.store(RoutineConstants.sTypeWeekly, "Clean");
        openMain();

        // A landscape configuration change recreates the activity. fMain must then be fetched
        // again from the controller, since the old instance is gone.
        Configuration landscape = new Configuration(fMain.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        fController.configurationChange(landscape);
        fController.visible();
        fMain = fController.get();
        TestViews.idle();

        assertTrue(card("Water").isShown());
        assertTrue(card("Clean").isShown());
        assertFalse(fMain.findViewById(R.id.cardAddRoutineMA).isShown());
    }

    @Test
    public void checkingARoutineStoresItCompletedAndClearsItsAlarmsAndNotification()
    {
        RoutineModel water = TestRoutines.store(RoutineConstants.sTypeDaily, "Water");
        RoutineReminderModel reminder = TestRoutines.remind(water, RoutineConstants.sWeekDayMonday, "08:00", true);
        AlarmManager alarms = TestRoutines.context().getSystemService(AlarmManager.class);
        NotificationManager notifications = TestRoutines.context().getSystemService(NotificationManager.class);
        // Posts a notification under the reminder's id so the test can see it cleared.
        notifications.notify(reminder.Id, new Notification());
        // Storing one active reminder left exactly one alarm scheduled before the screen opens.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        openMain();

        click(RoutineGlobals.RoutineList.fRoutineViews[0].CheckRoutineCompleted);

        // Reads the routine back from the database rather than the view, to show the completed
        // state was stored.
        assertTrue(new RoutinesDataManipulator(TestRoutines.context()).getRoutineFromDB(water.Id).Completed);
        assertEquals(fMain.getColor(R.color.colorBackgroundLight),
            card("Water").getCardBackgroundColor().getDefaultColor());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void theCategoryFilterShowsOnlyThatCategoryOrSaysWhyNothingShows()
    {
        TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryWork, "Report", "", true);
        TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryHealth, "Run", "", false);
        openMain();

        filter(RoutineConstants.sCatWorkDescription);
        assertTrue(shown("Report"));
        assertFalse(shown("Run"));

        // No diet routine is stored, so the empty text names the category.
        filter(RoutineConstants.sCatDietDescription);
        assertTrue(shown("No diet routines ..."));

        // With completed routines hidden, the only work routine is completed, so the text reports
        // one hidden.
        more("Hide completed");
        filter(RoutineConstants.sCatWorkDescription);
        assertFalse(shown("Report"));
        assertTrue(shown("Hidden (1) work routines ..."));
    }

    @Test
    public void groupByTypeAddsCaptionsAndHideCompletedHidesCompletedCards()
    {
        TestRoutines.store(RoutineConstants.sTypeMonthly, RoutineConstants.sCategoryNone, "Budget", "", true);
        TestRoutines.store(RoutineConstants.sTypeDaily, "Walk");
        openMain();
        // Type captions show only when grouping is on.
        assertFalse(shown(RoutineConstants.sTypeDailyDescription));

        more("Group by type");
        assertTrue(shown(RoutineConstants.sTypeDailyDescription));
        // All three type captions show, even though no weekly routine is stored.
        assertTrue(shown(RoutineConstants.sTypeWeeklyDescription));
        assertTrue(shown(RoutineConstants.sTypeMonthlyDescription));
        // the daily group comes first
        assertTrue(card("Walk").getTop() < card("Budget").getTop());

        more("Hide completed");
        assertTrue(shown("Walk"));
        assertFalse(shown("Budget"));
    }

    @Test
    public void deleteModeDeletesTheCheckedRoutinesOnly()
    {
        TestRoutines.store(RoutineConstants.sTypeDaily, "One");
        TestRoutines.store(RoutineConstants.sTypeDaily, "Two");
        TestRoutines.store(RoutineConstants.sTypeDaily, "Three");
        openMain();

        more("Delete routines");
        // Confirming with nothing checked keeps delete mode, whose title still reads Delete. The
        // more icon then cancels it, and nothing is deleted.
        click(fMain.findViewById(R.id.viewIconAddUpperMA));  // confirm with no box checked
        assertTrue(shown("Delete"));
        click(fMain.findViewById(R.id.viewIconMoreMA));  // cancel
        assertTrue(shown("Routines"));
        assertEquals(3, RoutineGlobals.RoutineList.fRoutines.length);

        more("Delete routines");
        click(deleteBox("One"));
        clickText(root(), "Three");  // a card tap ticks its box too
        click(fMain.findViewById(R.id.viewIconAddUpperMA));

        assertFalse(shown("One"));
        assertTrue(shown("Two"));
        assertFalse(shown("Three"));
        // Only Two remains stored. One was ticked by its box and Three by a card tap.
        RoutineModel[] stored = new RoutinesDataManipulator(TestRoutines.context()).readRoutinesFromDB();
        assertEquals(1, stored.length);
        assertEquals("Two", stored[0].Caption);
    }

    @Test
    public void groupedDeleteModeCardTapTicksItsOwnBox()
    {
        TestRoutines.store(RoutineConstants.sTypeWeekly, "Weekly one");
        TestRoutines.store(RoutineConstants.sTypeDaily, "Daily one");
        openMain();
        // With grouping on, the daily card is listed first although it was stored second. Tapping
        // it must tick its own box and leave the weekly one unticked.
        more("Group by type");
        more("Delete routines");

        clickText(root(), "Daily one");

        assertTrue(deleteBox("Daily one").isChecked());
        assertFalse(deleteBox("Weekly one").isChecked());
    }

    @Test
    public void theFilterGroupingAndHidingSurviveARestart()
    {
        TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryWork, "Report", "", true);
        TestRoutines.store(RoutineConstants.sTypeDaily, RoutineConstants.sCategoryWork, "Mail", "", false);
        openMain();
        filter(RoutineConstants.sCatWorkDescription);
        more("Group by type");
        more("Hide completed");

        // The activity is destroyed and opened anew, so the settings must come back from storage,
        // not from instance state.
        fController.pause().stop().destroy();
        openMain();

        assertTrue(shown(RoutineConstants.sCatWorkDescription));
        assertTrue(shown(RoutineConstants.sTypeDailyDescription));
        assertTrue(shown("Mail"));
        assertFalse(shown("Report"));
    }

    @Test
    public void theFeedbackCardShowsOnEveryThirtiethStart() throws InterruptedException
    {
        DorderelSharedPrefs prefs = new DorderelSharedPrefs(TestRoutines.context());
        // Starting from a stored count of 29, the first open shows no card and the next open does.
        prefs.writeInt(DorderelUserFeedback.PREF_KEY_TIMES_STARTED, 29);
        openMain();
        // Advances the main looper by a second so any delayed posts have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown("Your opinion matters to me!"));

        fController.pause().stop().destroy();
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown("Your opinion matters to me!"));
        clickText(root(), "NOT NOW");
        assertFalse(shown("Your opinion matters to me!"));

        // the Play Store's review service is missing, as on a phone without the store
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        // A stored count of 60 makes this open show the card again.
        prefs.writeInt(DorderelUserFeedback.PREF_KEY_TIMES_STARTED, 60);
        fController.pause().stop().destroy();
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Agreeing hides the card at once. The review request then fails because its service
        // cannot be bound, and a toast reports the failure.
        clickText(root(), "SURE, LET'S BEGIN");
        assertFalse(shown("Your opinion matters to me!"));
        // the review request answers from another thread
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++)
        {
            // Tries up to 50 times with a 50 ms sleep each, 2.5 s in all, idling the looper each
            // time so the result posted back can run.
            Thread.sleep(50);
            TestViews.idle();
        }
        assertEquals("Sorry, something isn't working.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAutoStartPromptShowsOnceOnTheBrandsThatNeedIt()
    {
        // Sets the device brand and installs the settings package the prompt leads to, before the
        // screen opens.
        ShadowBuild.setBrand("Xiaomi");
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.miui.securitycenter";
        shadowOf(TestRoutines.context().getPackageManager()).installPackage(settings);
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestViews.idle();

        // The positive button starts the auto-start settings activity and closes the prompt.
        Intent started = shadowOf(fMain).getNextStartedActivity();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", started.getComponent().getClassName());
        assertFalse(prompt.isShowing());

        fController.pause().stop().destroy();
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a reopen, the latest dialog is still the old one, so the prompt was not shown a
        // second time.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }
}
