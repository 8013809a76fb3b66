package com.torrotec.lockwatchpro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrotec.lockwatchpro.cupboard.model.Intruder;
import com.torrotec.lockwatchpro.cupboard.model.UnlockLog;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Holds the app's database, with one cupboard table per model.
 */
public class CupBoardDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "thirdeye.db";
    private static final int DATABASE_VERSION = 1;

    static {
        cupboard().register(Intruder.class);
        cupboard().register(UnlockLog.class);
    }

    public CupBoardDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard().withDatabase(db).upgradeTables();
    }
}
