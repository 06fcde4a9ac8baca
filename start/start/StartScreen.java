/*
 * Starts one app screen under Robolectric without asserting anything, taking the screen, extras,
 * user, role and wait time from system properties. The sign-in preferences and storage-read
 * permission are set before the activity is built, so they are in place when it starts. The main
 * looper is then idled for the wait period, the window's decor view is drawn into a bitmap saved
 * as a PNG under target/screens, and every visible non-empty text is printed in view-tree order,
 * followed by the latest toast.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: Robolectric is the host. It does the host's part only: it signs the user
 * in (the "Mydata" preferences that the sign-in screen would write), grants the permissions a
 * user would accept, starts the named screen with its extras, runs the main looper while the
 * screen loads, then saves a PNG of it in target/screens and prints the texts it shows.
 *
 * mvn -q test -Dtest=StartScreen -Dscreen=ActivityStudyBin -Dextras="folder_id=homepage" -Duser=11 -Drole=2.0
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    /**
     * Subpackages tried in this order for a bare screen name; the first match wins.
     */
    private static final String[] PACKAGES = {"Activity.Admin.", "View.", "Activity.Introduction.", "Activity.Teacher."};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Mydata", 0).edit()
                .putString("client_user_id", System.getProperty("user", "11"))
                .putString("role_role_id", System.getProperty("role", "2.0")).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        String screen = System.getProperty("screen", "ActivityStudyBin");
        // asSubclass throws ClassCastException if the name resolves to a class that is not an
        // Activity.
        Class<? extends Activity> screenClass = screenClass(screen).asSubclass(Activity.class);
        Intent intent = new Intent(app, screenClass);
        // Extras are "name=value" pairs separated by ";". The split limit of 2 keeps any later "="
        // in the value, names are trimmed but values are not, and pieces without "=" are skipped,
        // so "a=x;b=y=z" gives a→x and b→y=z.
        for (String extra : System.getProperty("extras", "folder_id=homepage").split(";")) {
            String[] kv = extra.split("=", 2);
            if (kv.length == 2) intent.putExtra(kv[0].trim(), kv[1]);
        }
        Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        // Real time passes between idles so that work finishing off the main thread can post back
        // before the next idle.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which the qualifiers set at 360 by 640 dp,
        // or 720 by 1280 pixels at xhdpi's factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + " saved as " + png.getAbsolutePath() + "; it shows:");
        printTexts(decor);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Falls back to the name as a fully qualified class; a ClassNotFoundException from that last
     * try propagates to the caller.
     */
    private static Class<?> screenClass(String screen) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName("com.gardanex.ingenium.tca68." + pkg + screen);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return Class.forName(screen);
    }

    private static void printTexts(View view) {
        // Skips hidden views together with their whole subtree, along with views that have no
        // visible area on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
