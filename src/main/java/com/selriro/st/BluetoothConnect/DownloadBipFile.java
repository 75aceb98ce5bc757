/*
 * Downloads a watch-face file over HTTP into the app's private files folder on a background
 * thread, then patches its header and hands it on. The UI-thread completion starts a worker thread
 * that writes a device-specific character string into the file from position 32. If the "device"
 * preference is "bip" and the helper reports MiFit present, the file is copied into an external
 * watch_skin_local folder and the listener gets 1. Otherwise an alert is shown, the listener gets
 * 3, and dismissing the alert offers the file to any viewer app. A failed download or patch
 * reports -1 to the listener.
 */
package com.selriro.st.BluetoothConnect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selriro.st.HexEditor;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;
import com.selriro.st.alerts.AlertPop;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * AsyncTask enables proper and easy use of the UI thread. This class allows you
 * to perform background operations and publish results on the UI thread without
 * having to manipulate threads and/or handlers.<br>
 * <br>
 * An asynchronous task is defined by a computation that rus in a background
 * thread and whose result is published on the UI thread.
 * 
 */
@SuppressWarnings("unchecked")
public class DownloadBipFile extends AsyncTask<Uri, Integer, Uri> {
    /**
     * Chunk size of 8 KB, used both for the stream buffer and for the copy array.
     */
    final static private int bufferSize = 1024 * 8;

    private Activity context;
    private PrefHelper helper;
    private String strUrl;
    private MyListener mylistener;
    private Uri url;
    /**
     * Name of the local file, also sent as the Referer header value and reused as the destination
     * name in replaceFaceFile.
     */
    private String fileName;

