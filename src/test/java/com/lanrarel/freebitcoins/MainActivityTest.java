package com.lanrarel.freebitcoins;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.crypto.util.Crypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithLoadingsExtras() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("ue", Crypt.encrypt("ui", "user-1")).commit();
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("totalSatoshi", 42).putExtra("messageSatoshiTime", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("42 Satoshi", ((TextView) main.findViewById(R.id.textViewTotalSatoshiNumber)).getText().toString());
    }
}
