/*
 * Run as a test, it launches the app through Loading into MainActivity against FaucetServer and
 * prints the main screen's visible texts, the encrypted value under "ue" and the server's totals,
 * asserting nothing.
 */
package com.lanrarel.freebitcoins;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (not a test): runs the server stand-in, launches the app and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppRun {

    @Test
    public void start() throws Exception {
        MainActivity main = launchToMain();
        StringBuilder screen = new StringBuilder();
        visibleTexts(main.getWindow().getDecorView(), screen);
        System.out.println("Main screen:" + screen);
        System.out.println("Stored under \"ue\": " + main.getSharedPreferences("Preferences", 0).getString("ue", ""));
        System.out.println("Server's users and their Satoshi: " + server.totals);
    }

    private static void visibleTexts(View view, StringBuilder screen) {
        // A hidden view hides its whole subtree, so the walk stops there; empty texts are skipped
        // and children are visited in layout order, depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
