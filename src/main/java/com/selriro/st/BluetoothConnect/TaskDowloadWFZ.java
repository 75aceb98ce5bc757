/*
 * Downloads a file into the activity's cache directory, naming it from the URL path, and then
 * delivers it on the UI thread. If the download fails, the listener gets -2. If a particular
 * companion package is installed, the file is opened through a FileProvider content URI with a
 * view intent and the listener gets -1. Otherwise the file Uri goes to myListenerSendPath with
 * code 101.
 */
package com.selriro.st.BluetoothConnect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.litesuits.common.io.FilenameUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TaskDowloadWFZ extends AsyncTask<Uri,Integer,Uri> {
    private String strUrl;
    private static final int  bufferSize = 1024*8;
    private Uri url;
    private Context context;
    private Activity activity;
    private MyListener myListener;
    private String path_wfz_amazmod="";
    private String referer;
    private MyListenerSendPath myListenerSendPath;


    /**
     * referer becomes the Referer header and url the address downloaded.
     */
    public TaskDowloadWFZ(Context context, Activity activity, String referer, String url, BluetoothChatService bluetoothChatService, MyListener listener, MyListenerSendPath mylistener) {
        this.context=context;
        this.referer=referer;
        this.strUrl=url;
        this.myListener=listener;
        this.activity=activity;
        this.myListenerSendPath=mylistener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Uri doInBackground(Uri... uri) {

        Log.i("contains23",strUrl.contains("apk")+" ");
        String fileName="";
        try {
            URL obj_url = new URL(strUrl);

            // getFile keeps the path and query; the cut starts five characters after the first
            // "file" and ends before the next dot. For "/get/file/abc123.wfz?x=1", indexOf gives
            // 5, substring(10) gives "abc123.wfz?x=1", and the name becomes "abc123.wfz". Without
            // "file", indexOf is -1 and the cut starts at index 4.
            String out = obj_url.getFile();
            int last_index_file=out.indexOf("file");
            out=out.substring(last_index_file+5);

            // The rest must contain a '.', otherwise substring(0, -1) throws; that is caught below
            // like a malformed URL.
            int last_index_end_dot=out.indexOf(".");
            out=out.substring(0,last_index_end_dot);
            Log.i("getFile87", "getView: " + out);
            fileName=out+".wfz";
        } catch (MalformedURLException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // If the URL was malformed or had no name to cut, fileName stays "" and the download below
        // fails too, so the task returns null.
        File outputFile = new File(activity.getCacheDir(), fileName);
        Log.i("TaskDowloadWFZ",outputFile.getAbsolutePath());
        try {

            Log.i("DownloadBipFile strUrl", strUrl);

            HttpURLConnection con =(HttpURLConnection)( new URL(strUrl).openConnection());
            // The referer from the constructor goes out as the Referer header.
            con.setRequestProperty("Referer", referer);
            con.connect();
            InputStream inputStream = new BufferedInputStream(con.getInputStream(), bufferSize);

            OutputStream fileOutput = new FileOutputStream(outputFile);

            byte data[] = new byte[bufferSize];
            int info;
            while ((info = inputStream.read(data)) != -1) {
                fileOutput.write(data, 0, info);
            }
            fileOutput.flush();
            fileOutput.close();
            inputStream.close();


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // onPostExecute turns this back into a File through getPath.
        return Uri.parse("file://" + outputFile.getAbsolutePath());
    }

    @Override
    protected void onPostExecute(Uri url) {
        // -2 tells the listener that nothing was downloaded.
        if (url == null || url.getPath()==null){
            // A missing result is logged to Crashlytics before the listener is told.
            Crashlytics.log(Log.ERROR,"TaskDowloadWFZ",String.valueOf(url));
            myListener.click(-2);
            return;
        }
        // The view intent is used only when that package is among the installed applications;
        // otherwise the path goes to myListenerSendPath.
        if (isPackageExisted("com.edotassi.amazmod")) {

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // Installs a VM policy built from an empty Builder, which turns off StrictMode VM
            // checks for the rest of the process.
            StrictMode.setVmPolicy(builder.build());
            Log.i("isPackageExisted s",referer);
            File mFile = new File(url.getPath());
            // getUriForFile throws IllegalArgumentException unless this authority names a
            // FileProvider of the app whose paths cover the cache directory.
            Uri photoURI = FileProvider.getUriForFile(activity, "com.selriro.st.provider", mFile);
            String ext=FilenameUtils.getExtension(mFile.getAbsolutePath());

            // getMimeTypeFromExtension returns null for an extension it does not know, and the
            // intent then carries the URI with a null type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

            Log.i("mimeType","onPostExecute: "+mimeType);
            Log.i("mimeTypefile","onPostExecute: "+url.getPath());
            pdfIntent.setDataAndType(photoURI, mimeType);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Grants read and write on the content URI to each package that can handle the intent,
            // not only to the one that gets started.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // setFlags replaces the flags, so the read flag added above is dropped and access
            // rests on the explicit grants. NEW_TASK lets startActivity work when context is not
            // an Activity.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(pdfIntent);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
            }

            // -1 is sent whether or not a handler was found.
            myListener.click(-1);
        }
        else {
            myListenerSendPath.click(101,url);
        }
    }


    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }
    /**
     * Linear scan of the installed applications for an exact package-name match.
     */
    private boolean isPackageExisted(String targetPackage){
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = activity.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }



    /**
     * Reads the file into an array sized from its length; the stream is closed in finally whether
     * or not reading failed.
     */
    private static byte[] readBytesFromFile(String filePath) {

        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;

        try {

            File file = new File(filePath);
            bytesArray = new byte[(int) file.length()];

            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return bytesArray;

    }

}
