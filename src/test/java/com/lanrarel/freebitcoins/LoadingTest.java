package com.lanrarel.freebitcoins;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    @Test
    public void opensItsLayout() {
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.linearLayoutLoading).getVisibility());
        assertEquals("", ((TextView) loading.findViewById(R.id.textViewLoading4)).getText().toString());
    }
}
