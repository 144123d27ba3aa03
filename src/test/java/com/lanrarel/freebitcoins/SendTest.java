/*
 * Tests the Send screen's pay-out flow with the user id fixed: setUp stores "user-1" under "ue"
 * before any launch, so the app uses that id and the test can seed FaucetServer.totals for it. The
 * first test opens Send from the main screen and follows a valid request through the server. The
 * second covers the two cases where nothing is paid, below the 15000 minimum and refused by the
 * server, then the back button.
 */
package com.lanrarel.freebitcoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.crypto.util.Crypt;

import example.FaucetServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTest extends AppRun {

    @Before
    public void setUp() throws Exception {
        // Stored with the same Crypt call and password the app decrypts with, so the launch picks
        // up user-1 as its id.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("ue", Crypt.encrypt("ui", "user-1")).commit();
    }

    @Test
    public void sendFromTheMainScreenMakesThePayOutRequest() throws Exception {
        // 15003 sits just over the 15000 minimum that the second test probes from below.
        server.totals.put("user-1", 15003);
        MainActivity main = launchToMain();
        main.findViewById(R.id.textViewSend).performClick();
        // Send is built from the intent MainActivity started, as open() does directly with a
        // totalSatoshi extra.
        Send send = Robolectric.buildActivity(Send.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("15003 Satoshi", text(send, R.id.textViewTotalSatoshiNumber));

        send.findViewById(R.id.buttonSend).performClick();
        assertEquals("Enter Bitcoin address.", ShadowToast.getTextOfLatestToast());

        ((TextView) send.findViewById(R.id.editTextAddress)).setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        send.findViewById(R.id.buttonSend).performClick();
        // The progress dialog shows at once on click, before any reply; await then waits for the
        // message dialog that follows.
        assertEquals("Please wait...", text(ShadowDialog.getLatestDialog().findViewById(R.id.textViewProgressDialog)));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewText) != null);

        // The whole balance is requested, so the server's total drops to 0 and the screen shows
        // the same.
        assertEquals(new FaucetServer.Request("user-1", 15003, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT"), server.requests.get(0));
        assertEquals(0, (int) server.totals.get("user-1"));
        assertEquals("0 Satoshi", text(send, R.id.textViewTotalSatoshiNumber));
        assertEquals("Your request to send 15003 Satoshi to 1BoatSLRHtKNngkdXEeobR76b53LETtpyT was received.",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.textViewText)));
    }

    @Test
    public void underTheMinimumOrRefusedNothingIsPaidAndBackCloses() throws Exception {
        Send poor = open(14999);
        ((TextView) poor.findViewById(R.id.editTextAddress)).setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        poor.findViewById(R.id.buttonSend).performClick();
        // The dialog is asserted with no await, so this minimum check needs no server reply.
        assertEquals("You must have at least 15000 Satoshi to send them to entered Bitcoin address.",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.textViewText)));

        // Send starts at 20000 but totals has nothing for user-1, so a_request.php finds 20000
        // above 0 and answers result 0, which the app shows as "Error.".
        Send refused = open(20000);
        ((TextView) refused.findViewById(R.id.editTextAddress)).setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        refused.findViewById(R.id.buttonSend).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error.", ShadowToast.getTextOfLatestToast());
        // After a refusal the shown total stays as it was and no request is recorded.
        assertEquals("20000 Satoshi", text(refused, R.id.textViewTotalSatoshiNumber));
        assertTrue(server.requests.isEmpty());

        refused.findViewById(R.id.imageButtonBack).performClick();
        assertTrue(refused.isFinishing());
    }

    private static Send open(int totalSatoshi) {
        // Starts Send directly with a chosen total, skipping the main screen and the server's
        // figure.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Send.class).putExtra("totalSatoshi", totalSatoshi);
        return Robolectric.buildActivity(Send.class, intent).setup().get();
    }

    private static String text(Send send, int id) {
        return text(send.findViewById(id));
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
