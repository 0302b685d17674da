/*
 * Robolectric tests that open SchemeActivity with a chit_key extra against a stub SchemeServer
 * serving six chits from a temporary CSV. They then check the screen: the due-month list, the
 * nothing-due message, the flexible amount box, server errors as toasts, picking installments and
 * paying. Each test waits in open and await, which pump the main looper until the server's answer
 * has been applied. The payment test changes PAY's paid count on the shared server.
 */
package com.example.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schemeserver.SchemeServer;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    static SchemeServer server;

    // one stub server for the class; chits joined two months ago, so their dues don't move with the date
    @Before
    public void startServer() throws Exception {
        // Built only while the static field is unset; port 0 lets the system pick a free port,
        // which port() reads back.
        if (server == null) {
            // Joining two months back ties the dues to the run date: DUE has paid 1, so its next
            // due is last month, giving rows for last month and this month.
            String joined = LocalDate.now().minusMonths(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            File data = File.createTempFile("chits", ".csv");
            Files.writeString(data.toPath(), "chit_key,scheme_name,amount,date_of_joining,branch_name,branch_key,"
                    + "chit_no,is_fixed_scheme,installment_number,paid_number\n"
                    + "DUE,Gold 12,1000," + joined + ",Chennai,BR1,7,true,12,1\n"
                    + "PAY,Gold 12,1000," + joined + ",Chennai,BR1,8,true,12,0\n"
                    + "LAST,Gold 2,1000," + joined + ",Chennai,BR1,6,true,2,1\n"
                    + "PAID,Silver 12,500," + joined + ",Madurai,BR2,3,true,12,12\n"
                    + "AHEAD,Silver 12,500,01/01/2099,Madurai,BR2,4,true,12,0\n"
                    + "FLEX,Flexi Save,0," + joined + ",Salem,BR3,9,false,12,0\n");
            server = new SchemeServer(0, data.getPath());
        }
        // Set before every test because AWSDB reads this property on each call and another run may
        // have pointed it elsewhere.
        System.setProperty("scheme.server", "http://127.0.0.1:" + server.port() + "/Production/");
    }

    @Test
    public void fixedSchemeListsEachDueMonth() throws Exception {
        // The server answers each request inside synchronized(this), so holding its monitor stalls
        // the answer while the loader must still show; leaving the block lets it through.
        synchronized (server) { // holds the server's answer: until it comes, the loader shows
            SchemeActivity waiting = Robolectric.buildActivity(SchemeActivity.class,
                    new Intent().putExtra("chit_key", "DUE")).setup().get();
            Thread.sleep(100);
            assertEquals(View.VISIBLE, waiting.findViewById(R.id.loadingSchemeBox).getVisibility());
        }
        SchemeActivity activity = open("DUE");
        assertEquals("Gold 12", text(activity, R.id.schemeMain));
        assertEquals("Chennai", text(activity, R.id.branchname));
        assertEquals("7", text(activity, R.id.chitno));
        assertEquals("BR1", text(activity, R.id.branch_key));
        ListView payments = activity.findViewById(R.id.payments);
        assertEquals(2, payments.getCount());
        for (int i = 0; i < 2; i++) {
            View row = payments.getAdapter().getView(i, null, payments);
            assertEquals(String.valueOf(i + 1), text(row, R.id.number));
            // Row 0 is last month (minusMonths(1)) and row 1 this month, labelled in MMMM-yy form.
            assertEquals(LocalDate.now().minusMonths(1 - i).format(DateTimeFormatter.ofPattern("MMMM-yy")),
                    text(row, R.id.month));
            assertEquals("1000", text(row, R.id.amount));
        }
        // LAST has two installments with one paid, so one row shows though two months have passed.
        assertEquals(1, ((ListView) open("LAST").findViewById(R.id.payments)).getCount());
        Button pay = activity.findViewById(R.id.payButton);
        // With nothing picked the label shows a one-decimal zero and the button stays disabled.
        assertEquals("Pay ₹0.0", pay.getText().toString());
        assertFalse(pay.isEnabled());
    }

    @Test
    public void fixedSchemeWithNothingDueSaysSo() throws Exception {
        // PAID has 12 of 12 paid and AHEAD joins far in the future, so neither has a due.
        for (String chit : new String[]{"PAID", "AHEAD"}) {
            SchemeActivity activity = open(chit);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.usermessage).getVisibility());
            assertEquals("No Pending Payments for this scheme", text(activity, R.id.usermessage));
            assertEquals(View.GONE, activity.findViewById(R.id.payButton).getVisibility());
        }
    }

    @Test
    public void flexibleSchemeTakesTypedAmount() throws Exception {
        SchemeActivity activity = open("FLEX");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flexSchemeView).getVisibility());
        assertEquals("Pending Installments", text(activity, R.id.paymentheader));
        Button pay = activity.findViewById(R.id.payButton);
        assertFalse(pay.isEnabled());
        EditText amount = activity.findViewById(R.id.flexiamount);
        // A typed 500 enables the button with that total; 0 and a lone decimal point leave it
        // disabled.
        amount.setText("500");
        assertEquals("Pay ₹500.00", pay.getText().toString());
        assertTrue(pay.isEnabled());
        amount.setText("0");
        assertFalse(pay.isEnabled());
        amount.setText(".");
        assertFalse(pay.isEnabled());
    }

    @Test
    public void unknownChitShowsServerError() throws Exception {
        // The stub refuses an unknown key with a 400 whose body is the reason, and that body is
        // expected as the toast.
        open("NONE");
        assertEquals("Unknown chit key NONE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingInstallmentsTotalsThem() throws Exception {
        SchemeActivity activity = open("DUE");
        Button pay = activity.findViewById(R.id.payButton);
        // Two 1000 rows total 2000; clicking the first row view again clears its mark and drops
        // the total to 1000.
        View first = select(activity, 0);
        select(activity, 1);
        assertEquals("Pay ₹2000.00", pay.getText().toString());
        assertTrue(pay.isEnabled());
        assertEquals("Y", text(first, R.id.selected));
        ListView payments = activity.findViewById(R.id.payments);
        payments.performItemClick(first, 0, 0);
        assertEquals("N", text(first, R.id.selected));
        assertEquals("Pay ₹1000.00", pay.getText().toString());
        assertTrue(pay.isEnabled());
    }

    @Test
    public void payNowOrdersTheSumAndCheckoutAnswersUnpaid() throws Exception {
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO profile VALUES ('Asha', '9876543210', 'asha@example.com')");
        SchemeActivity activity = open("DUE");
        select(activity, 0);
        select(activity, 1);
        activity.findViewById(R.id.payButton).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        // The order carries the total in paise: 2000 × 100 = 200000.
        assertTrue(server.orders.containsValue("200000"));
    }

    @Test
    public void paymentSuccessIsRecordedAndLeavesFewerDues() throws Exception {
        SchemeActivity activity = open("PAY");
        select(activity, 0);
        select(activity, 1);
        activity.onPaymentSuccess("pay_1");
        assertTrue(activity.isFinishing());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Payment Successful!", ShadowToast.getTextOfLatestToast());
        // Cleared so the reopening's wait does not end on the old toast.
        ShadowToast.reset();
        assertEquals(1, ((ListView) open("PAY").findViewById(R.id.payments)).getCount());
    }

    static View select(SchemeActivity activity, int position) {
        ListView payments = activity.findViewById(R.id.payments);
        View row = payments.getAdapter().getView(position, null, payments);
        payments.performItemClick(row, position, position);
        return row;
    }

    // opens the scheme as Android would, runs the main looper until the server's answer is shown, and sees the loader gone
    static SchemeActivity open(String chitKey) throws InterruptedException {
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class,
                new Intent().putExtra("chit_key", chitKey)).setup().get();
        // Done when a toast appears (a refusal) or the chit key field is filled; either way the
        // loader must be hidden.
        await(() -> ShadowToast.getTextOfLatestToast() != null || !text(activity, R.id.chit_key).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingSchemeBox).getVisibility());
        return activity;
    }

    /**
     * Polls up to 500 × 20 ms, about ten seconds, idling the main looper so callbacks posted from
     * the request thread run; on timeout it returns quietly and the caller's asserts fail.
     */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(SchemeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
