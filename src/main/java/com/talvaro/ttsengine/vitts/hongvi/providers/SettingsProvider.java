/*
 * Content provider whose only data is the external storage root path. query ignores all its
 * arguments and returns a cursor that reports one row and gives that path for every column. The
 * other operations change nothing and return null or 0.
 */
package com.talvaro.ttsengine.vitts.hongvi.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class SettingsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        File root = Environment.getExternalStorageDirectory();
        // The column names are never looked up here, because ValueCursor answers getString without
        // stored rows.
        String[] columns = new String[] { "", "" };
        ValueCursor vc = new ValueCursor(columns);
        vc.setValue(root.getPath());
        return vc;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }


    /**
     * MatrixCursor that holds no rows but overrides getCount and getString to report one value for
     * any column index.
     */
    private class ValueCursor extends MatrixCursor {
        private String value;

        public ValueCursor(String[] columnNames) {
            super(columnNames);
        }

        /**
         * Sets the value returned for every column.
         * @param val The value.
         */
        public void setValue(String val) {
            value = val;
        }

        @Override
        public int getCount() {
            // Reports one row even though no row is ever added, so readers that check the count
            // still find a result.
            return 1;
        }

        @Override
        public String getString(int columnIndex) {
            return value;
        }
    }
}
