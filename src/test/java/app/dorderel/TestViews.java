package app.dorderel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/**
 * Taps views the way a user does: the app drops clicks that come less than 250 ms apart.
 */
final class TestViews
{
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void click(View view)
    {
        try
        {
            Thread.sleep(260);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
        view.performClick();
        idle();
    }

    /**
     * The shown text view reading exactly this text, or null. Views drawn on top are searched first.
     */
    static TextView findText(View view, String text)
    {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--)
            {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Taps the shown text, or the clickable row around it.
     */
    static void clickText(View root, String text)
    {
        View view = findText(root, text);
        if (view == null)
            throw new AssertionError("no shown text " + text);
        while (!view.isClickable())
            view = (View) view.getParent();
        click(view);
    }
}
