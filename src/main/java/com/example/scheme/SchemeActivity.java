/*
 * Shows one savings scheme, identified by the chit key passed in the launching intent, and takes
 * payment for it. onCreate starts loadData, which fetches the scheme details and then shows one of
 * two payment views. Fixed schemes get a list of pending monthly installments built by setData,
 * where tapping rows adds to or takes away from the total. Flexible schemes get an amount field
 * instead. Either way the running total lives only in the pay button's label, which paynow,
 * paymentGateway and onPaymentSuccess read back to create a server order, open the checkout and
 * report the paid installments.
 */
package com.example.scheme;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeActivity extends AppCompatActivity implements PaymentResultListener {

    private static final String TAG = SchemeActivity.class.getSimpleName();
    /**
     * Filled from the "chit_key" intent extra; stays empty when the activity is started without
     * extras.
     */
    public String chitKey = "";
    /**
     * One-element holders filled by the scheme-details response in loadData; each keeps its
     * initial empty string if that response fails to parse.
     */
    final String[] name = {""};
    final String[] amount = {""};
    final String[] dueDate = {""};
    final String[] joiningDate = {""};
    final String[] branch = {""};
    final String[] branch_key = {""};
    final String[] fixedScheme = {""};
    final String[] chit_no = {""};
    /**
     * Number of installment rows currently selected in the list; it is sent as paid_installments
     * after a successful payment.
     */
    int installmentPaying = 0;
    /**
     * Whole months from the due-date month to the current month, as computed in setData.
     */
    long monthsBetween;
    ListView PayView;
    /**
     * Holds the "message" field of the payinstallments response.
     */
    final String[] message = {""};
    final String[] orderid = {""};
    String paidNumber;
    String installmentNumber;
    double totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);
        AndroidNetworking.initialize(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            chitKey = (String) bundle.get("chit_key");
        }
        // loadData only builds the request and queues it; its listener fills the views once the
        // response arrives.
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadData(chitKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
        EditText flexiamount = findViewById(R.id.flexiamount);
        Button payButton = findViewById(R.id.payButton);
        // Flexible schemes: the typed amount becomes the pay button's label, which the payment
        // methods later parse.
        flexiamount.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // An empty field or a literal "0" disables paying; other input is parsed as a
                // number.
                if(flexiamount.getText().toString().equals("") || flexiamount.getText().toString().equals("0")){
                    payButton.setEnabled(false);
                }else {
                    payButton.setEnabled(true);
                    try {
                        // Formats to two decimals, so "250" becomes "Pay ₹250.00"; text that does
                        // not parse as a number disables the button instead.
                        payButton.setText(String.format(Locale.ROOT, "%s%.2f", "Pay \u20B9", Double.parseDouble(flexiamount.getText().toString())));
                    } catch (NumberFormatException e) {
                        payButton.setEnabled(false);
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        ListView payments = findViewById(R.id.payments);
        // Fixed schemes: each tap toggles one installment row in or out of the total shown on the
        // pay button.
        payments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The label always starts with the five characters "Pay ₹", so the number starts
                // at index 5; for example "Pay ₹1500.00" gives 1500.0.
                double paidAmount =  Double.parseDouble(payButton.getText().toString().substring(5));
                double todalAmount;

                // The row's hidden "selected" text view holds "N" or "Y" and is the only record of
                // whether the row is picked.
                if(((TextView) view.findViewById(R.id.selected)).getText().toString().equals("N")){
                    view.setBackgroundResource(R.drawable.rectangle_selected);
                    ((TextView) view.findViewById(R.id.selected)).setText("Y");
                    todalAmount =paidAmount +  Double.parseDouble(((TextView) view.findViewById(R.id.amount)).getText().toString());
                    installmentPaying++;
                    payButton.setEnabled(true);
                }else{
                    view.setBackgroundResource(R.drawable.rectangle);
                    ((TextView) view.findViewById(R.id.selected)).setText("N");
                    todalAmount = paidAmount - Double.parseDouble(((TextView) view.findViewById(R.id.amount)).getText().toString());
                    installmentPaying--;
                    // Paying is disabled again only once the total returns to exactly zero.
                    if(todalAmount == 0){
                        payButton.setEnabled(false);
                    }
                }

                // String.valueOf of a double such as 1500.0 gives "1500.0", and the extra "0"
                // turns the label into "Pay ₹1500.00".
                payButton.setText(String.format("%s%s%s", "Pay \u20B9", String.valueOf(todalAmount), "0"));
            }
        });

        // Loads the checkout library's resources now, before paymentGateway opens it.
        Checkout.preload(getApplicationContext());
    }

    /**
     * Posts {"queryStringParameters": {"chit_key", "database"}} to the server's schemedetails
     * endpoint and fills the screen from the "body" object of the reply.
     */
    private void loadData(String chit_Key) throws JSONException {
        JSONObject outputObj = new JSONObject();
        JSONObject obj = new JSONObject();
        AWSDB classRef = new AWSDB();
        outputObj.put("chit_key",chit_Key);
        outputObj.put("database",classRef.getDbname());
        obj.put("queryStringParameters",outputObj);

        AndroidNetworking.post(classRef.getServer() + "schemedetails")
                .addJSONObjectBody(obj)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading box is hidden on both success and error.
                        findViewById(R.id.loadingSchemeBox).setVisibility(View.GONE);
                        JSONObject obj = null;
                        try {
                            obj = response.getJSONObject("body");
                            name[0] = obj.getString("scheme_name");
                            amount[0] = obj.getString("amount");
                            dueDate[0] = obj.getString("due_date");
                            joiningDate[0] = obj.getString("date_of_joining");
                            branch[0] = obj.getString("branch_name");
                            branch_key[0] = obj.getString("branch_key");
                            fixedScheme[0] = obj.getString("is_fixed_scheme");
                            paidNumber = obj.getString("paid_number");
                            installmentNumber = obj.getString("installment_number");
                            chit_no[0] = obj.getString("chit_no");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The chit key and branch key are also written into text views, and
                        // onPaymentSuccess reads them back from there.
                        TextView ck = findViewById(R.id.chit_key);
                        ck.setText(chit_Key);
                        TextView nm = findViewById(R.id.schemeMain);
                        nm.setText(name[0]);
                        TextView doj = findViewById(R.id.doj);
                        doj.setText(joiningDate[0]);
                        TextView branch_name = findViewById(R.id.branchname);
                        branch_name.setText(branch[0]);
                        TextView ch_no = findViewById(R.id.chitno);
                        ch_no.setText(chit_no[0]);
                        TextView branch_k = findViewById(R.id.branch_key);
                        branch_k.setText(branch_key[0]);

                        //Set Data in Scheme View
                        Button payButton = findViewById(R.id.payButton);

                        // The scheme type arrives as a string and is compared with "true"; any
                        // other value is treated as a flexible scheme.
                        if(fixedScheme[0].equals("true")){
                            // Both counts are parsed as floats and their difference is truncated
                            // to an int; for example "12" and "5" give 7 pending installments.
                            int noOfPendingInstalments = (int) (Float.parseFloat(installmentNumber) - Float.parseFloat(paidNumber));
                            if(noOfPendingInstalments != 0)
                            {
                                ListView payments = findViewById(R.id.payments);
                                payments.setVisibility(View.VISIBLE);
                                setData(name[0],joiningDate[0],dueDate[0],amount[0],noOfPendingInstalments);
                            }else{
                                payButton.setVisibility(View.GONE);
                                TextView message = findViewById(R.id.usermessage);
                                message.setText("No Pending Payments for this scheme");
                                message.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // Flexible schemes show the amount-entry view, and paying stays
                            // disabled until the text watcher sees a usable amount.
                            TextView ins = findViewById(R.id.paymentheader);
                              ins.setText("Pending Installments");
                            RelativeLayout dataView = findViewById(R.id.flexSchemeView);
                            dataView.setVisibility(View.VISIBLE);
                            payButton.setEnabled(false);
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        findViewById(R.id.loadingSchemeBox).setVisibility(View.GONE);
                        // Shows the raw error body returned by the networking library.
                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Lists the installments that are due from the due-date month up to the current month, capped
     * at the number still pending, and resets the pay button to zero.
     */
    public void setData(String name,String d_of_join,String due_date,String amount,int noOfPendingInstalments){
        //Apply value to textview
        TextView nm = findViewById(R.id.schemeMain);
        nm.setText(name);
        TextView doj = findViewById(R.id.doj);
        doj.setText(d_of_join);

        DateFormat getDateIndia = new SimpleDateFormat("dd/mm/yyyy");
        DateFormat format = new SimpleDateFormat("yyyy-mm-dd");
        LocalDate ldate = null;
        try {
            // The due date arrives as day/month/year text and is reformatted into year-month-day
            // text so that LocalDate.parse can read it.
            ldate = LocalDate.parse(format.format(getDateIndia.parse(due_date)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        YearMonth firstDate = YearMonth.from(ldate);
        YearMonth lastDate = YearMonth.now();
        // Counts whole months between two year-months. A due date three months back gives 3; a due
        // date in a later month gives a negative number.
        monthsBetween = ChronoUnit.MONTHS.between(firstDate , lastDate);

        Button payButton = findViewById(R.id.payButton);
        PayView = findViewById(R.id.payments);
        // A negative count means nothing is due yet, so the else branch hides the list and the
        // button.
        if(monthsBetween >= 0){
            // One row for each month from the due month through the current month, capped at the
            // pending count. With 3 months between and 7 pending this gives 4 rows; with 2 pending
            // it gives 2.
            int dueRows = Math.min(((int) monthsBetween)+1, noOfPendingInstalments);
            int[] numbers = new int[dueRows];
            String[] months = new String[dueRows];
            String[] amounts = new String[dueRows];
            // The loop runs monthsBetween+1 times, but the i < noOfPendingInstalments check keeps
            // i inside the arrays when the pending count is the smaller bound.
            for (int i = 0; i <= monthsBetween; i++) {
                if(i < noOfPendingInstalments)
                {
                    // Labels each row with the full month name and a two-digit year, then moves
                    // ldate on by one month for the next row.
                    String monthName = ldate.format(DateTimeFormatter.ofPattern("MMMM-yy"));
                    if(!monthName.equals("")){
                        numbers[i] = i+1;
                        months[i] = monthName;
                        amounts[i] = amount;
                        // Adds every listed installment to the totalAmount field.
                        totalAmount +=  Double.parseDouble(amount);
                        ldate = ldate.plusMonths(1);
                    }
                }
            }
            // Each row gets a 1-based number, its month label and the scheme amount.
            PaymentAdapter adapter = new PaymentAdapter(SchemeActivity.this, numbers, months, amounts);
            PayView.setAdapter(adapter);
            // Starts from zero; the item-click listener adds the amount of each row the user
            // selects.
            payButton.setText(String.format("%s%s", "Pay \u20B9", "0.0"));
            payButton.setEnabled(false);
        }
        else{
            PayView.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            TextView message = findViewById(R.id.usermessage);
            message.setText("No Pending Payments for this scheme");
            message.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Creates a payment order on the server for the amount on the pay button, then opens the
     * checkout with the order id that comes back.
     */
    public void paynow(View v) throws JSONException {
        JSONObject outputObj = new JSONObject();
        JSONObject obj = new JSONObject();
        Button payButton = findViewById(R.id.payButton);
        AWSDB classRef = new AWSDB();
        // The amount is sent in the smallest currency unit: "Pay ₹1500.00" gives 1500.00 × 100,
        // rounded to "150000".
        outputObj.put("order_amount",String.valueOf(Math.round(Double.parseDouble(payButton.getText().toString().substring(5)) * 100)));
        outputObj.put("order_receipt","");
        outputObj.put("rzid",classRef.getRzID());
        outputObj.put("rzpasswd",classRef.getRzPasswd());
        obj.put("queryStringParameters",outputObj);
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(classRef.getServer() + "razorpay")
                .addJSONObjectBody(obj)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                                // The order id from the server's reply is what ties the checkout
                                // to this order.
                                orderid[0] = response.getString("id");
                                paymentGateway(orderid[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Opens the checkout for the given order, prefilled with the customer's details stored by
     * DBHelper. The result comes back through onPaymentSuccess or onPaymentError, because this
     * activity implements PaymentResultListener.
     */
    public void paymentGateway(String orderid){
        final Activity activity = this;
        final Checkout co = new Checkout();
        Button payButton = findViewById(R.id.payButton);
        DBHelper dbhelper = new DBHelper(this);
        String []paymentDetails = dbhelper.getPaymentData();//paymentDetails[0] contains name, paymentDetails[1] contains mobile and paymentDetails[2] contains email
        String customer_name = paymentDetails[0];
        String customer_email = paymentDetails[2];
        String customer_contact = paymentDetails[1];
        // Recomputes the amount from the button label in the same way paynow does, so the checkout
        // amount matches the order amount.
        String amount = String.valueOf(Math.round(Double.parseDouble(payButton.getText().toString().substring(5)) * 100));
        try {
            JSONObject options = new JSONObject();
            options.put("name", customer_name);
            options.put("description", "");
            options.put("order_id", orderid);
            options.put("currency", "INR");
            options.put("amount", amount);
            JSONObject preFill = new JSONObject();
            preFill.put("email", customer_email);
            preFill.put("contact", customer_contact);
            options.put("prefill",preFill);
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reports the completed payment to the payinstallments endpoint, together with the chit key,
     * branch key, payment id and number of selected installments.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            TextView chitKey = findViewById(R.id.chit_key);
            Button payButton = findViewById(R.id.payButton);
            TextView branch_key = findViewById(R.id.branch_key);
            String chit_key = chitKey.getText().toString();
            // Keeps only the whole-rupee part of the label: "Pay ₹1500.00" gives "1500". This
            // needs a '.' in the label, which every label format used above includes.
            String amount = payButton.getText().toString().substring(5,payButton.getText().toString().indexOf('.'));
            String branchKey = branch_key.getText().toString();
            JSONObject outputObj = new JSONObject();
            JSONObject obj = new JSONObject();
            AWSDB classRef = new AWSDB();
            outputObj.put("chit_key",chit_key);
            outputObj.put("amount",amount);
            outputObj.put("branch_key",branchKey);
            outputObj.put("payment_id",razorpayPaymentID);
            outputObj.put("paid_installments",installmentPaying);
            outputObj.put("database",classRef.getDbname());
            obj.put("queryStringParameters",outputObj);
            AndroidNetworking.post(classRef.getServer() + "payinstallments")
                    .addJSONObjectBody(obj)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject obj = null;
                            try {
                                obj = response.getJSONObject("body");
                                message[0] = obj.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only a body message of exactly "successful" shows the success toast;
                            // any other reply is silent.
                            if(message[0].equals("successful")){
                                Toast.makeText(getApplicationContext(), "Payment Successful!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onError(ANError error) {
                            // handle error
                            Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    });
            // Runs right after the report is queued, without waiting for its reply. The listener's
            // toasts use the application context, so they can still appear after the activity has
            // closed.
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        try {
            Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }
}
