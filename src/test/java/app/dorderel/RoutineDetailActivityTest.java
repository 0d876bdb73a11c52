/*
 * Robolectric tests of adding, editing and cancelling routines through the detail screen that
 * MainActivity opens for a result. openMain() builds the shared RoutineList and MainActivity. A
 * test clicks there, then openDetail() builds RoutineDetailActivity from the intent MainActivity
 * started, and the test drives its views with TestViews helpers. deliverResult() hands the
 * finished screen's result back. Assertions then read the list shown, the database through the
 * data manipulators, and the alarms scheduled. openMain() must run before openDetail(), and
 * deliverResult() expects the detail screen to be finishing.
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

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.data.routineReminders.RoutineRemindersDataManipulator;
import app.dorderel.data.routineResets.RoutineResetsDataManipulator;
import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routineReminders.views.RoutineReminderTimeScrollView;
import app.dorderel.models.routineResets.RoutineResetModel;
import app.dorderel.models.routines.RoutineList;
import app.dorderel.models.routines.RoutineModel;

@RunWith(RobolectricTestRunner.class)
public class RoutineDetailActivityTest
{
    private final Context fContext = TestRoutines.context();
    private MainActivity fMain;

    @Before
    public void setUp()
    {
        TestRoutines.reset();
    }

    private void openMain()
    {
        // Built from the stored routines before MainActivity is created, so routines stored
        // earlier in the test appear in the list.
        RoutineGlobals.RoutineList = new RoutineList(fContext);
        fMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the detail screen that MainActivity asked for.
     */
    private RoutineDetailActivity openDetail()
    {
        // Only peeks, leaving the request queued; deliverResult() later takes it off the queue
        // with getNextStartedActivityForResult.
        Intent request = shadowOf(fMain).peekNextStartedActivityForResult().intent;
        assertEquals(RoutineDetailActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(RoutineDetailActivity.class, request).setup().get();
    }

    /**
     * Hands the finished detail screen's result back to MainActivity, as the system does.
     */
    private void deliverResult(RoutineDetailActivity detail)
    {
        assertTrue(detail.isFinishing());
        Intent request = shadowOf(fMain).getNextStartedActivityForResult().intent;
        // The result code and intent are whatever the detail screen set before finishing.
        shadowOf(fMain).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TestViews.idle();
    }

    private View root(Activity activity)
    {
        return activity.getWindow().getDecorView();
    }

    private List<RoutineReminderTimeScrollView> wheels(View view, List<RoutineReminderTimeScrollView> found)
    {
        // Depth-first in layout order. Collects only shown wheels and does not look inside a
        // wheel, so hidden editors are skipped.
        if (view instanceof RoutineReminderTimeScrollView && view.isShown())
            found.add((RoutineReminderTimeScrollView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                wheels(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /**
     * Turns a wheel of the open time editor to the row at index, as a finger does.
     */
    private void turnWheel(RoutineReminderTimeScrollView wheel, int index)
    {
        // The wheel's rows sit in its first child, one place further in than the index, so index 0
        // is child 1.
        View row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(index + 1);
        // Centres the chosen row in the wheel: a row at top 140 with height 40 in a 200-high wheel
        // gives a scroll of 140 + 20 - 100 = 60.
        wheel.scrollTo(0, row.getTop() + row.getHeight() / 2 - wheel.getHeight() / 2);
        TestViews.idle();
    }

    /**
     * The selector of a weekly resets day sits under its label, seven views further in the card.
     */
    private void clickResetDay(View root, String day)
    {
        // The label view is two parents up from the day's text, and the card that holds it is one
        // more.
        View label = (View) findText(root, day).getParent().getParent();
        ViewGroup card = (ViewGroup) label.getParent();
        click(card.getChildAt(card.indexOfChild(label) + 7));
    }

    /**
     * Taps the backdrop under the drop-down card that holds the view.
     */
    private void closeDropDown(View inside)
    {
        View card = inside;
        // Climbs until reaching the view whose parent is layoutMainRDA, which is the drop-down
        // card.
        while (((View) card.getParent()).getId() != R.id.layoutMainRDA)
            card = (View) card.getParent();
        ViewGroup layout = (ViewGroup) card.getParent();
        // The backdrop is the child just before the card in that layout.
        click(layout.getChildAt(layout.indexOfChild(card) - 1));
    }

    /**
     * The reminder id that the one scheduled reminder alarm carries.
     */
    private int scheduledReminderId()
    {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(fContext.getSystemService(AlarmManager.class)).getScheduledAlarms())
        {
            // The reset alarm has no reminder id extra and reads back as -1, so it is skipped.
            // Exactly one reminder alarm must remain.
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(DorderelBroadcastReceiver.ROUTINE_REMINDER_ID, -1);
            if (id != -1)
                ids.add(id);
        }
        assertEquals(1, ids.size());
        return ids.get(0);
    }

    private String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addAWeeklyRoutineWithResetsAndAReminder()
    {
        openMain();
        click(fMain.findViewById(R.id.viewIconAddUpperMA));
        RoutineDetailActivity detail = openDetail();
        View root = root(detail);

        ((EditText) detail.findViewById(R.id.editCaptionRDA)).setText("Gym");
        ((EditText) detail.findViewById(R.id.editDescriptionRDA)).setText("Legs\nArms");
        click(detail.findViewById(R.id.textCategoryRDA));
        clickText(root, RoutineConstants.sCatWorkDescription);
        click(detail.findViewById(R.id.textTypeRDA));
        clickText(root, RoutineConstants.sTypeWeeklyDescription);
        // A new weekly routine starts with Monday as its reset day.
        assertEquals("MON", text(detail, R.id.textResetsRDA));

        click(detail.findViewById(R.id.textResetsRDA));
        clickResetDay(root, "MON");  // the last day stays selected
        assertEquals("MON", text(detail, R.id.textResetsRDA));
        clickResetDay(root, "WED");
        assertEquals("MON  WED", text(detail, R.id.textResetsRDA));
        closeDropDown(findText(root, "WED"));
        // Once the drop-down is closed, its day labels are no longer found.
        assertNull(findText(root, "WED"));

        // a first reminder keeps the suggested Monday 12:00
        click(detail.findViewById(R.id.textRemindersRDA));
        clickText(root, "Add some reminders ...");
        clickText(root, "OK");
        // a second one is set to Wednesday 07:30 and rings
        View random = findText(root, "Random");
        // The view next to the "Random" label starts the second reminder.
        click(((ViewGroup) random.getParent()).getChildAt(1));
        List<RoutineReminderTimeScrollView> wheels = wheels(root, new ArrayList<>());
        assertEquals(3, wheels.size());
        // Wheels 1 and 2 set to rows 7 and 30 give 07:30; the first wheel is left as it is.
        turnWheel(wheels.get(1), 7);
        turnWheel(wheels.get(2), 30);
        clickText(root, "ALARM");
        clickText(root, "OK");
        // Reminders are joined by two spaces, and a no-break space (U+00A0) separates each one's
        // day and time.
        assertEquals("MON\u00A012:00  WED\u00A007:30", text(detail, R.id.textRemindersRDA));
        // the first is deleted again
        ViewGroup firstRow = (ViewGroup) findText(root, "MON\u00A012:00").getParent();
        // The last child of a reminder row deletes that reminder.
        click(firstRow.getChildAt(firstRow.getChildCount() - 1));
        assertEquals("WED\u00A007:30", text(detail, R.id.textRemindersRDA));
        closeDropDown(random);

        click(detail.findViewById(R.id.viewIconConfirmRDA));
        deliverResult(detail);

        assertNotNull(findText(root(fMain), "Gym"));
        assertNotNull(findText(root(fMain), "Legs"));
        RoutineModel stored = new RoutinesDataManipulator(fContext).readRoutinesFromDB()[0];
        assertEquals("Gym", stored.Caption);
        assertEquals("Legs\nArms", stored.Description);
        assertEquals(RoutineConstants.sCategoryWork, stored.Category);
        assertEquals(RoutineConstants.sTypeWeekly, stored.Type);
        assertEquals("MON  WED", stored.Resets.getDetailTextFromRoutineResets(stored.Type));
        RoutineReminderModel[] reminders = stored.Reminders.getRoutineRemindersForType(stored.Type);
        assertEquals(1, reminders.length);
        assertEquals("WED", reminders[0].WeekDay);
        assertEquals("07:30", reminders[0].Time);
        assertTrue(reminders[0].Alarm && reminders[0].Active);
        // The one reminder alarm carries the stored reminder's id, so the deleted reminder left no
        // alarm behind.
        assertEquals(reminders[0].Id, scheduledReminderId());
    }

    @Test
    public void addThenBackStoresNothing()
    {
        openMain();
        // The empty-list card is a second way to start adding a routine.
        click(fMain.findViewById(R.id.cardAddRoutineMA));
        RoutineDetailActivity detail = openDetail();
        click(detail.findViewById(R.id.textTypeRDA));
        clickText(root(detail), RoutineConstants.sTypeMonthlyDescription);
        // While the routine is unsaved, its resets are already stored under routine id -1; the
        // monthly type gives two.
        assertEquals(2, new RoutineResetsDataManipulator(fContext).readRoutineResetsFromDB(-1).length);

        detail.onBackPressed();
        deliverResult(detail);

        // Going back removes the unsaved resets and reminders as well, and the empty-list card
        // shows again.
        assertEquals(0, RoutineGlobals.RoutineList.fRoutines.length);
        assertEquals(0, new RoutinesDataManipulator(fContext).readRoutinesFromDB().length);
        assertEquals(0, new RoutineResetsDataManipulator(fContext).readRoutineResetsFromDB(-1).length);
        assertEquals(0, new RoutineRemindersDataManipulator(fContext).readRoutineRemindersFromDB(-1).length);
        assertTrue(fMain.findViewById(R.id.cardAddRoutineMA).isShown());
    }

    @Test
    public void editConfirmStoresTheChangesAndCancelKeepsThem()
    {
        TestRoutines.store(RoutineConstants.sTypeDaily, "Read");
        openMain();

        clickText(root(fMain), "Read");
        RoutineDetailActivity detail = openDetail();
        assertEquals("Read", text(detail, R.id.editCaptionRDA));
        ((EditText) detail.findViewById(R.id.editCaptionRDA)).setText("Read a book");
        click(detail.findViewById(R.id.textTypeRDA));
        clickText(root(detail), RoutineConstants.sTypeWeeklyDescription);
        click(detail.findViewById(R.id.viewIconConfirmRDA));
        deliverResult(detail);

        RoutineModel stored = new RoutinesDataManipulator(fContext).readRoutinesFromDB()[0];
        assertEquals("Read a book", stored.Caption);
        assertEquals(RoutineConstants.sTypeWeekly, stored.Type);

        clickText(root(fMain), "Read a book");
        detail = openDetail();
        ((EditText) detail.findViewById(R.id.editCaptionRDA)).setText("Skip");
        click(detail.findViewById(R.id.textCategoryRDA));
        clickText(root(detail), RoutineConstants.sCatDietDescription);
        click(detail.findViewById(R.id.textTypeRDA));
        clickText(root(detail), RoutineConstants.sTypeMonthlyDescription);
        click(detail.findViewById(R.id.viewIconCancelRDA));
        deliverResult(detail);

        // The cancelled caption, category and type changes are dropped, so the values from the
        // first confirmed edit remain, in memory and in the database.
        RoutineModel shown = RoutineGlobals.RoutineList.fRoutines[0];
        assertEquals("Read a book", shown.Caption);
        assertEquals(RoutineConstants.sCategoryNone, shown.Category);
        assertEquals(RoutineConstants.sTypeWeekly, shown.Type);
        assertNotNull(findText(root(fMain), "Read a book"));
        stored = new RoutinesDataManipulator(fContext).readRoutinesFromDB()[0];
        assertEquals("Read a book", stored.Caption);
        assertEquals(RoutineConstants.sTypeWeekly, stored.Type);
    }

    /**
     * Each routine, its card and its stored order, in list order.
     */
    private String listed()
    {
        StringBuilder list = new StringBuilder();
        RoutineList routines = RoutineGlobals.RoutineList;
        for (int i = 0; i < routines.fRoutines.length; i++)
            list.append(routines.fRoutines[i].Caption).append(routines.fRoutineViews[i].TextRoutineCaption.getText())
                .append(new RoutinesDataManipulator(fContext).getRoutineFromDB(routines.fRoutines[i].Id).Order).append(' ');
        return list.toString().trim();
    }

    @Test
    public void editingARoutinesOrderMovesItAndItsCardInTheList()
    {
        String[] captions = {"A", "B", "C"};
        for (int i = 0; i < captions.length; i++)
        {
            RoutineModel routine = TestRoutines.store(RoutineConstants.sTypeDaily, captions[i]);
            // Overrides the order that store() gave, so A, B and C get 0, 1 and 2.
            routine.Order = i;
            new RoutinesDataManipulator(fContext).saveRoutineToDB(routine);
        }
        openMain();

        // the last one first, then back to last
        for (int order : new int[]{0, 2})
        {
            clickText(root(fMain), "C");
            RoutineDetailActivity detail = openDetail();
            // The order is set through the shared model the detail screen edits, not through a
            // view.
            RoutineGlobals.CurrentRoutineModelData.Order = order;
            click(detail.findViewById(R.id.viewIconConfirmRDA));
            deliverResult(detail);
            // Moving C to 0 shifts A and B down to 1 and 2; moving it back to 2 restores A0 B1 C2.
            assertEquals(order == 0 ? "CC0 AA1 BB2" : "AA0 BB1 CC2", listed());
        }
    }

    @Test
    public void theRemindersOfARandomRoutineOpenWithItsOneRandomEntry()
    {
        RoutineModel routine = TestRoutines.store(RoutineConstants.sTypeDaily, "Stretch");
        // The routine's existing reminders are deleted first, so the random entry is its only one.
        for (RoutineReminderModel none : routine.Reminders.getRoutineRemindersForType(routine.Type))
            routine.Reminders.deleteRoutineReminder(none);
        routine.Reminders.addRoutineReminder(new RoutineReminderModel(fContext, routine.Id, routine.Type, RoutineConstants.sTimeRandom));
        openMain();

        clickText(root(fMain), "Stretch");
        RoutineDetailActivity detail = openDetail();
        click(detail.findViewById(R.id.textRemindersRDA));

        assertTrue(((CheckBox) findText(root(detail), "Random")).isChecked());
        // Opening the reminders drop-down adds no stored reminder: exactly one remains for the
        // routine.
        assertEquals(1, new RoutineRemindersDataManipulator(fContext).readRoutineRemindersFromDB(routine.Id).length);
    }
}
