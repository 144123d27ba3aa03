/*
 * Drives the Loading screen against the in-process FaucetServer. Each test sets the server's reply
 * fields, launches Loading as the launcher does, then checks what it stores, which activity it
 * starts and what it shows. The first test covers a new and then a returning user, the second a
 * failed answer and a missing network, and the last two the server's message dialog with and
 * without exit. Replies arrive on another thread, so results are awaited on the main looper.
 */
package com.lanrarel.freebitcoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.crypto.util.Crypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest extends AppRun {

    @Test
    public void launchStoresTheUserAndOpensTheMainScreenWithTheServersInfo() throws Exception {
        // Distinct values 2, 3 and 4 let the asserts below tell which server field ended up in
        // which Loading static.
        server.showIFirst = 2;
        server.showIEvery = 3;
        server.showREvery = 4;
        server.messageSatoshiTime = "Come back in 5 minutes.";

        Loading first = launch().get();
        Intent main = nextStarted(first);
        // The id is stored only encrypted under "ue"; decrypting it and finding it in
        // server.totals ties the stored value to the user_id Loading sent.
        String stored = first.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("ue", "");
        String userId = Crypt.decrypt("ui", stored);
        assertTrue(server.totals.containsKey(userId));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("totalSatoshi", -1));
        assertEquals("Come back in 5 minutes.", main.getStringExtra("messageSatoshiTime"));
        assertTrue(first.isFinishing());
        assertEquals(2, Loading.firstAdInterval);
        assertEquals(3, Loading.adInterval);
        assertEquals(4, Loading.rateDialogInterval);

        // The second launch must reuse the stored id: the server's 250 comes back and totals still
        // holds one user.
        server.totals.put(userId, 250);
        Intent again = nextStarted(launch().get());
        assertEquals(250, again.getIntExtra("totalSatoshi", -1));
        assertEquals(1, server.totals.size());
    }

    @Test
    public void launchWithoutAnswerShowsAToast() throws Exception {
        // The server has no case for paths under /down and answers result 0, which Loading shows
        // as "Error." without starting anything.
        System.setProperty("freebitcoins.api", server.address() + "/down");
        Loading refused = launch().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the toast shows during launch itself, so the assert follows with
        // no await.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageOkOpensTheUrlAndTheMainScreen() throws Exception {
        server.message = "New version out.";
        server.url = "https://example.org/new";
        Loading loading = launch().get();

        clickOk(loading, "New version out.");

        // One click starts both the page view and MainActivity.
        Intent page = shadowOf(loading).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/new", page.getDataString());
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void messageOkWithExitClosesTheApp() throws Exception {
        server.message = "Closed for maintenance.";
        // With exit 1, OK ends the app: with no url nothing starts, and with a url only the page
        // opens, never MainActivity.
        server.exit = 1;
        Loading closed = launch().get();
        clickOk(closed, "Closed for maintenance.");
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertTrue(closed.isFinishing());

        server.url = "https://example.org/news";
        Loading toPage = launch().get();
        clickOk(toPage, "Closed for maintenance.");
        Intent page = shadowOf(toPage).getNextStartedActivity();
        assertEquals("https://example.org/news", page.getDataString());
        assertNull(shadowOf(toPage).getNextStartedActivity());
        assertTrue(toPage.isFinishing());
    }

    private static void clickOk(Loading loading, String message) throws InterruptedException {
        // The dialog appears only after the server's reply is handled on the main looper, so it is
        // awaited rather than read at once.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.textViewText)).getText().toString());
        // The click runs its handler at once, so callers can inspect started activities and
        // isFinishing straight after.
        dialog.findViewById(R.id.button).performClick();
    }
}
