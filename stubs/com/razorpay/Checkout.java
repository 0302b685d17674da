// Stand-in for the Razorpay SDK's Checkout, a payment service that is not rebuilt here.
// It takes no payment: open() always answers unpaid through the activity's onPaymentError.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {

    /**
     * Preloads nothing, unlike Razorpay's.
     */
    public static void preload(Context context) {
    }

    public void open(Activity activity, JSONObject options) {
        ((PaymentResultListener) activity).onPaymentError(0, "stand-in checkout: nothing was paid");
    }
}
