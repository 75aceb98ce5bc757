package com.selriro.st;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * For tests: the system's external storage documents provider, over Robolectric's external
 * storage (document id "primary:<path>"), so that a folder picker's answer can be given as the
 * system gives it. It answers the document Uris of a picked tree: a document, its children, its
 * file, and the creation of a document in it. (A plain ContentProvider: Robolectric queries
 * providers in the form DocumentsProvider refuses.)
 */
public class ExternalStorageDocs extends ContentProvider {
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    /** Registers the provider, makes the folder (a path in external storage) and returns the tree Uri a picker answers for it. */
    public static Uri tree(String folder) {
        Robolectric.buildContentProvider(ExternalStorageDocs.class).create("com.android.externalstorage.documents");
        new File(Environment.getExternalStorageDirectory(), folder).mkdirs();
        return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + folder);
    }

    private static File file(Uri uri) {
        return new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri).substring("primary:".length()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f = file(uri);
        File[] files = "children".equals(uri.getLastPathSegment()) ? f.listFiles() : new File[] {f};
        MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (File one : files) {
            c.newRow().add(Document.COLUMN_DOCUMENT_ID, "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(one.toPath()))
                    .add(Document.COLUMN_DISPLAY_NAME, one.getName())
                    .add(Document.COLUMN_MIME_TYPE, one.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE)
                    .add(Document.COLUMN_SIZE, one.length());
        }
        return c;
    }

    /** DocumentsContract.createDocument: the parent's Uri under "uri", the new document's Uri answered under "uri". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri parent = extras.getParcelable("uri");
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        File f = new File(file(parent), name);
        try {
            if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !f.mkdir() : !f.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, DocumentsContract.getDocumentId(parent) + "/" + name));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
