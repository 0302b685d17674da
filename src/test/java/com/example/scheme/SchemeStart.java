/*
 * Opens one chit's screen through SchemeActivityTest's open and text helpers, then prints only
 * what a user would see: each listed text field that is shown and not empty under its resource
 * name, the payment rows, the pay button's label and state, the flexible amount hint and the
 * latest toast.
 */
package com.example.scheme;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schemeserver.SchemeServer;

// The start (see README): starts the stub scheme server on stubs/chits.csv, opens SchemeActivity for the chit key
// given as -Dchit_key under Robolectric, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class SchemeStart {

    @Test
    public void open() throws Exception {
        SchemeServer server = new SchemeServer(0, "stubs/chits.csv");
        // Port 0 lets the system choose a free port; the property then points the app at it.
        System.setProperty("scheme.server", "http://127.0.0.1:" + server.port() + "/Production/");
        SchemeActivity activity = SchemeActivityTest.open(System.getProperty("chit_key"));
        for (int id : new int[]{R.id.schemeMain, R.id.chit_key, R.id.doj, R.id.branchname, R.id.chitno,
                R.id.branch_key, R.id.paymentheader, R.id.usermessage}) {
            String text = SchemeActivityTest.text(activity, id);
            // isShown is false for a view hidden directly or through a parent, so hidden fields
            // stay out.
            if (activity.findViewById(id).isShown() && !text.isEmpty()) {
                System.out.println(activity.getResources().getResourceEntryName(id) + ": " + text);
            }
        }
        ListView payments = activity.findViewById(R.id.payments);
        // The isShown check ends the loop at once when the list is hidden.
        for (int i = 0; payments.isShown() && i < payments.getCount(); i++) {
            View row = payments.getAdapter().getView(i, null, payments);
            System.out.println("  " + SchemeActivityTest.text(row, R.id.number) + "  "
                    + SchemeActivityTest.text(row, R.id.month) + "  " + SchemeActivityTest.text(row, R.id.amount));
        }
        Button pay = activity.findViewById(R.id.payButton);
        if (pay.isShown()) {
            System.out.println("[" + pay.getText() + "] " + (pay.isEnabled() ? "enabled" : "disabled"));
        }
        if (activity.findViewById(R.id.flexSchemeView).isShown()) {
            System.out.println("flexible amount: (type an amount)");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
