package com.lanrarel.freebitcoins;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import example.FaucetServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as Android does: from the launcher, against the server stand-in, with its replies on real threads. */
abstract class AppRun {

    protected FaucetServer server;

    @Before
    public void startServer() throws Exception {
        server = new FaucetServer().pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper's due tasks until done holds (a server reply has been handled), bounded. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("the app got no answer in time", done.getAsBoolean());
    }

    /** Starts Loading as the launcher does. */
    static ActivityController<Loading> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Loading.class);
        return Robolectric.buildActivity(Loading.class, launcher).setup();
    }

    /** Waits for the next activity that the given one starts. */
    static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Launches the app and opens the main screen with what Loading hands it. */
    static MainActivity launchToMain() throws InterruptedException {
        Intent main = nextStarted(launch().get());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
