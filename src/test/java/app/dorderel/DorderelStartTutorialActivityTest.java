/*
 * Robolectric test of the four-page start tutorial. It steps forward and back with the arrow
 * views, checking each time that only the current page's layout is visible and which arrows are
 * enabled. It then presses start on the last page. That press must store the tutorial-shown
 * preference, start the main screen and finish the tutorial.
 */
package app.dorderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dorderel.data.DorderelSharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class DorderelStartTutorialActivityTest
{
    private int[] fScreens = {R.id.layoutScreen1RSTA, R.id.layoutScreen2RSTA, R.id.layoutScreen3RSTA, R.id.layoutScreen4RSTA};

    /**
     * Pages count from 1. Back is disabled only on page 1, next only on page 4, and exactly one
     * screen layout is visible.
     */
    private void assertPage(DorderelStartTutorialActivity tutorial, int page)
    {
        for (int i = 0; i < fScreens.length; i++)
            assertEquals(i + 1 == page, tutorial.findViewById(fScreens[i]).getVisibility() == View.VISIBLE);
        assertEquals(page > 1, tutorial.findViewById(R.id.imageBackRSTA).isEnabled());
        assertEquals(page < 4, tutorial.findViewById(R.id.imageNextRSTA).isEnabled());
    }

    @Test
    public void nextAndBackMoveAcrossTheFourPagesAndStartOpensTheMainScreen()
    {
        DorderelStartTutorialActivity tutorial = Robolectric.setupActivity(DorderelStartTutorialActivity.class);
        View back = tutorial.findViewById(R.id.imageBackRSTA);
        View next = tutorial.findViewById(R.id.imageNextRSTA);
        assertPage(tutorial, 1);

        for (int page = 2; page <= 4; page++)
        {
            next.performClick();
            assertPage(tutorial, page);
        }
        back.performClick();
        assertPage(tutorial, 3);
        // Returns to page 4 so the start button can be pressed.
        next.performClick();

        // The preference is still unset before start, so the true read afterwards can only come
        // from the start click.
        assertFalse(new DorderelSharedPrefs(tutorial).readBoolean(SplashScreenActivity.PREF_KEY_TUTORIAL_SHOWN, false));
        tutorial.findViewById(R.id.buttonStartScreen4RSTA).performClick();

        assertTrue(new DorderelSharedPrefs(tutorial).readBoolean(SplashScreenActivity.PREF_KEY_TUTORIAL_SHOWN, false));
        assertEquals(MainActivity.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
