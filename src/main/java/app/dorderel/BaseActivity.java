package app.dorderel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{
    protected Context fContext;
    /// To prevent listener spam.
    private long fListenerTimeout = 250;
    private long fLastListenerTimeoutCheck = 0;

    @Override
    protected void onCreate(Bundle instance)
    {
        super.onCreate(instance);
        fContext = getApplicationContext();
    }

    /**
     * Each call restarts the 250 ms window, so calls that keep arriving less than 250 ms apart are
     * all refused.
     */
    public boolean checkTimeout()
    {
        // NOTE: If two or more timeouts are checked at the same time, they will all return true. But for our purposes it's ok.
        long currentTime = System.currentTimeMillis();

        boolean requestAllowed = false;
        // Must be strictly later, so a call exactly 250 ms after the last is refused. The first
        // call always passes because the last check starts at 0.
        if (currentTime > (fLastListenerTimeoutCheck + fListenerTimeout))
        {
            requestAllowed = true;
        }

        fLastListenerTimeoutCheck = currentTime; // Update no matter what, otherwise we'll spam the requests.

        return requestAllowed;
    }

    public void onStartActivity(Intent intent)
    {
        startActivity(intent);
    }

    public void onActivitySetResultAndFinish(Intent intent)
    {
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    public void onActivityFinish()
    {
        finish();
    }
}
