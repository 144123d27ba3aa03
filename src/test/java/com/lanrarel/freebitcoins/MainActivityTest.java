/*
 * Plays MainActivity's three problem kinds (sum, product, pick a card) through its real views
 * against the in-process FaucetServer and checks the shown and server totals, the wait message,
 * the loading dots and when the interstitial shows. The static helpers do the playing:
 * shownProblem finds which problem view is visible (0 for none), win answers it from the numbers
 * on screen, and next idles past the 2 s pause and awaits the reply until a problem shows again.
 * play is win then next, playUntil repeats play until a wanted kind appears, and RatingTest reuses
 * play.
 */
package com.lanrarel.freebitcoins;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crypto.util.Crypt;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {

    @Before
    public void setUp() throws Exception {
        // 1000 keeps the rate dialog from interrupting, as no test here plays anywhere near that
        // many games.
        server.showREvery = 1000;
    }

    @Test
    public void sumChecksTheAnswerAndSendsTheWin() throws Exception {
        checkArithmetic(launchToMain(), R.id.scrollViewSum, R.id.textViewSumNumber1, R.id.textViewSumNumber2,
                R.id.editTextSumSolution, R.id.buttonSumCheck, false);
    }

    @Test
    public void productChecksTheAnswerAndSendsTheWin() throws Exception {
        checkArithmetic(launchToMain(), R.id.scrollViewProduct, R.id.textViewProductNumber1,
                R.id.textViewProductNumber2, R.id.editTextProductSolution, R.id.buttonProductCheck, true);
    }

    @Test
    public void pickedCardsValueIsEarnedAndSent() throws Exception {
        MainActivity main = launchToMain();
        playUntil(main, R.id.scrollViewPickACard);
        // Card games go with the banner and arithmetic ones with the large native ad;
        // checkArithmetic asserts the reverse.
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutNativeLarge).getVisibility());
        int before = total(main);

        Button card = main.findViewById(R.id.buttonCard2);
        card.performClick();
        // The value is read after the click because the face shows a number only once turned;
        // clicking a second card leaves it as its label, so one pick counts per game.
        int value = Integer.parseInt(card.getText().toString());
        assertEquals(before + value, total(main));
        main.findViewById(R.id.buttonCard3).performClick();
        assertEquals("Card 3", ((Button) main.findViewById(R.id.buttonCard3)).getText().toString());

        next(main);
        // The local total rises at once, but the server's total matches only after next has sent
        // the win; the card is then back to its label.
        assertEquals(before + value, (int) server.totals.get(userId(main)));
        assertEquals("Card 2", card.getText().toString());
    }

    @Test
    public void waitMessageShowsInPlaceOfAProblem() throws Exception {
        server.messageSatoshiTime = "Come back in 5 minutes.";
        MainActivity waiting = launchToMain();
        // With messageSatoshiTime set at launch the dialog shows that text and no problem view is
        // visible.
        assertEquals("Come back in 5 minutes.", dialogText());
        assertWaitMessage(waiting);

        server.messageSatoshiTime = "";
        MainActivity main = launchToMain();
        // An empty message lets play start; the reply to the win then carries the new message,
        // which replaces the next problem with the wait dialog.
        assertTrue(shownProblem(main) != 0);
        server.messageSatoshiTime = "Come back in 4 minutes.";
        win(main);
        // next would wait for a problem that never shows in the waiting state, so this waits on
        // the dialog text instead.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> dialogText().equals("Come back in 4 minutes."));
        assertWaitMessage(main);
    }

    @Test
    public void failedSubmissionTakesTheWinBackAndShowsANewProblem() throws Exception {
        MainActivity main = launchToMain();
        int before = total(main);
        // Only the faucet URL is redirected, and only after launch, so the info request succeeds
        // and just the win's submission gets result 0.
        System.setProperty("freebitcoins.faucet", server.address() + "/down");
        play(main);
        assertEquals("Error.", ShadowToast.getTextOfLatestToast());
        // The win that play added is taken back after the failure, yet play's next still finds a
        // new problem.
        assertEquals(before, total(main));
    }

    @Test
    public void loadingDotsStopWhenTheScreenCloses() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, nextStarted(launch().get())).setup();
        TextView dot = controller.get().findViewById(R.id.textViewLoading1);
        // The screen is destroyed before the dot is read; if its timer kept running, idling 2 s
        // would change the text.
        controller.pause().stop().destroy();
        String before = dot.getText().toString();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, dot.getText().toString());
    }

    @Test
    public void interstitialShowsAtTheFirstIntervalThenEveryInterval() throws Exception {
        server.showIFirst = 2;
        server.showIEvery = 3;
        // adGameCounter is a static on Loading, so it is reset here for the count to start at zero
        // whatever ran before.
        Loading.adGameCounter = 0;
        MainActivity main = launchToMain();
        StringBuilder shown = new StringBuilder();
        for (int game = 1; game <= 8; game++) {
            // Clearing toasts per game makes showedToast report only this game's "Interstitial ad"
            // toast, which InterstitialAd.show produces.
            ShadowToast.reset();
            play(main);
            shown.append(ShadowToast.showedToast("Interstitial ad") ? "A" : "-");
        }
        // With first 2 and every 3 the ad shows after games 2, 5 and 8.
        assertEquals("-A--A--A", shown.toString());
    }

    private void checkArithmetic(MainActivity main, int problem, int number1, int number2, int input, int check,
                                 boolean product) throws Exception {
        playUntil(main, problem);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutNativeLarge).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        int a = number(main, number1);
        int b = number(main, number2);
        int answer = product ? a * b : a + b;
        // Asserts the operands stay within 25 for sums and 11 for products.
        assertTrue(product ? a <= 11 && b <= 11 : a <= 25 && b <= 25);
        int before = total(main);
        TextView solution = main.findViewById(input);

        main.findViewById(check).performClick();
        // The three clicks cover empty input, a wrong answer (answer + 1, never equal to answer)
        // and the right one; only the last may change the total.
        assertEquals("Enter solution.", ShadowToast.getTextOfLatestToast());
        solution.setText(String.valueOf(answer + 1));
        main.findViewById(check).performClick();
        assertEquals("Wrong solution.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, total(main));

        solution.setText(String.valueOf(answer));
        main.findViewById(check).performClick();
        // The reward is read as the change in the shown total, then must match the toast and lie
        // in 1..11.
        int earned = total(main) - before;
        assertEquals("Correct! You received " + earned + " Satoshi!", ShadowToast.getTextOfLatestToast());
        assertTrue(earned >= 1 && earned <= 11);
        // The problem stays on screen after a correct answer until next lets the 2 s pass.
        assertEquals(View.VISIBLE, main.findViewById(problem).getVisibility());

        next(main);
        assertEquals(before + earned, (int) server.totals.get(userId(main)));
        // next also leaves the answer field empty for the following game.
        assertEquals("", solution.getText().toString());
    }

    private static void assertWaitMessage(MainActivity main) {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, shownProblem(main));
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewText)).getText().toString();
    }

    /** Plays (wins) whatever shows until the wanted problem comes up, bounded. */
    static void playUntil(MainActivity main, int problem) throws InterruptedException {
        // Problem kinds come up in an order the test does not control, so up to 40 games are
        // played; the assert fails if the kind never appeared.
        for (int i = 0; i < 40 && shownProblem(main) != problem; i++) {
            play(main);
        }
        assertEquals(problem, shownProblem(main));
    }

    /** Wins the game on screen and waits for the next one. */
    static void play(MainActivity main) throws InterruptedException {
        win(main);
        next(main);
    }

    /** Answers the problem on screen right, or picks the first card. */
    static void win(MainActivity main) {
        int problem = shownProblem(main);
        // The branch follows which view is visible; anything but sum or product, 0 included, falls
        // to clicking the first card.
        if (problem == R.id.scrollViewSum) {
            ((TextView) main.findViewById(R.id.editTextSumSolution)).setText(String.valueOf(
                    number(main, R.id.textViewSumNumber1) + number(main, R.id.textViewSumNumber2)));
            main.findViewById(R.id.buttonSumCheck).performClick();
        } else if (problem == R.id.scrollViewProduct) {
            ((TextView) main.findViewById(R.id.editTextProductSolution)).setText(String.valueOf(
                    number(main, R.id.textViewProductNumber1) * number(main, R.id.textViewProductNumber2)));
            main.findViewById(R.id.buttonProductCheck).performClick();
        } else {
            main.findViewById(R.id.buttonCard1).performClick();
        }
    }

    /** Lets the 2 s after a win pass and waits for the server's answer and the next problem. */
    static void next(MainActivity main) throws InterruptedException {
        // Idles 2 s of main-looper time so the delayed step after a win runs, then polls until the
        // server's reply has brought a problem back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> shownProblem(main) != 0);
    }

    static int shownProblem(MainActivity main) {
        // The first visible of the three is returned; 0 means none shows, as under the wait
        // message or while a reply is pending.
        for (int id : new int[] {R.id.scrollViewSum, R.id.scrollViewProduct, R.id.scrollViewPickACard}) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE) {
                return id;
            }
        }
        return 0;
    }

    private static int number(MainActivity main, int id) {
        return Integer.parseInt(((TextView) main.findViewById(id)).getText().toString());
    }

    static int total(MainActivity main) {
        String text = ((TextView) main.findViewById(R.id.textViewTotalSatoshiNumber)).getText().toString();
        // The view reads, for example, "15003 Satoshi"; stripping the suffix leaves 15003.
        return Integer.parseInt(text.replace(" Satoshi", ""));
    }

    static String userId(MainActivity main) throws Exception {
        // Recovers the id the app stored under "ue", the same key FaucetServer's totals use.
        return Crypt.decrypt("ui", main.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("ue", ""));
    }
}
