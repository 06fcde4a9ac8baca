package com.gardanex.ingenium.tca68;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the API and S3 stand-ins afresh for each test, signs a user in as the sign-in screen
 * would, and starts screens as the app does.
 */
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startStandIns() throws Exception {
        server = new StandInServer().start();
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    protected static void signIn(String clientUserId, String role) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Mydata", 0).edit()
                .putString("client_user_id", clientUserId).putString("role_role_id", role).commit();
    }

    /** Starts the screen with extras given as name, value, name, value… */
    protected static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper, as the phone would, until done holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
