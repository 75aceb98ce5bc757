package com.selriro.st.afrag;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;

/**
 * The system's external storage documents provider as tests need it: document ids "primary:path"
 * are files under Robolectric's external storage; it lists folders (tests register the file streams).
 */
public class ExternalStorageDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    static File file(String docId) {
        return new File(Environment.getExternalStorageDirectory(), docId.substring(docId.indexOf(':') + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection != null ? projection : new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        String docId = DocumentsContract.getDocumentId(uri);
        File file = file(docId);
        if ("children".equals(uri.getLastPathSegment())) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) addRow(cursor, columns, docId + "/" + child.getName(), child);
        } else if (file.exists()) {
            addRow(cursor, columns, docId, file);
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String[] columns, String docId, File file) {
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case Document.COLUMN_DOCUMENT_ID: row[i] = docId; break;
                case Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                case Document.COLUMN_MIME_TYPE: row[i] = file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream"; break;
                case Document.COLUMN_SIZE: row[i] = file.length(); break;
                default: row[i] = 0;
            }
        }
        cursor.addRow(row);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
