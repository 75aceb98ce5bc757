package com.selriro.st.BluetoothConnect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.selriro.st.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
public class FileTask extends AsyncTask<Uri, Integer, Uri> {
    final static private int bufferSize = 1024 * 8;

    /**
     * Fixed download source; nameFile below has to match its last segment for the saved name to
     * agree with the server file.
     */
    final static private String path_app = "https://appstore.example/api/app/amaz_watch_app.apk";
    private Context context;
    private MyListener mylistener;
    private String nameFile = "amaz_watch_app.apk";

    public FileTask(Context context, MyListener mylistener) {
        this.context = context;
        this.mylistener = mylistener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Uri doInBackground(Uri... uri) {
        final File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath(), nameFile);

        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + "/");
        // The result of mkdirs is not checked; a missing folder shows up as an exception when the
        // output stream opens, and that returns null.
        if (!folder.exists()){
            folder.mkdirs();
        }
        Log.i("ImageTask nameFile", file.exists()+"");
        // always download a fresh copy, replacing any file already present
        {
            int count;
            try {
                Log.i("FileTask", path_app);
                Log.i("FileTask", file.exists()+"");
                HttpURLConnection conn = (HttpURLConnection) new URL(path_app).openConnection();
                // add header
                conn.setRequestProperty("Referer", nameFile);
                conn.connect();

                InputStream input = new BufferedInputStream(conn.getInputStream(),
                        bufferSize);
                // FileOutputStream truncates any earlier download of the same name.
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[bufferSize];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Every exception, whether network or file, collapses to null.
                return null;
            }
        }
        return Uri.parse("file://" + file.getAbsolutePath());
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // On success, -1 goes to the listener before the chooser opens.
        if (uri != null) {
            Toast.makeText(context.getApplicationContext(),
                    "DOWNLOADED "  + uri.getPath(), Toast.LENGTH_LONG).show();
            mylistener.click(-1);
            Log.i("onPostExecute", uri.getPath());
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            String message = "App saved to the download folder";
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // Non-standard MIME type; only apps whose filters accept it will appear in the
            // chooser.
            intent.setType("apk/*");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            final String share = context.getResources().getString(R.string.share_file);
            context.startActivity(Intent.createChooser(intent, share + " " + nameFile + "..."));

        } else {
            // Failure path: uri is null here, so the toast text ends in "null" and the listener is
            // not notified.
            Toast.makeText(context.getApplicationContext(),
                    "DOWNLOADED "  + uri, Toast.LENGTH_LONG).show();

        }
    }
}
