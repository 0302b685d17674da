/*
 * Builds each row of a list of schemes from three arrays matched by position: scheme name, chit
 * key and branch key. The row count comes from schemeName, which is passed to the superclass, so
 * the other two arrays must be at least as long.
 */
package com.example.scheme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SchemeLogAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] schemeName;
    private final String[] chitKey;
    private final String[] branchKey;

    public SchemeLogAdapter(Activity context, String[] schemeName, String[] chitKey, String[] branchKey) {
        super(context,R.layout.scheme_row, schemeName);
        this.context=context;
        this.schemeName=schemeName;
        this.chitKey=chitKey;
        this.branchKey=branchKey;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater=context.getLayoutInflater();
        // A new scheme_log_row view is inflated on every call; the recycled view passed in is
        // ignored.
        View rowView=inflater.inflate(R.layout.scheme_log_row, null,true);

        TextView schemeNameText = rowView.findViewById(R.id.schemeLogName);
        TextView chitKeyText = rowView.findViewById(R.id.chit_key_log);
        TextView branchKeyText = rowView.findViewById(R.id.branch_key_log);

        schemeNameText.setText(schemeName[position]);
        chitKeyText.setText(chitKey[position]);
        branchKeyText.setText(branchKey[position]);
        return  rowView;

    }
}
