/*
 * Robolectric check that SchemeLogAdapter turns three parallel arrays (scheme names, chit keys,
 * branch keys) into one list row per scheme.
 */
package com.example.scheme;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeLogAdapterTest {

    @Test
    public void showsEachSchemeInItsRow() {
        // A bare activity started through setup supplies the context the adapter and list need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setAdapter(new SchemeLogAdapter(activity, new String[]{"Gold 12", "Silver 24"},
                new String[]{"CK1", "CK2"}, new String[]{"BR1", "BR2"}));
        // Two entries in each array give two rows, and row i must show the i-th entry of every
        // array.
        assertEquals(2, list.getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(new String[]{"Gold 12", "Silver 24"}[i], text(row, R.id.schemeLogName));
            assertEquals("CK" + (i + 1), text(row, R.id.chit_key_log));
            assertEquals("BR" + (i + 1), text(row, R.id.branch_key_log));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
