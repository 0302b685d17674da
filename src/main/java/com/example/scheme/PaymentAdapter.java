/*
 * Fills each payments-list row from three parallel arrays (installment number, month label,
 * amount) and a selected mark that starts as N.
 */
package com.example.scheme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class PaymentAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final int[] number;
    private final String[] month;
    private final String[] amount;

    public PaymentAdapter(Activity context, int[] number, String[] month, String[] amount) {
        // Month backs the adapter, so the row count is its length; number and amount need at least
        // as many entries.
        super(context,R.layout.payment_row, month);
        this.context=context;
        this.number=number;
        this.month=month;
        this.amount=amount;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater=context.getLayoutInflater();
        // Each call inflates a new row and ignores the passed-in view, so a mark set on an earlier
        // row view is not carried over to a rebuilt row.
        View rowView=inflater.inflate(R.layout.payment_row, null,true);

        ((TextView) rowView.findViewById(R.id.number)).setText(String.valueOf(number[position]));
        ((TextView) rowView.findViewById(R.id.month)).setText(month[position]);
        ((TextView) rowView.findViewById(R.id.amount)).setText(amount[position]);
        ((TextView) rowView.findViewById(R.id.selected)).setText("N");
        return rowView;
    }
}
