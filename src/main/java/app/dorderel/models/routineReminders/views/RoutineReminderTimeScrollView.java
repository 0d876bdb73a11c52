package app.dorderel.models.routineReminders.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view of the time editors' wheels. Once a drag or fling has come to rest after the finger
 * lifts, it reports the resting scroll position once, so the editor can snap to a row. Scrolls made
 * from code are not reported.
 */
public class RoutineReminderTimeScrollView extends ScrollView
{
    public interface OnScrollStopListener
    {
        void onScrollStopped(int y);
    }

    /**
     * Time in ms between two reads of the scroll position; equal reads mean the scroll has stopped.
     */
    private final int fScrollCheckDelay = 100;
    private int fLastScrollY;
    private OnScrollStopListener fOnScrollStopListener;

    private final Runnable fScrollStopChecker = new Runnable()
    {
        @Override
        public void run()
        {
            if (fLastScrollY != getScrollY())
            {
                // still moving, look again later
                fLastScrollY = getScrollY();
                postDelayed(this, fScrollCheckDelay);
            }
            else if (fOnScrollStopListener != null)
                fOnScrollStopListener.onScrollStopped(fLastScrollY);
        }
    };

    public RoutineReminderTimeScrollView(Context context)
    {
        super(context);
    }

    public void setOnScrollStoppedListener(OnScrollStopListener listener)
    {
        fOnScrollStopListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // A finger down stops any pending check; lifting it starts watching for the rest.
        if (action == MotionEvent.ACTION_DOWN)
            removeCallbacks(fScrollStopChecker);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            fLastScrollY = getScrollY();
            removeCallbacks(fScrollStopChecker);
            postDelayed(fScrollStopChecker, fScrollCheckDelay);
        }
        return super.dispatchTouchEvent(event);
    }
}
