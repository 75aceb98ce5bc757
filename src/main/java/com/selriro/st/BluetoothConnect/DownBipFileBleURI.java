package com.selriro.st.BluetoothConnect;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.selriro.st.PrefHelper;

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
public class DownBipFileBleURI extends AsyncTask<Uri, Integer, Uri> {
    final static private int bufferSize = 1024 * 8;

    private Activity context;
    private PrefHelper helper;
    private String strUrl;
    private ListenerURI mylistener;
    private Uri url;
    private String s;

    public DownBipFileBleURI(Activity context, String s, String strUrl, ListenerURI mylistener) {
        this.context = context;
        helper = new PrefHelper(context);
        this.s = s;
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
        Log.i("erttw", s);
        File file = new File(context.getFilesDir(), s);
        Log.i("erttt", file.getAbsolutePath());
        try {
            Log.i("DownloadBipFile strUrl", strUrl);
            HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
            // add header
            conn.setRequestProperty("Referer", s);
            conn.connect();

            InputStream input = new BufferedInputStream(conn.getInputStream(),
                    bufferSize);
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
            return null;
        }
        return Uri.parse("file://" + file.getAbsolutePath());
    }

    @Override
    protected void onPostExecute(Uri uri) {
        Log.i(" DownloadBi stExecute", uri + "");
        if (uri != null) {
            mylistener.returnURI(uri);
        }
    }
}
