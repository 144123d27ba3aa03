/*
 * Runs the earning screen. It shows one random task at a time (a sum, a product or a three-card
 * pick), credits a random satoshi amount when the task is solved or a card is picked, and reports
 * that amount to a faucet server in a background task. The starting balance and an optional
 * blocking message arrive as intent extras, while the user id, games-played count and rating state
 * come from shared preferences. After each award, a 2-second delay advances the shared
 * interstitial counter, swaps the task view for the loading dots and starts SatoshiSubmitTask. The
 * server's reply either shows the next task through showProblem, shows the server's message
 * instead, or takes the award back. setUpAds must run before showProblem, because showProblem
 * toggles the banner that setUpAds assigns.
 */
package com.lanrarel.freebitcoins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crypto.util.Crypt;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game state lives in fields shared by the click handlers, the delayed runnables and
 * SatoshiSubmitTask, so each round reads and writes the same balance, answer and award values
 * instead of passing them as arguments.
 */
public class MainActivity extends Activity {

    /**
     * Header label that shows totalSatoshi followed by " Satoshi"; every change to the balance
     * rewrites it.
     */
    private TextView totalSatoshiText;
    /**
     * Banner that is visible only during the card task, because showProblem hides it for sums and
     * products; it is assigned in setUpAds and is null before that runs.
     */
    private AdView bannerAd;
    /**
     * Built in code rather than inflated, sized from the screen width in setUpAds and added to
     * linearLayoutNativeLarge, which is visible only during sum and product tasks.
     */
    private NativeExpressAdView nativeAdView;
    /**
     * Shared by all five delayed round-end handlers, which replace it with a new, loading instance
     * when it is not ready at the moment an ad is due.
     */
    private InterstitialAd interstitialAd;
    /**
     * Roboto-Light, loaded in onCreate; MessageDialog also uses this field for its text, so a
     * dialog must not be built before onCreate has set it.
     */
    private Typeface font;

    /**
     * Views of the sum task; the two number labels are rewritten by showProblem and the input is
     * cleared at the end of each sum round.
     */
    private TextView sumNumber1Text, sumPlusText, sumNumber2Text, sumEqualText;
    private EditText sumSolutionInput;
    /**
     * Views of the product task, handled the same way as the sum views.
     */
    private TextView productNumber1Text, productMultiplicationText, productNumber2Text, productEqualText;
    private EditText productSolutionInput;

    /**
     * Set only in onDestroy; the dot animation checks it on each tick and stops re-posting itself
     * once it is true.
     */
    private boolean loadingStopped = false;
    /**
     * Step of the dot animation, from 0 to 4: 0 clears all four dots and 1 to 4 each fill one more
     * dot.
     */
    private int loadingDotIndex = 0;
    /**
     * 0 while the current task accepts an answer, 1 from the first correct answer or card pick
     * until showProblem starts the next task; it keeps repeated taps during the 2-second delay
     * from awarding twice.
     */
    private int questionAnswered = 0;
    /**
     * Expected results of the current sum and product, compared with the parsed input.
     */
    private int sumAnswer = 0;
    private int productAnswer = 0;
    /**
     * Values hidden behind the three cards, drawn again by each card task in showProblem; only the
     * picked card's value is revealed and credited.
     */
    private int card1Value = 0;
    private int card2Value = 0;
    private int card3Value = 0;

    /**
     * In-memory copy of the "pgc" preference, which countGamePlayed increments and saves.
     */
    private int gamesPlayedCount = 0;
    private int ratingState = 0; //0 - not rated, 1 - rated, 2 - no, 3 - later
    /**
     * Balance shown to the user. Awards are added at once and subtracted again if the server
     * reports failure, and this value is also passed to the Send screen.
     */
    private int totalSatoshi = 0;
    /**
     * Amount of the most recent award; it is the value sent to the server and the amount taken
     * back on a failed reply.
     */
    private int earnedSatoshi = 0;
    /**
     * When non-empty, showProblem shows this text in a MessageDialog instead of a new task. It
     * comes from the launching intent and is overwritten by each successful server reply.
     */
    private String messageSatoshiTime = "";
    /**
     * Decrypted from the "ue" preference in onCreate; an empty value stops both the first task and
     * every later submission.
     */
    private String userId = "";
    /**
     * Name of the task type now on screen, sent as the "game" field of each submission.
     */
    private String gameName = "";
    /**
     * 1 after the banner's last load succeeded, 0 after it failed or before any result;
     * bottomAdLoaded does the same for the native ad.
     */
    private int topAdLoaded = 0;
    private int bottomAdLoaded = 0;

    /**
     * Five-star rating prompt that writes its outcome both to the outer ratingState and to the "r"
     * preference. States 1 and 2 end further prompts in countGamePlayed, while state 3 lets
     * counting go on.
     */
    private class RateDialog extends Dialog {
        /**
         * Stars chosen so far, 0 until a star is tapped; while it is 0 the rate button only asks
         * for a choice and keeps the dialog open.
         */
        int starCount = 0;

