package com.example.scheme;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The member's profile, kept in the app's own SQLite database.
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "scheme.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key, so nothing stops several profile rows; getPaymentData reads only
        // the first row the query returns.
        db.execSQL("CREATE TABLE profile (name TEXT, mobile TEXT, email TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // {name, mobile, email} of the member; nulls while no profile is stored
    public String[] getPaymentData() {
        String[] data = new String[3];
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name, mobile, email FROM profile", null)) {
            if (c.moveToFirst()) {
                for (int i = 0; i < 3; i++) {
                    // Index i follows the SELECT order: 0 is name, 1 is mobile, 2 is email.
                    data[i] = c.getString(i);
                }
            }
        }
        return data;
    }
}