    public DownloadBipFile(Activity context, String fileName, String strUrl, MyListener mylistener) {
        this.context = context;
        helper = new PrefHelper(context);
        this.fileName = fileName;
        this.strUrl = strUrl;
        this.mylistener = mylistener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Uri doInBackground(Uri... uri) {
        int count;
        Log.i("erttw", fileName);
        File file = new File(context.getFilesDir(), fileName);
        Log.i("erttt", file.getAbsolutePath());
        try {
            Log.i("DownloadBipFile strUrl", strUrl);
            HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
            // add header
            conn.setRequestProperty("Referer", fileName);
            conn.connect();

            InputStream input = new BufferedInputStream(conn.getInputStream(),
                    bufferSize);
            OutputStream output = new FileOutputStream(file);

            byte data[] = new byte[bufferSize];

            // read returns -1 only at end of stream, so each pass writes exactly the count bytes
            // just read.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed connection or HTTP error stream, yields null,
            // which onPostExecute treats as a failed download.
            return null;
        }
        return Uri.parse("file://" + file.getAbsolutePath());
    }

    @Override
    protected void onPostExecute(final Uri uri) {
        Log.i(" DownloadBi stExecute", uri + "");
        if (uri != null) {
            final Handler handler = new Handler();
            // File patching and copying happen on this worker thread, and only the dialog work is
            // posted to the handler.
            Thread t = new Thread(() -> {
                Log.i("Threads3", "onPostExecute: ");
                StringBuilder replaceString = new StringBuilder();
                // The "bip" device gets a 16-character string, written to positions 32 to 47; any
                // other device gets a 4-character string, written to positions 32 to 35.
                if (helper.getPreference("device").equals("bip")) {
                    replaceString.append("0F00EE0000003960");
                } else  {
                    replaceString.append("0f00");
                }
                try {
                    // patch the downloaded file header starting at byte 32
                    HexEditor hexEditor = new HexEditor(uri.getPath());
                    int position = 32;
                    for (int i = 0; i < replaceString.length(); i++) {
                        Log.i("replaceString", replaceString.charAt(i) + "  " + position);
                        // Each character goes through replacePosition one at a time, and save is
                        // called after every character instead of once at the end.
                        hexEditor.replacePosition(position, replaceString.charAt(i));
                        position++;
                        hexEditor.save();
                    }
                    // Only this branch calls mylistener.click, and it does so directly from the
                    // worker thread rather than through the handler.
                    if (helper.getPreference("device").equals("bip") && helper.isExistMiFit()) {
                        Log.i("onPos34cute", "onPostExecute: " + helper.getPreference("device") + "  " + helper.isExistMiFit());
                        replaceFaceFile(uri, fileName);
                        mylistener.click(1);
                    } else {
                        // A copy goes to Downloads/AWapp only when MiFit is absent, but the alert
                        // below is shown in both cases.
                        if (!helper.isExistMiFit()) {

                            File folder = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS) + "/AWapp/");
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            Log.i("onPostEx23ute", "onPos: " + uri.getPath());
                            saveFile(uri, folder);
                        }
                        // Dialogs must be created on the UI thread, hence the post.
                        handler.post(() -> {
                            AlertPop pop = new AlertPop(context, context.getResources().getString(R.string.not_found_mifit), 100);
                            pop.show();
                            // The file is opened only after the alert is dismissed, not when it is
                            // first shown.
                            pop.setOnDismissListener(dialogInterface -> {
                                File f = new File(uri.getPath());

                                // FileProvider turns the private file into a content Uri; the
                                // authority string has to match the provider declared in the
                                // manifest.
                                Uri mUri = FileProvider.getUriForFile(context, "com.selriro.st.provider", f);
                                // Replaces the process VM policy with a builder default that
                                // enables no checks.
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());

                                Intent intent = new Intent();

                                intent.setAction(Intent.ACTION_VIEW);
                                // The wildcard MIME type lets any activity that views arbitrary
                                // files match.
                                intent.setDataAndType(mUri, "*/*");
                                Log.i("ext23ion", "onPostExecute: " + f.getPath());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                PackageManager pm = context.getPackageManager();
                                // Grants read and write on the content Uri to every package whose
                                // activity can handle the intent.
                                List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    Log.i("packa23ame", packageName);
                                    context.grantUriPermission(packageName, mUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                                // setFlags replaces all earlier flags, including
                                // FLAG_GRANT_READ_URI_PERMISSION, so access depends on the
                                // explicit grants above.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {

                                    Toast.makeText(context,
                                            "No handler for this type of file.", Toast.LENGTH_LONG).show();

                                }
                            });
                            // Runs right after show(), without waiting for the dialog to be
                            // dismissed.
                            mylistener.click(3);
                        });
                    }
                } catch (IOException e) {
                    // Covers failures from the header patching and from replaceFaceFile, which
                    // rethrows its copy errors.
                    e.printStackTrace();
                    // -1 ends the wait as a failed download does.
                    handler.post(() -> mylistener.click(-1));
                }
            });
            t.start();

        } else {
            // A null Uri means doInBackground failed; the listener gets -1 and the user is asked
            // to check the connection.
            mylistener.click(-1);
            new AlertPop(context, context.getString(R.string.check_internet), -102).show();
        }
    }

    /**
     * Copies the file into folder under the Uri's last path segment and overwrites any existing
     * copy (append is false); errors are only logged, so the caller cannot tell a failed copy from
     * a good one.
     */
    private void saveFile(Uri uri, File folder) {
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        String pathOut = folder.getPath() + "/" + uri.getLastPathSegment();
        Log.i("ssaveFile", "saveFile: " + pathOut);
        String inputFile = uri.getPath();

        try {
            inputStream = new BufferedInputStream(new FileInputStream(inputFile));
            outputStream = new BufferedOutputStream(new FileOutputStream(pathOut, false));

            byte[] buf = new byte[1024];

            int read;
            while ((read = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Both streams are closed here even when the copy throws; each null check covers
                // an open that failed.
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the patched file into watch_skin_local/<faceName>/<fileName> on external storage and
     * throws IOException when a folder or file cannot be made or the copy fails.
     */
    private void replaceFaceFile(Uri uri, String fileName) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(uri, "r");
        if (parcelFileDescriptor == null) throw new FileNotFoundException();
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        // Every ".bin" is removed from the last segment, so "face1.bin" gives the folder name
        // "face1".
        String faceName = uri.getLastPathSegment().replace(".bin", "");
        Log.i("replaceFaceFile2", faceName);
        File destFolder = new File(Environment.getExternalStorageDirectory()
                .toString(), "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" + faceName + "/");
        if (!destFolder.exists()) {
            // mkdirs returns false on failure, and that is reported as FileNotFoundException.
            if (!destFolder.mkdirs())
                throw new FileNotFoundException();
        }
        File destImagefile = new File(destFolder, fileName);
        if (!destImagefile.exists()) {
            if (!destImagefile.createNewFile())
                throw new FileNotFoundException();
        }

        FileChannel src = null;
        FileChannel dest = null;
        try {
            src = new FileInputStream(fileDescriptor).getChannel();
            dest = new FileOutputStream(destImagefile).getChannel();
            // Copies src.size() bytes from position 0; the FileOutputStream above has already
            // truncated any old content.
            dest.transferFrom(src, 0, src.size());
            Log.i("replaceFaceFile", "" + src.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the caller's catch can report -1.
            throw e;
        } finally {
            if (src != null)
                src.close();
            if (dest != null)
                dest.close();
        }

    }
}