        private RateDialog(Activity a) {
            super(a);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must come before setContentView, because a window feature has to be requested before
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_rate_stars);

            final Button rateButton = findViewById(R.id.buttonRate);
            final Button mayBeLaterButton = findViewById(R.id.buttonLater);
            final Button noButton = findViewById(R.id.buttonNo);

            final ImageButton star1ImageButton = findViewById(R.id.imageButtonStar1);
            final ImageButton star2ImageButton = findViewById(R.id.imageButtonStar2);
            final ImageButton star3ImageButton = findViewById(R.id.imageButtonStar3);
            final ImageButton star4ImageButton = findViewById(R.id.imageButtonStar4);
            final ImageButton star5ImageButton = findViewById(R.id.imageButtonStar5);

            // All stars start grey, matching starCount 0.
            star1ImageButton.setImageResource(R.drawable.ic_star_grey600_48dp);
            star2ImageButton.setImageResource(R.drawable.ic_star_grey600_48dp);
            star3ImageButton.setImageResource(R.drawable.ic_star_grey600_48dp);
            star4ImageButton.setImageResource(R.drawable.ic_star_grey600_48dp);
            star5ImageButton.setImageResource(R.drawable.ic_star_grey600_48dp);

            // SRC_IN replaces the icon's colour with the given one while keeping its shape, so one
            // drawable serves for both grey and gold stars.
            star1ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
            star2ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
            star3ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
            star4ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
            star5ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);

