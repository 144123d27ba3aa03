package com.lanrarel.freebitcoins;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.crypto.util.Crypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

    @Test
    public void opensWithTheTotal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("ue", Crypt.encrypt("ui", "user-1")).commit();
        Intent intent = new Intent(context, Send.class).putExtra("totalSatoshi", 15000);
        Send send = Robolectric.buildActivity(Send.class, intent).setup().get();
        assertEquals("15000 Satoshi", ((TextView) send.findViewById(R.id.textViewTotalSatoshiNumber)).getText().toString());
        assertEquals(View.VISIBLE, send.findViewById(R.id.scrollView).getVisibility());
    }
}
