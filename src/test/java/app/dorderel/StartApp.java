package app.dorderel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, the way a phone does: the launcher activity named in
 * the manifest, with the permissions that a phone grants at install, then every screen the app
 * opens, paging through the tutorial to its START as a user would. Each screen's texts are printed and its
 * picture is saved in target/screens. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    private final Application fApp = RuntimeEnvironment.getApplication();
    private int fScreen = 0;

    @Test
    public void start() throws Exception
    {
        PackageManager packageManager = fApp.getPackageManager();
        shadowOf(fApp).grantPermissions(packageManager.getPackageInfo(fApp.getPackageName(),
            PackageManager.GET_PERMISSIONS).requestedPermissions);

        Intent intent = packageManager.getLaunchIntentForPackage(fApp.getPackageName());
        while (intent != null)
        {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
            TestViews.idle();
            show(activity);
            if (activity instanceof DorderelStartTutorialActivity)
            {
                for (int page = 1; page < 4; page++)
                    activity.findViewById(R.id.imageNextRSTA).performClick();
                show(activity);
                activity.findViewById(R.id.buttonStartScreen4RSTA).performClick();
            }
            intent = activity instanceof MainActivity ? null : nextStartedActivity();
        }
    }

    /**
     * The splash starts the next screen from its loading thread, so this waits for it.
     */
    private Intent nextStartedActivity() throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            Intent intent = shadowOf(fApp).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null)
                return intent;
            Thread.sleep(50);
        }
        return null;
    }

    private void show(Activity activity) throws Exception
    {
        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Screen " + ++fScreen + ": " + activity.getClass().getSimpleName() + texts);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens/" + fScreen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }

    private void collectTexts(View view, StringBuilder texts)
    {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.append("\n  | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
