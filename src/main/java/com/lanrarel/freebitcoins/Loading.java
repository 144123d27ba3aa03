/*
 * Shows an animated loading screen while a background POST sends the user id to the server and
 * reads back a balance, an exit choice, an optional message, a link and ad and rating intervals.
 * onCreate loads the user id from preferences or creates one, starts the dot animation and, if a
 * network is present, runs InfoFetchTask. The task writes its results into fields of the activity
 * and into static interval fields. showResult then either opens MainActivity directly or shows
 * MessageDialog, whose OK button opens MainActivity, opens the link, or just closes. The animation
 * stops once loadingFinished is set by a successful fetch or by onDestroy.
 */
package com.lanrarel.freebitcoins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.crypto.util.Crypt;

public class Loading extends Activity {

    /**
     * Guards the dot animation: once true, the runnable stops reposting itself. It is set by a
     * successful fetch and in onDestroy.
     */
    private boolean loadingFinished = false;
    private Typeface typeface;
    /**
     * Which dot the next animation tick fills. It cycles 0 to 4, and 0 clears all four.
     */
    private int dotIndex = 0;
    /**
     * Taken from the server's "exit" value. With 1, the dialog's OK button leaves without opening
     * MainActivity. With 0 and an empty message, showResult goes straight to MainActivity.
     */
    private int exitMode = 0;

