/*
 * Lets the user request a payout of their whole balance to an address they type. onCreate takes
 * the balance from the launching intent, decrypts the user id from the same preference entry
 * Loading writes, and wires the back and send buttons. Pressing send checks the address, a 15000
 * minimum, the id and the network. It then moves the balance into pendingSatoshi, shows zero and
 * starts SendRequestTask. The task posts the id, amount and address behind a blocking progress
 * dialog, and on failure restores the balance from pendingSatoshi.
 */
package com.lanrarel.freebitcoins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.crypto.util.Crypt;

public class Send extends Activity {

    private TextView totalSatoshiView;
    private EditText addressInput;
    private Typeface typeface;

    /**
     * The balance shown on screen. It is set to zero while a request is in flight.
     */
    private int totalSatoshi = 0;
    /**
     * The amount sent in the request, and the value restored into totalSatoshi if the request
     * fails.
     */
    private int pendingSatoshi = 0;
    private String userId = "";
    /**
     * Captured from the input when Send is pressed, and read by the task on its worker thread.
     */
    private String bitcoinAddress = "";

    /**
     * True whenever an active network exists. A null from the manager means none.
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

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.send);

        final ImageButton backImageButton = findViewById(R.id.imageButtonBack);
        totalSatoshiView = findViewById(R.id.textViewTotalSatoshiNumber);
        TextView minimumSatoshiTextView = findViewById(R.id.textViewMinimumSatoshi);
        addressInput = findViewById(R.id.editTextAddress);
        Button sendButton = findViewById(R.id.buttonSend);

        typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");

        totalSatoshiView.setTypeface(typeface);
        minimumSatoshiTextView.setTypeface(typeface);
        addressInput.setTypeface(typeface);
        sendButton.setTypeface(typeface);

        // Without extras the activity finishes, but finish does not stop onCreate, so the
        // remaining setup still runs before it closes.
        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {

            // getInt returns 0 when the key is absent, which then blocks sending at the minimum
            // check.
            totalSatoshi = bundle.getInt("totalSatoshi");

            totalSatoshiView.setText(totalSatoshi + " Satoshi");
        }
        else{

            Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_SHORT).show();
            Send.this.finish();
        }

        SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        String userEncrypted = preferences.getString("ue", "");

        // Only reads the id and never creates one. With no stored id, userId stays empty.
        if(!userEncrypted.equalsIgnoreCase("")){

            try {

                userId = Crypt.decrypt("ui", userEncrypted);
            }
            catch (GeneralSecurityException e){}
        }

        if(!userId.equalsIgnoreCase("")){

            // The form is made visible only when an id is available. Otherwise an error toast
            // appears.
            if(findViewById(R.id.scrollView).getVisibility() == View.GONE){

                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }
        }
        else{

            Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#fda000"));

            Bitmap launchIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getString(R.string.app_name), launchIcon, Color.parseColor("#fda000"));
            this.setTaskDescription(taskDescription);
        }

        backImageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The fade starts, but the activity finishes right after it.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                backImageButton.startAnimation(animation);

                Send.this.finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Checks in order: a non-empty address, a balance of at least 15000, a non-empty
                // id and an active network. Each failure gives its own message and nothing is
                // sent. Example: 14999 shows the minimum dialog, while 15000 proceeds.
                if(!addressInput.getText().toString().equalsIgnoreCase("")) {

                    bitcoinAddress = addressInput.getText().toString();

                    if (totalSatoshi >= 15000) {

                        if (!userId.equalsIgnoreCase("")) {

                            if(hasNetworkConnection()) {

                                // The whole balance is sent. The display drops to 0 before the
                                // reply, so a second press fails the minimum check. If the request
                                // fails, showResult puts pendingSatoshi back.
                                pendingSatoshi = totalSatoshi;
                                totalSatoshi = 0;
                                totalSatoshiView.setText(totalSatoshi + " Satoshi");
                                new SendRequestTask().execute(new String[0]);
                            }
                            else{

                                Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            Toast.makeText(getApplicationContext(), "Error. Close and open app.", Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        new MessageDialog(Send.this, "You must have at least 15000 Satoshi to send them to entered Bitcoin address.").show();
                    }
                }
                else{

                    Toast.makeText(getApplicationContext(), "Enter Bitcoin address.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A plain dialog showing a message, with an OK button that only dismisses it.
     */
    private class MessageDialog extends Dialog {

        private String message;

        private MessageDialog(Activity activity, String message) {

            super(activity);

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
            // The message text uses the activity's light typeface and the button the regular one.
            textViewText.setTypeface(Send.this.typeface);
            button.setTypeface(typeface);

            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    MessageDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * onPreExecute shows the progress dialog, sendRequest runs on a worker thread and stores
     * result and message, and showResult dismisses the dialog and reports. This order ensures
     * progressDialog exists before showResult uses it.
     */
    class SendRequestTask extends AsyncTask<String, Void, String> {

        /**
         * Stays 0 unless the reply parses with result 1.
         */
        int result = 0;
        String message = "";
        private ProgressDialog progressDialog;

        protected String sendRequest(String... params) {

            try {

                JSONObject jsonObject = new JSONObject();

                // The body carries the id, the amount moved into pendingSatoshi, and the address.
                jsonObject.accumulate("user_id", userId);
                jsonObject.accumulate("satoshi", pendingSatoshi);
                jsonObject.accumulate("bitcoin_address", bitcoinAddress);

                String stringJson = jsonObject.toString();

                String url = System.getProperty("freebitcoins.api", "https://api.example") + "/a_request.php";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                httpPost.setEntity(new StringEntity(stringJson, "utf-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                // A UTF-8 reader. Lines are concatenated without separators before JSON parsing.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")), 8);

                String response = "";

                String line;

                while ((line = bufferedReader.readLine()) != null) {

                    response += line;
                }

                inputStream.close();

                JSONObject jsonObjectResponse = new JSONObject(response);

                // A missing result field or a non-JSON reply throws and leaves result at 0, which
                // counts as failure.
                this.result = jsonObjectResponse.getInt("result");

                if(this.result == 1){

                    // A missing message field throws after result is already 1, so the call still
                    // counts as success with an empty message.
                    message = jsonObjectResponse.getString("message");
                }
            }
            catch (JSONException e) {}
            catch (UnsupportedEncodingException e) {}
            catch (IOException e) {}

            // Always null. The outcome travels through the task's fields.
            return null;
        }

        protected void showResult(String result){

            Send.this.runOnUiThread(new Runnable() {

                public void run() {

                    // Dismissed in every outcome, since the user cannot cancel this dialog.
                    progressDialog.dismiss();

                    if(SendRequestTask.this.result == 1){

                        // Success with an empty message shows nothing, and the displayed balance
                        // stays at 0.
                        if(!message.equalsIgnoreCase("")){

                            new MessageDialog(Send.this, message).show();
                        }
                    }
                    else{

                        // Any failure (network, parse, or a result other than 1) restores the
                        // balance that the press moved out.
                        totalSatoshi = pendingSatoshi;
                        totalSatoshiView.setText(totalSatoshi + " Satoshi");
                        Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {

            showResult(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new ProgressDialog(Send.this);
            progressDialog.setIndeterminate(false);
            // Not cancellable, so the user waits until showResult dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Called after show, replacing the dialog's default content with the custom layout
            // whose text view is filled below.
            progressDialog.setContentView(R.layout.dialog_upload);

            TextView textViewProgressDialog = progressDialog.findViewById(R.id.textViewProgressDialog);

            textViewProgressDialog.setTypeface(typeface);

            textViewProgressDialog.setText("Please wait...");
        }
    }
}
