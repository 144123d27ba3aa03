/*
 * Checks the rate dialog that MainActivity shows every show_r_every games, set to 2 in setUp,
 * using MainActivityTest.play to finish games. The game count is kept in preferences under "pgc",
 * so it carries across a restart. The answer goes under "r": the tests expect 1 after rating with
 * any stars, 3 after Later and 2 after No, and after No the dialog never returns, not even after a
 * fresh start.
 */
package com.lanrarel.freebitcoins;

import static com.lanrarel.freebitcoins.MainActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingTest extends AppRun {

    @Before
    public void setUp() throws Exception {
        // 2 makes the dialog due after just two games.
        server.showREvery = 2;
    }

    @Test
    public void fiveStarsOpenTheStorePageAfterGamesCountedAcrossStarts() throws Exception {
        MainActivity first = launchToMain();
        play(first);
        assertNull(rateDialog());
        // One game on the first start leaves "pgc" at 1, so the second start needs only one more
        // game to reach 2.
        assertEquals(1, prefs(first).getInt("pgc", 0));

        MainActivity main = launchToMain();
        play(main);
        Dialog dialog = rateDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.buttonRate).performClick();
        // Rate with no star chosen only toasts; the dialog stays for the clicks below.
        assertEquals("Please select number of stars.", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.imageButtonStar5).performClick();
        dialog.findViewById(R.id.buttonRate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lanrarel.freebitcoins", store.getDataString());
        assertEquals(1, prefs(main).getInt("r", 0));
        // After rating, the dialog is gone and two more games, a full interval, still bring none
        // back.
        assertNull(rateDialog());

        play(main);
        play(main);
        assertNull(rateDialog());
    }

    @Test
    public void fewerStarsThankTheUser() throws Exception {
        MainActivity main = launchToMain();
        play(main);
        play(main);
        Dialog dialog = rateDialog();
        dialog.findViewById(R.id.imageButtonStar3).performClick();
        dialog.findViewById(R.id.buttonRate).performClick();
        assertEquals("Thank you for your rating!", ShadowToast.getTextOfLatestToast());
        // Fewer than five stars open no page, yet the rating is stored the same as a five-star
        // one.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, prefs(main).getInt("r", 0));
    }

    @Test
    public void laterAsksAgainAndNoNeverAgain() throws Exception {
        MainActivity main = launchToMain();
        play(main);
        play(main);
        rateDialog().findViewById(R.id.buttonLater).performClick();
        assertEquals(3, prefs(main).getInt("r", 0));
        // Later dismisses the dialog but, unlike No, lets it return after the next two games.
        assertNull(rateDialog());

        play(main);
        play(main);
        rateDialog().findViewById(R.id.buttonNo).performClick();
        assertEquals(2, prefs(main).getInt("r", 0));

        MainActivity restarted = launchToMain();
        play(restarted);
        play(restarted);
        assertNull(rateDialog());
    }

    /** The rate dialog, if it shows. */
    private static Dialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a wait or message dialog, so it counts only if it is showing
        // and holds buttonRate.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.buttonRate) != null ? dialog : null;
    }

    private static android.content.SharedPreferences prefs(MainActivity main) {
        return main.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }
}
