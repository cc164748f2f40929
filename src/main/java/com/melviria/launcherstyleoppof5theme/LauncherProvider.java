package com.melviria.launcherstyleoppof5theme;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.melviria.launcherstyleoppof5theme.common.database.DatabaseHelper;
import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;

import java.util.ArrayList;

/**
 * Serves the tables of launcherlab.db as content://<AUTHORITY>/<table>; the first path segment
 * is the table name (dbtables/*Table.CONTENT_URI).
 */
public class LauncherProvider extends ContentProvider {

    public static final String AUTHORITY = "com.melviria.launcherstyleoppof5theme.provider.LauncherProvider";

    /**
     * Notified once the first-run layout is written; the launcher observes it and reloads.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/launcher");
    public static final Uri THEME_CONTENT_URI = CONTENT_URI;

    /**
     * Notified after the database is upgraded.
     */
    public static final Uri SETTINGS_URI = Uri.parse("content://" + AUTHORITY + "/settings");
    public static final Uri LAUNCHER_CONTENT_URI = SETTINGS_URI;

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Opened on first use rather than in onCreate: the first run clears the data directory, whose
     * paths LauncherApplication.onCreate sets after the providers are created.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(getContext());
        }
        return databaseHelper.getWritableDatabase();
    }

    /**
     * "open" opens the database on the caller's thread, so that the first-run work DatabaseHelper
     * queues on TaskRunner runs before reads queued after this call. "setFlag" and "getFlag" keep
     * CrossProcessMessage's flags (arg: the key) in this process's TimedFlags.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("setFlag".equals(method)) {
            TimedFlags.setFlag(arg, extras.getBoolean("val"), extras.getLong("arg1"), extras.getInt("arg2"));
            return null;
        }
        if ("getFlag".equals(method)) {
            TimedFlags.FlagState flag = TimedFlags.getState(arg);
            Bundle state = new Bundle();
            state.putBoolean("set", flag.isEnabled());
            state.putBoolean("expired", flag.isExpired());
            state.putLong("arg1", flag.getArg1());
            state.putLong("arg2", flag.getArg2());
            return state;
        }
        getDatabase();
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return getDatabase().query(uri.getPathSegments().get(0), projection,
                selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = getDatabase().insert(uri.getPathSegments().get(0), null,
                values);
        return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(uri.getPathSegments().get(0), null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update(uri.getPathSegments().get(0), values,
                selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDatabase().delete(uri.getPathSegments().get(0), selection,
                selectionArgs);
    }

    /**
     * A batch is applied in one transaction, so it lands whole or not at all.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