    /**
     * Reports only whether an active network exists, not whether it is reachable. A null active
     * network means there is none.
     */
    private boolean hasNetworkConnection() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {

            return true;

        } else {

            return false;
        }
    }

    /**
     * userId is decrypted from preferences or saved to them in onCreate. The other three fields
     * are filled by InfoFetchTask and passed on to MainActivity or the browser.
     */
    private String userId = "";
    private String url = "";
    private String messageSatoshiTime = "";
    private int totalSatoshi = 0;

    /**
     * Static so other screens can read them. The three intervals keep these starting values until
     * a successful fetch overwrites them with the server's values.
     */
    public static int adGameCounter =  0;
    public static int firstAdInterval = 1;
    public static int adInterval = 1;
    public static int rateDialogInterval = 12;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading);

        TextView textView1 = findViewById(R.id.textViewLoading1);
        TextView textView2 = findViewById(R.id.textViewLoading2);
        TextView textView3 = findViewById(R.id.textViewLoading3);
        TextView textView4 = findViewById(R.id.textViewLoading4);

        typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");

        textView1.setTypeface(typeface);
        textView2.setTypeface(typeface);
        textView3.setTypeface(typeface);
        textView4.setTypeface(typeface);

        // Animates the loading dots every 400 ms until loading is finished or the screen is destroyed
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                if(!loadingFinished) {

                    // Example: ticks with dotIndex 1, 2, 3 and 4 each fill one more dot, then the
                    // tick with 0 blanks all four. The cycle repeats every five ticks, which is
                    // two seconds.
                    if(dotIndex == 0){

                        textView1.setText("");
                        textView2.setText("");
                        textView3.setText("");
                        textView4.setText("");
                    }
                    else if(dotIndex == 1){

                        textView1.setText("\u2022");
                    }
                    else if(dotIndex == 2){

                        textView2.setText("\u2022");
                    }
                    else if(dotIndex == 3){

                        textView3.setText("\u2022");
                    }
                    else if(dotIndex == 4){

                        textView4.setText("\u2022");
                    }

                    dotIndex++;

                    if(dotIndex > 4){

                        dotIndex = 0;
                    }

                    // Reposting itself is what keeps the loop going. When loadingFinished is true
                    // the post is skipped and the loop ends.
                    handler.postDelayed(this, 400);
                }
            }
        };

        handler.postDelayed(runnable, 400);

        // The id is kept encrypted under "ue" in private preferences. Send reads the same entry,
        // so both classes must agree on the preference file name, the key and the first argument
        // passed to Crypt.
        SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        String userEncrypted = preferences.getString("ue", "");

        if(!userEncrypted.equalsIgnoreCase("")){

            try {

                // If decryption throws, userId stays empty and the error toast below is shown
                // instead of starting a fetch.
                userId = Crypt.decrypt("ui", userEncrypted);
            }
            catch (GeneralSecurityException e){}
        }
        else{

            // First launch: a random UUID becomes the id and is stored encrypted so later launches
            // reuse it.
            userId = UUID.randomUUID().toString();

            try {

                // If encryption throws, an empty string is saved, so the next launch generates a
                // fresh id. This launch still uses the new id.
                userEncrypted = Crypt.encrypt("ui", userId);
            }
            catch (GeneralSecurityException e) {}

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("ue", userEncrypted);

            editor.apply();
        }

        // The fetch runs only with a non-empty id and an active network. Otherwise a toast is
        // shown and the dots keep animating with no further step.
        if(!userId.equalsIgnoreCase("")){

            if(hasNetworkConnection()) {

                new InfoFetchTask().execute(new String[0]);
            }
            else{

                Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
        else{

            Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
        }

        // On API 21 and later, colors the status bar and the recents-screen task entry with the
        // app's orange.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#fda000"));

            Bitmap launchIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getString(R.string.app_name), launchIcon, Color.parseColor("#fda000"));
            this.setTaskDescription(taskDescription);
        }
    }

    @Override
    protected void onDestroy() {

        // Stops the dot runnable from rescheduling itself after the activity is gone.
        loadingFinished = true;

        super.onDestroy();
    }

    /**
     * Shows the server message. Its OK button carries out the exit choice held in url and
     * exitMode; showResult only shows this dialog when the message is non-empty.
     */
    private class MessageDialog extends Dialog {

        private String message;

        private MessageDialog(Activity context, String message) {

            super(context);

            this.message = message;
        }

        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.custom_dialog_text);

            Button button = findViewById(R.id.button);
            TextView textViewText = findViewById(R.id.textViewText);
            Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
            textViewText.setText(message);
            button.setText("OK");
            // The text uses the activity's light typeface and the button the regular one loaded
            // just above.
            textViewText.setTypeface(Loading.this.typeface);
            button.setTypeface(typeface);

            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // There are four outcomes. With a link, exit 1 opens only the link and closes,
                    // while exit 0 opens MainActivity and then the link on top of it. Without a
                    // link, exit 1 just closes and exit 0 opens MainActivity.
                    if(!url.equalsIgnoreCase("")) {

                        if(exitMode == 1){

                            Uri page = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, page);
                            Loading.this.startActivity(intent);
                            Loading.this.finish();
                        }
                        else{

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                            intent.putExtra("totalSatoshi", totalSatoshi);
                            intent.putExtra("messageSatoshiTime", messageSatoshiTime);

                            Loading.this.startActivity(intent);

                            // The fade transition applies to the MainActivity start just made.
                            Loading.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                            Uri page = Uri.parse(url);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, page);
                            Loading.this.startActivity(intent2);
                            Loading.this.finish();
                        }
                    }
                    else{

                        if(exitMode == 1){

                            Loading.this.finish();
                        }
                        else{

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                            intent.putExtra("totalSatoshi", totalSatoshi);
                            intent.putExtra("messageSatoshiTime", messageSatoshiTime);

                            Loading.this.startActivity(intent);

                            Loading.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                            Loading.this.finish();
                        }
                    }

                    MessageDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Runs fetchInfo on a worker thread, then showResult. result and message are written on the
     * worker thread and read later in showResult.
     */
    class InfoFetchTask extends AsyncTask<String, Void, String> {

        /**
         * Becomes 1 only when the reply parsed and its result field was 1. It stays 0 on any
         * network or JSON failure.
         */
        int result = 0;
        String message = "";

        protected String fetchInfo(String... params) {

            try {

                // The request body is JSON holding the user id and a fixed version string.
                JSONObject jsonObject = new JSONObject();

                jsonObject.accumulate("user_id", userId);
                jsonObject.accumulate("version", "1");

                String stringJson = jsonObject.toString();

                // The base address comes from a system property with a built-in default, followed
                // by the endpoint path.
                String url = System.getProperty("freebitcoins.api", "https://api.example") + "/a_get_info.php";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                httpPost.setEntity(new StringEntity(stringJson, "utf-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                // Reads the body as UTF-8 through an 8-character buffer. Lines are joined without
                // separators before JSON parsing.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")), 8);

                String response = "";

                String line;

                while ((line = bufferedReader.readLine()) != null) {

                    response += line;
                }

                inputStream.close();

                JSONObject jsonObjectResponse = new JSONObject(response);

                // getInt throws JSONException when the field is missing, which jumps to the catch
                // with result still 0.
                this.result = jsonObjectResponse.getInt("result");

                if(this.result == 1){

                    // Fields are read in order. If one is missing, JSONException ends the reads
                    // there: result is already 1, and every later field keeps its previous value.
                    message = jsonObjectResponse.getString("message");

                    exitMode = jsonObjectResponse.getInt("exit");

                    Loading.this.url = jsonObjectResponse.getString("url");

                    messageSatoshiTime = jsonObjectResponse.getString("message_satoshi_time");

                    totalSatoshi = jsonObjectResponse.getInt("total_satoshi");

                    // These overwrite the static ad and rating intervals.
                    firstAdInterval = jsonObjectResponse.getInt("show_i_first");

                    adInterval = jsonObjectResponse.getInt("show_i_every");

                    rateDialogInterval = jsonObjectResponse.getInt("show_r_every");
                }
            }
            catch (JSONException e) {}
            catch (UnsupportedEncodingException e) {}
            catch (IOException e) {}

            // Always returns null. The outcome travels through the task's fields instead of the
            // String result.
            return null;
        }

        protected void showResult(String result){

            // Called from onPostExecute, which already runs on the UI thread, so runOnUiThread
            // executes the runnable at once.
            Loading.this.runOnUiThread(new Runnable() {

                public void run() {

                    if(InfoFetchTask.this.result == 1){

                        // Stops the dot animation and hides the loading layout before navigating
                        // or showing the dialog.
                        loadingFinished = true;

                        if(findViewById(R.id.linearLayoutLoading).getVisibility() == View.VISIBLE){

                            findViewById(R.id.linearLayoutLoading).setVisibility(View.GONE);
                        }

                        // With no message and exit 0, goes straight to MainActivity with the
                        // balance and the time text. Every other case waits on the dialog; with an
                        // empty message and exit 1, nothing further happens.
                        if(message.equalsIgnoreCase("") && exitMode == 0){

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                            intent.putExtra("totalSatoshi", totalSatoshi);
                            intent.putExtra("messageSatoshiTime", messageSatoshiTime);

                            Loading.this.startActivity(intent);

                            Loading.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                            Loading.this.finish();
                        }
                        else{

                            if(!message.equalsIgnoreCase("")) {

                                new MessageDialog(Loading.this, message).show();
                            }
                        }
                    }
                    else{

                        // Any failure, including a reply whose result is not 1, only shows a
                        // toast. The loading screen stays and the dots keep animating.
                        Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

            return fetchInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {

            showResult(result);
        }
    }
}