            Typeface fontMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            TextView textViewTitle = findViewById(R.id.textViewTitle);
            textViewTitle.setTypeface(fontMedium);
            rateButton.setTypeface(fontMedium);
            noButton.setTypeface(fontMedium);
            mayBeLaterButton.setTypeface(fontMedium);

            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a 5-star choice opens the store page for this package; 1 to 4 stars
                    // just thank the user. Both paths record state 1, so countGamePlayed never
                    // shows the dialog again.
                    if(starCount > 0){
                        if(starCount == 5){
                            //send to google play
                            Toast.makeText(getApplicationContext(), "Rate us on Google Play", Toast.LENGTH_SHORT).show();
                            ratingState = 1;
                            SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putInt("r", ratingState); //1
                            prefsEditor.apply();
                            // The market: URI names this app's package and is opened with
                            // ACTION_VIEW.
                            Uri uri = Uri.parse("market://details?id=com.lanrarel.freebitcoins");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Thank you for your rating!", Toast.LENGTH_SHORT).show();
                            ratingState = 1;
                            SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putInt("r", ratingState); //1
                            prefsEditor.apply();
                        }
                        dismiss();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Please select number of stars.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Declining records state 2, which also stops countGamePlayed from counting or
            // prompting.
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingState = 2;
                    SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putInt("r", ratingState); //2
                    prefsEditor.apply();
                    dismiss();
                }
            });

            // State 3 leaves countGamePlayed counting, and the count was reset when this dialog
            // opened, so the prompt comes back after another full interval.
            mayBeLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingState = 3;
                    SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putInt("r", ratingState); //3
                    prefsEditor.apply();
                    dismiss();
                }
            });

            // Each star handler colours the stars up to and including itself gold and the rest
            // grey, then stores its position, so tapping star 3 after star 5 lowers starCount to
            // 3.
            star1ImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star1ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star2ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star3ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star4ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star5ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    starCount = 1;
                }
            });

            star2ImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star1ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star2ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star3ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star4ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star5ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    starCount = 2;
                }
            });

            star3ImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star1ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star2ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star3ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star4ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star5ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    starCount = 3;
                }
            });

            star4ImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star1ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star2ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star3ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star4ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star5ImageButton.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
                    starCount = 4;
                }
            });

            star5ImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star1ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star2ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star3ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star4ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    star5ImageButton.setColorFilter(Color.parseColor("#FFD700"), android.graphics.PorterDuff.Mode.SRC_IN);
                    starCount = 5;
                }
            });
        }
    }

    /**
     * Text dialog whose OK button only dismisses it; it shows the server's message, which is shown
     * in place of further tasks.
     */
    private class MessageDialog extends Dialog {
        private String message;
        private Button okButton;

        private MessageDialog(Activity a, String text) {
            super(a);
            message = text;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog_text);
            okButton = findViewById(R.id.button);
            TextView text = findViewById(R.id.textViewText);
            Typeface fontMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            text.setText(message);
            okButton.setText("OK");
            // The message uses the activity's Roboto-Light field, while the button uses
            // Roboto-Regular.
            text.setTypeface(font);
            okButton.setTypeface(fontMedium);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Starts the next task. While messageSatoshiTime is non-empty it only shows that message and
     * leaves the loading view as it is. Otherwise it hides the loading dots, picks one of three
     * task types, resets questionAnswered, stores the expected answer or card values, and makes
     * the matching task view and ad visible. It only shows views; hiding the previous task's view
     * is left to the round-end handlers.
     */
    private void showProblem(){
        if(!messageSatoshiTime.equalsIgnoreCase("")){
            MessageDialog m = new MessageDialog(MainActivity.this, messageSatoshiTime);
            m.show();
        }
        else {
            if(findViewById(R.id.linearLayoutLoading).getVisibility() == View.VISIBLE) {
                findViewById(R.id.linearLayoutLoading).setVisibility(View.GONE);
            }
            Random rand = new Random();
            // nextInt(3) + 1 gives 1, 2 or 3, each with probability one third, one per branch
            // below.
            int problem = rand.nextInt(3) + 1;
            if(problem == 1){
                questionAnswered = 0;
                gameName = "Sum";

                //Sum
                int rand1 = rand.nextInt(25) + 1;
                int rand2 = rand.nextInt(25) + 1;
                sumNumber1Text.setText(rand1 + "");
                sumNumber2Text.setText(rand2 + "");
                sumAnswer = rand1 + rand2;

                // Sum and product tasks show the large native ad and hide the banner; the card
                // task does the opposite.
                if(bannerAd.getVisibility() == View.VISIBLE) {
                    bannerAd.setVisibility(View.GONE);
                }

                if(findViewById(R.id.linearLayoutNativeLarge).getVisibility() == View.GONE) {
                    findViewById(R.id.linearLayoutNativeLarge).setVisibility(View.VISIBLE);
                }

                if(findViewById(R.id.scrollViewSum).getVisibility() == View.GONE) {
                    findViewById(R.id.scrollViewSum).setVisibility(View.VISIBLE);
                }
            }
            else if (problem == 2){
                questionAnswered = 0;
                gameName = "Product";

                //Product
                int rand1 = rand.nextInt(11) + 1;
                int rand2 = rand.nextInt(11) + 1;
                productNumber1Text.setText(rand1 + "");
                productNumber2Text.setText(rand2 + "");
                productAnswer = rand1 * rand2;

                if(bannerAd.getVisibility() == View.VISIBLE) {
                    bannerAd.setVisibility(View.GONE);
                }

                if(findViewById(R.id.linearLayoutNativeLarge).getVisibility() == View.GONE) {
                    findViewById(R.id.linearLayoutNativeLarge).setVisibility(View.VISIBLE);
                }

                if(findViewById(R.id.scrollViewProduct).getVisibility() == View.GONE) {
                    findViewById(R.id.scrollViewProduct).setVisibility(View.VISIBLE);
                }
            }
            else if(problem == 3){
                questionAnswered = 0;
                gameName = "Pick a card";

                // Each card gets its own 1-in-4 bonus draw (bonus == 4) for a value from 1 to 11
                // and otherwise gets 1 to 6. A card is therefore 7 or more only after a bonus
                // draw, with probability 1/4 × 5/11, about 11%.
                int bonus = rand.nextInt(4) + 1;
                if (bonus == 4) {
                    card1Value = rand.nextInt(11) + 1;
                } else {
                    card1Value = rand.nextInt(6) + 1;
                }

                bonus = rand.nextInt(4) + 1;
                if (bonus == 4) {
                    card2Value = rand.nextInt(11) + 1;
                } else {
                    card2Value = rand.nextInt(6) + 1;
                }

                bonus = rand.nextInt(4) + 1;
                if (bonus == 4) {
                    card3Value = rand.nextInt(11) + 1;
                } else {
                    card3Value = rand.nextInt(6) + 1;
                }

                // The banner replaces the native ad while the cards are on screen.
                if(bannerAd.getVisibility() == View.GONE) {
                    bannerAd.setVisibility(View.VISIBLE);
                }

                if(findViewById(R.id.linearLayoutNativeLarge).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.linearLayoutNativeLarge).setVisibility(View.GONE);
                }

                if(findViewById(R.id.scrollViewPickACard).getVisibility() == View.GONE) {
                    findViewById(R.id.scrollViewPickACard).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts loading an interstitial, the banner and a native express ad. It must run before
     * showProblem, because showProblem reads bannerAd's visibility.
     */
    private void setUpAds(){
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        bannerAd = findViewById(R.id.adView);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(bannerAdRequest);
        // The listeners only record the latest load outcome in topAdLoaded and bottomAdLoaded.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                topAdLoaded = 1;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                topAdLoaded = 0;
            }
        });

        // The native ad width is the screen width in dp minus 40, kept between 280 and 1200, with
        // a fixed height of 280. Example: 1080 px at density 3 is 360 dp, giving 320; a 300-dp
        // screen gives 260, which is raised to 280.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int adSize = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        adSize = adSize - 40;
        if(adSize < 280) {
            adSize = 280;
        }
        else if(adSize > 1200){
            adSize = 1200;
        }

        // Created with the activity as context and added to linearLayoutNativeLarge, so its
        // visibility follows that container.
        nativeAdView = new NativeExpressAdView(MainActivity.this);
        nativeAdView.setAdSize(new AdSize(adSize, 280));
        nativeAdView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");

        AdRequest.Builder builder = new AdRequest.Builder();
        final LinearLayout adContainer = findViewById(R.id.linearLayoutNativeLarge);
        adContainer.addView(nativeAdView);
        nativeAdView.loadAd(builder.build());
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bottomAdLoaded = 1;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                bottomAdLoaded = 0;
            }
        });
    }

    /**
     * Counts finished rounds toward the rating prompt while ratingState is 0 or 3. When the count
     * reaches Loading.rateDialogInterval it shows RateDialog and resets the count to 0 both in
     * memory and in "pgc"; otherwise it only saves the new count. Example with an interval of 10:
     * the ninth round saves 9, and the tenth opens the dialog and saves 0.
     */
    private void countGamePlayed(){
        if(ratingState != 1 && ratingState != 2){ //not rated && not refused
            gamesPlayedCount++;
            if(gamesPlayedCount >= Loading.rateDialogInterval){
                RateDialog r = new RateDialog(MainActivity.this);
                r.show();
                SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("pgc", 0);
                prefsEditor.apply();
                gamesPlayedCount = 0;
            }
            else{
                SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("pgc", gamesPlayedCount);
                prefsEditor.apply();
            }
        }
    }

    /**
     * Returns true when the connectivity service reports an active network and false when it
     * reports none; the round-end handlers skip the submission on false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Posts one award to the server off the main thread and then reacts on the main thread.
     * doInBackground runs submitSatoshi, which leaves its outcome in the result field, and
     * onPostExecute passes control to handleResult. The String handed along is always null, so the
     * int field, not that parameter, carries the outcome.
     */
    class SatoshiSubmitTask extends AsyncTask<String, Void, String> {
        /**
         * Set from the reply's "result" value and left at 0 when the request or parsing throws;
         * handleResult treats any value other than 1 as failure.
         */
        int result = 0;

        protected String submitSatoshi(String... strings) {
            try {
                // The body carries user_id, satoshi (earnedSatoshi) and game (gameName), for
                // example {"user_id":"…","satoshi":4,"game":"Sum"}; each key is added once to a
                // fresh object, so accumulate stores a plain value.
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("user_id", userId);
                jsonObject.accumulate("satoshi", earnedSatoshi);
                jsonObject.accumulate("game", gameName);
                String json = jsonObject.toString();
                HttpClient httpclient = new DefaultHttpClient();
                // The host comes from the freebitcoins.faucet system property, falling back to a
                // built-in default, and the script path is appended to it.
                HttpPost httpPost = new HttpPost(System.getProperty("freebitcoins.faucet", "https://faucet.example") + "/a_add_satoshi.php");
                httpPost.setEntity(new StringEntity(json, "utf-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")), 8);
                String line;
                String response = "";
                // Lines are joined without separators, which keeps valid JSON intact because line
                // breaks in JSON can only be whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    response += line;
                }
                inputStream.close();

                //get result
                JSONObject jsonResponse = new JSONObject(response);
                result = jsonResponse.getInt("result");

                // The message is read only on success; otherwise messageSatoshiTime keeps its
                // earlier value.
                if (result == 1) {
                    messageSatoshiTime = jsonResponse.getString("message_satoshi_time");
                }
            } catch (JSONException | UnsupportedEncodingException e) {

            } catch (IOException e) {

            }
            // The result is always null; the outcome travels through the result field.
            return null;
        }

        /**
         * On success it shows the server's message if there is one, or else the next task. On
         * failure it warns, takes earnedSatoshi back off the balance and still shows the next
         * task. Example: a balance of 100 shown as 104 after a 4-satoshi award goes back to 100.
         */
        protected void handleResult(final String response) {
            // onPostExecute already runs on the main thread, so this runnable runs at once rather
            // than being queued.
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (result == 1) {
                        // With a message set, showProblem is not called, so the loading dots stay
                        // on screen behind the dialog.
                        if (!messageSatoshiTime.equalsIgnoreCase("")) {
                            MessageDialog m1 = new MessageDialog(MainActivity.this, messageSatoshiTime);
                            m1.show();
                        } else {
                            showProblem();
                        }
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_SHORT);
                        toast.show();
                        totalSatoshi = totalSatoshi - earnedSatoshi;
                        totalSatoshiText.setText(totalSatoshi + " Satoshi");
                        showProblem();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, so it must not touch views; the network call cannot run on
            // the main thread.
            return submitSatoshi(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Receives the null returned by submitSatoshi; the outcome is read from the task's
            // result field.
            handleResult(result);
        }
    }

    /**
     * Sets up the screen in order: ads first, because bannerAd must exist before showProblem; then
     * views and fonts, because font must be set before any MessageDialog; then intent extras, the
     * dot animation, stored preferences, and finally the first task once a user id is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpAds();
        totalSatoshiText = findViewById(R.id.textViewTotalSatoshiNumber);
        sumNumber1Text = findViewById(R.id.textViewSumNumber1);
        sumPlusText = findViewById(R.id.textViewSumPlus);
        sumNumber2Text = findViewById(R.id.textViewSumNumber2);
        sumEqualText = findViewById(R.id.textViewSumEqual);
        sumSolutionInput = findViewById(R.id.editTextSumSolution);
        final Button buttonSumSolutionCheck = findViewById(R.id.buttonSumCheck);
        productNumber1Text = findViewById(R.id.textViewProductNumber1);
        productMultiplicationText = findViewById(R.id.textViewProductMultiplication);
        productNumber2Text = findViewById(R.id.textViewProductNumber2);
        productEqualText = findViewById(R.id.textViewProductEqual);
        productSolutionInput = findViewById(R.id.editTextProductSolution);
        final Button productSolutionCheck = findViewById(R.id.buttonProductCheck);
        TextView textViewPickACard = findViewById(R.id.textViewPickACard);
        final Button card1 = findViewById(R.id.buttonCard1);
        final Button card2 = findViewById(R.id.buttonCard2);
        final Button card3 = findViewById(R.id.buttonCard3);
        final TextView textViewSend = findViewById(R.id.textViewSend);

        final TextView textViewLoading1 = findViewById(R.id.textViewLoading1);
        final TextView textViewLoading2 = findViewById(R.id.textViewLoading2);
        final TextView textViewLoading3 = findViewById(R.id.textViewLoading3);
        final TextView textViewLoading4 = findViewById(R.id.textViewLoading4);

        // One Light typeface is created here and shared by every view on this screen and by
        // MessageDialog.
        font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        totalSatoshiText.setTypeface(font);
        textViewSend.setTypeface(font);
        sumNumber1Text.setTypeface(font);
        sumPlusText.setTypeface(font);
        sumNumber2Text.setTypeface(font);
        sumEqualText.setTypeface(font);
        sumSolutionInput.setTypeface(font);
        buttonSumSolutionCheck.setTypeface(font);
        productNumber1Text.setTypeface(font);
        productMultiplicationText.setTypeface(font);
        productNumber2Text.setTypeface(font);
        productEqualText.setTypeface(font);
        productSolutionInput.setTypeface(font);
        productSolutionCheck.setTypeface(font);
        textViewPickACard.setTypeface(font);
        card1.setTypeface(font);
        card2.setTypeface(font);
        card3.setTypeface(font);

        textViewLoading1.setTypeface(font);
        textViewLoading2.setTypeface(font);
        textViewLoading3.setTypeface(font);
        textViewLoading4.setTypeface(font);

        // The launching screen passes totalSatoshi and messageSatoshiTime; when there are no
        // extras at all, the activity reports an error and finishes.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            //get total satoshi and messages
            totalSatoshi = bundle.getInt("totalSatoshi");
            messageSatoshiTime = bundle.getString("messageSatoshiTime");
            totalSatoshiText.setText(totalSatoshi + " Satoshi");
        }
        else{
            Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Ticks every 400 ms on the main thread. Index 0 clears the four dots and 1 to 4 add one
        // dot each, so a full cycle takes five ticks, or 2 seconds. It keeps running while the
        // loading view is hidden and stops only after onDestroy sets loadingStopped.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loadingStopped == false){
                    if(loadingDotIndex == 0){
                        textViewLoading1.setText("");
                        textViewLoading2.setText("");
                        textViewLoading3.setText("");
                        textViewLoading4.setText("");
                    }
                    else if(loadingDotIndex == 1){
                        textViewLoading1.setText("\u2022");
                    }
                    else if(loadingDotIndex == 2){
                        textViewLoading2.setText("\u2022");
                    }
                    else if(loadingDotIndex == 3){
                        textViewLoading3.setText("\u2022");
                    }
                    else if(loadingDotIndex == 4){
                        textViewLoading4.setText("\u2022");
                    }
                    loadingDotIndex++;
                    if(loadingDotIndex > 4){
                        loadingDotIndex = 0;
                    }
                    handler.postDelayed(this, 400);
                }
            }
        }, 400);

        // "ue" holds the encrypted user id, "pgc" the rounds counted since the last prompt and "r"
        // the rating state; missing keys default to an empty string, 0 and 0.
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        final String userIdEncrypted = prefs.getString("ue", "");
        gamesPlayedCount = prefs.getInt("pgc", 0);
        ratingState = prefs.getInt("r", 0);

        if(!userIdEncrypted.equalsIgnoreCase("")) {
            // A failed decryption is ignored and leaves userId empty, and the next step reports
            // that as an error.
            try {
                userId = Crypt.decrypt("ui", userIdEncrypted);
            } catch (GeneralSecurityException e) {
            }
        }

        // No task is shown without a user id, because its award could not be submitted.
        if(!userId.equalsIgnoreCase("")) {
            showProblem();
        }
        else{ //if no preferences set or error collecting shared preferences
            Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
        }

        // Status-bar colouring and a coloured task description need API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The same colour is used for the status bar and for the task's entry in the
            // recent-apps list.
            window.setStatusBarColor(Color.parseColor("#fda000"));
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getString(R.string.app_name), icon, Color.parseColor("#fda000"));
            setTaskDescription(taskDescription);
        }

        // Passes the current balance to Send, including awards the server has not confirmed yet.
        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animAlpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                textViewSend.startAnimation(animAlpha);
                Intent intentSend = new Intent(getApplicationContext(), Send.class);
                intentSend.putExtra("totalSatoshi", totalSatoshi);
                startActivity(intentSend);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });

        // Does nothing once questionAnswered is 1. An empty field asks for input, a wrong number
        // leaves the task open for another try, and a correct one pays out at once and schedules
        // the rest of the round.
        buttonSumSolutionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionAnswered == 0){
                    if(!sumSolutionInput.getText().toString().equalsIgnoreCase("")){
                        if(Integer.parseInt(sumSolutionInput.getText().toString()) == sumAnswer){
                            questionAnswered = 1;

                            //win satoshi
                            Random rand = new Random();
                            // r == 4 has a 1-in-4 chance and pays 1 to 11; otherwise 1 to 6 is
                            // paid. The expected award is 0.25 × 6 + 0.75 × 3.5 = 4.125 satoshi.
                            int r = rand.nextInt(4) + 1;
                            if (r == 4) { //win 1-11 Satoshi
                                earnedSatoshi = rand.nextInt(11) + 1;
                            } else { //win 1-6 Satoshi
                                earnedSatoshi = rand.nextInt(6) + 1;
                            }
                            Toast.makeText(getApplicationContext(), "Correct! You received " + earnedSatoshi + " Satoshi!", Toast.LENGTH_SHORT).show();
                            // The balance is raised before the server confirms; handleResult
                            // subtracts earnedSatoshi again if the reply is not a success.
                            totalSatoshi = totalSatoshi + earnedSatoshi;
                            totalSatoshiText.setText(totalSatoshi + " Satoshi");

                            // The handler is created on the main thread, so the round end runs
                            // there 2000 ms later, after the toast has had time to be read.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    //Ad
                                    Loading.adGameCounter++;
                                    if (Loading.firstAdInterval == Loading.adGameCounter || Loading.adInterval == Loading.adGameCounter) {
                                        Loading.firstAdInterval = 0;
                                        Loading.adGameCounter = 0;

                                        // A ready interstitial is shown at once. Otherwise a new
                                        // one is loaded and shown from its onAdLoaded, after which
                                        // another instance is created and preloaded for the next
                                        // time an ad is due.
                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.show();
                                        } else {
                                            interstitialAd = new InterstitialAd(getApplicationContext());
                                            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                            AdRequest adRequest = new AdRequest.Builder().build();
                                            interstitialAd.loadAd(adRequest);
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdLoaded() {
                                                    if (interstitialAd.isLoaded()) {
                                                        interstitialAd.show();
                                                        interstitialAd = new InterstitialAd(getApplicationContext());
                                                        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                                        AdRequest adRequest = new AdRequest.Builder().build();
                                                        interstitialAd.loadAd(adRequest);
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    // Hides this task and its native ad and shows the loading
                                    // dots; showProblem hides the dots again when the next task is
                                    // ready.
                                    if (findViewById(R.id.scrollViewSum).getVisibility() == View.VISIBLE) {
                                        findViewById(R.id.scrollViewSum).setVisibility(View.GONE);
                                    }
                                    if(findViewById(R.id.linearLayoutNativeLarge).getVisibility() == View.VISIBLE) {
                                        findViewById(R.id.linearLayoutNativeLarge).setVisibility(View.GONE);
                                    }
                                    if (findViewById(R.id.linearLayoutLoading).getVisibility() == View.GONE) {
                                        findViewById(R.id.linearLayoutLoading).setVisibility(View.VISIBLE);
                                    }
                                    // Clears the field so the next sum task starts empty.
                                    sumSolutionInput.setText("");

                                    // countGamePlayed runs whether or not the network check
                                    // passed, so offline rounds still count toward the rating
                                    // prompt.
                                    if (!userId.equalsIgnoreCase("")) {
                                        if (isNetworkAvailable()) {
                                            new SatoshiSubmitTask().execute();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
                                        }
                                        countGamePlayed();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 2000);
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Wrong solution.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Enter solution.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same flow as the sum check, comparing the input with productAnswer and hiding
        // scrollViewProduct at the end of the round.
        productSolutionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionAnswered == 0){
                    if(!productSolutionInput.getText().toString().equalsIgnoreCase("")){
                        if(Integer.parseInt(productSolutionInput.getText().toString()) == productAnswer){
                            questionAnswered = 1;

                            //win satoshi
                            Random rand = new Random();
                            // Same 1-in-4 bonus draw as the sum reward: 1 to 11 on a bonus,
                            // otherwise 1 to 6.
                            int r = rand.nextInt(4) + 1;
                            if (r == 4) { //win 1-11 Satoshi
                                earnedSatoshi = rand.nextInt(11) + 1;
                            } else { //win 1-6 Satoshi
                                earnedSatoshi = rand.nextInt(6) + 1;
                            }
                            Toast.makeText(getApplicationContext(), "Correct! You received " + earnedSatoshi + " Satoshi!", Toast.LENGTH_SHORT).show();
                            // Raised before confirmation, like the sum award, and taken back by
                            // handleResult on failure.
                            totalSatoshi = totalSatoshi + earnedSatoshi;
                            totalSatoshiText.setText(totalSatoshi + " Satoshi");

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    //Ad
                                    Loading.adGameCounter++;
                                    if (Loading.firstAdInterval == Loading.adGameCounter || Loading.adInterval == Loading.adGameCounter) {
                                        Loading.firstAdInterval = 0;
                                        Loading.adGameCounter = 0;

                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.show();
                                        } else {
                                            interstitialAd = new InterstitialAd(getApplicationContext());
                                            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                            AdRequest adRequest = new AdRequest.Builder().build();
                                            interstitialAd.loadAd(adRequest);
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdLoaded() {
                                                    if (interstitialAd.isLoaded()) {
                                                        interstitialAd.show();
                                                        interstitialAd = new InterstitialAd(getApplicationContext());
                                                        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                                        AdRequest adRequest = new AdRequest.Builder().build();
                                                        interstitialAd.loadAd(adRequest);
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    // Only the product view is hidden here; the sum and card views
                                    // were already hidden by their own round ends.
                                    if (findViewById(R.id.scrollViewProduct).getVisibility() == View.VISIBLE) {
                                        findViewById(R.id.scrollViewProduct).setVisibility(View.GONE);
                                    }

                                    if(findViewById(R.id.linearLayoutNativeLarge).getVisibility() == View.VISIBLE) {
                                        findViewById(R.id.linearLayoutNativeLarge).setVisibility(View.GONE);
                                    }

                                    if (findViewById(R.id.linearLayoutLoading).getVisibility() == View.GONE) {
                                        findViewById(R.id.linearLayoutLoading).setVisibility(View.VISIBLE);
                                    }
                                    // Clears the field so the next product task starts empty.
                                    productSolutionInput.setText("");

                                    if (!userId.equalsIgnoreCase("")) {
                                        if (isNetworkAvailable()) {
                                            new SatoshiSubmitTask().execute();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
                                        }
                                        countGamePlayed();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 2000);
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Wrong solution.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Enter solution.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Picking a card reveals and credits its value, with no right or wrong answer;
        // questionAnswered blocks the other two cards until the next task, and their values stay
        // hidden.
        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionAnswered == 0) {
                    questionAnswered = 1;
                    card1.setText(card1Value + "");
                    // The grey-border style marks the revealed card; the delayed handler restores
                    // the plain style and the "Card 1" label so the button is ready for the next
                    // card task.
                    card1.setBackgroundResource(R.drawable.button_gray_border);
                    card1.setTextColor(Color.parseColor("#505050"));

                    // The card value, from 1 to 11, is the amount the server receives.
                    earnedSatoshi = card1Value;
                    Toast.makeText(getApplicationContext(), "You received " + earnedSatoshi + " Satoshi!", Toast.LENGTH_SHORT).show();
                    totalSatoshi = totalSatoshi + earnedSatoshi;
                    totalSatoshiText.setText(totalSatoshi + " Satoshi");

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            //Ad
                            Loading.adGameCounter++;
                            if (Loading.firstAdInterval == Loading.adGameCounter || Loading.adInterval == Loading.adGameCounter) {
                                Loading.firstAdInterval = 0;
                                Loading.adGameCounter = 0;

                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    interstitialAd = new InterstitialAd(getApplicationContext());
                                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    interstitialAd.loadAd(adRequest);
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                interstitialAd = new InterstitialAd(getApplicationContext());
                                                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                interstitialAd.loadAd(adRequest);
                                            }
                                        }
                                    });
                                }
                            }

                            // The banner stays visible here, because showProblem decides the ads
                            // for the next task.
                            if (findViewById(R.id.scrollViewPickACard).getVisibility() == View.VISIBLE) {
                                findViewById(R.id.scrollViewPickACard).setVisibility(View.GONE);
                            }
                            if (findViewById(R.id.linearLayoutLoading).getVisibility() == View.GONE) {
                                findViewById(R.id.linearLayoutLoading).setVisibility(View.VISIBLE);
                            }
                            card1.setBackgroundResource(R.drawable.button_gray);
                            card1.setTextColor(Color.parseColor("#ffffff"));
                            card1.setText("Card 1");

                            // Same submission, counting and error path as in the sum round.
                            if (!userId.equalsIgnoreCase("")) {
                                if (isNetworkAvailable()) {
                                    new SatoshiSubmitTask().execute();
                                } else {
                                    Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
                                }
                                countGamePlayed();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 2000);
                }
            }
        });

        // Same flow as card 1, using card2Value and restoring the "Card 2" label.
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionAnswered == 0) {
                    questionAnswered = 1;
                    card2.setText(card2Value + "");
                    card2.setBackgroundResource(R.drawable.button_gray_border);
                    card2.setTextColor(Color.parseColor("#505050"));

                    earnedSatoshi = card2Value;
                    Toast.makeText(getApplicationContext(), "You received " + earnedSatoshi + " Satoshi!", Toast.LENGTH_SHORT).show();
                    totalSatoshi = totalSatoshi + earnedSatoshi;
                    totalSatoshiText.setText(totalSatoshi + " Satoshi");

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            //Ad
                            Loading.adGameCounter++;
                            if (Loading.firstAdInterval == Loading.adGameCounter || Loading.adInterval == Loading.adGameCounter) {
                                Loading.firstAdInterval = 0;
                                Loading.adGameCounter = 0;

                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    interstitialAd = new InterstitialAd(getApplicationContext());
                                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    interstitialAd.loadAd(adRequest);
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                interstitialAd = new InterstitialAd(getApplicationContext());
                                                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                interstitialAd.loadAd(adRequest);
                                            }
                                        }
                                    });
                                }
                            }

                            if (findViewById(R.id.scrollViewPickACard).getVisibility() == View.VISIBLE) {
                                findViewById(R.id.scrollViewPickACard).setVisibility(View.GONE);
                            }
                            if (findViewById(R.id.linearLayoutLoading).getVisibility() == View.GONE) {
                                findViewById(R.id.linearLayoutLoading).setVisibility(View.VISIBLE);
                            }
                            card2.setBackgroundResource(R.drawable.button_gray);
                            card2.setTextColor(Color.parseColor("#ffffff"));
                            card2.setText("Card 2");

                            if (!userId.equalsIgnoreCase("")) {
                                if (isNetworkAvailable()) {
                                    new SatoshiSubmitTask().execute();
                                } else {
                                    Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
                                }
                                countGamePlayed();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 2000);
                }
            }
        });

        // Same flow as card 1, using card3Value and restoring the "Card 3" label.
        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionAnswered == 0) {
                    questionAnswered = 1;
                    card3.setText(card3Value + "");
                    card3.setBackgroundResource(R.drawable.button_gray_border);
                    card3.setTextColor(Color.parseColor("#505050"));

                    earnedSatoshi = card3Value;
                    Toast.makeText(getApplicationContext(), "You received " + earnedSatoshi + " Satoshi!", Toast.LENGTH_SHORT).show();
                    totalSatoshi = totalSatoshi + earnedSatoshi;
                    totalSatoshiText.setText(totalSatoshi + " Satoshi");

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            //Ad
                            Loading.adGameCounter++;
                            if (Loading.firstAdInterval == Loading.adGameCounter || Loading.adInterval == Loading.adGameCounter) {
                                Loading.firstAdInterval = 0;
                                Loading.adGameCounter = 0;

                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    interstitialAd = new InterstitialAd(getApplicationContext());
                                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    interstitialAd.loadAd(adRequest);
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                interstitialAd = new InterstitialAd(getApplicationContext());
                                                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                interstitialAd.loadAd(adRequest);
                                            }
                                        }
                                    });
                                }
                            }

                            if (findViewById(R.id.scrollViewPickACard).getVisibility() == View.VISIBLE) {
                                findViewById(R.id.scrollViewPickACard).setVisibility(View.GONE);
                            }
                            if (findViewById(R.id.linearLayoutLoading).getVisibility() == View.GONE) {
                                findViewById(R.id.linearLayoutLoading).setVisibility(View.VISIBLE);
                            }
                            card3.setBackgroundResource(R.drawable.button_gray);
                            card3.setTextColor(Color.parseColor("#ffffff"));
                            card3.setText("Card 3");

                            if (!userId.equalsIgnoreCase("")) {
                                if (isNetworkAvailable()) {
                                    new SatoshiSubmitTask().execute();
                                } else {
                                    Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
                                }
                                countGamePlayed();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Stops the dot animation: a tick already posted still runs once, sees loadingStopped and does
     * not post itself again.
     */
    @Override
    protected void onDestroy() {
        loadingStopped = true;
        super.onDestroy();
    }
}
