/*
 * Creates report.db at version 1 with report_data_table, whose columns mirror ReportData's fields.
 */
package com.android.report.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens report.db holding report_data_table.
 */
final class ReportDbHelper extends SQLiteOpenHelper
{
    ReportDbHelper(Context context)
    {
        super(context, "report.db", null, 1);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The AUTOINCREMENT _id is the value the confirm and submit tasks match with _id=?.
        db.execSQL("CREATE TABLE report_data_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " http_request_params TEXT, http_request_head TEXT, method TEXT, url TEXT,"
            + " report_count INTEGER)");
    }
    
    /**
     * With the version fixed at 1, this is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
