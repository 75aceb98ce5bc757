/*
 * Downloads one URL into a named file inside a per-skin folder in the app-data area of external
 * storage, off the UI thread. doInBackground first resolves nameFile and fileName against the skin
 * root and returns null if either would fall outside it. It then creates the folder, streams the
 * HTTP body into the file and returns the folder's Uri. onPostExecute sends code 2 to the listener
 * whatever doInBackground returned.
 */
package com.selriro.st.BluetoothConnect;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageTask extends AsyncTask<Uri,Integer,Uri> {
    private String strUrl;
    /**
     * 8192 bytes, used both for the input buffer and for the copy array.
     */
    private static final int  bufferSize = 1024*8;
    private Uri url;
    private Context context;
    private MyListener mylistener;


    private String fileName;
    private String nameFile;

    /**
     * fileName is the output name and the Referer; url is the address fetched.
     */
    public ImageTask(Context context, String nameFile,String fileName,String url, MyListener mylistener) {
        this.context=context;
        this.nameFile=nameFile;
        this.fileName=fileName;
        this.strUrl=url;
        this.mylistener=mylistener;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected Uri doInBackground(Uri... uri) {

        Log.i("ImageTask s",fileName);
        Log.i("ImageTask nameFile",nameFile);

        File skinRoot = new File(Environment.getExternalStorageDirectory().toString(), "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/");
        File skinDirectory = new File(skinRoot, nameFile);
        // Canonical paths resolve "..", so a nameFile of "../other" ends up beside the root, fails
        // this check and returns null before any folder is made or request sent; fileName is
        // checked the same way against the skin folder.
        if (!isWithin(skinRoot, skinDirectory) || !isWithin(skinDirectory, new File(skinDirectory, fileName))) {
            return null;
        }

        String myNewFolder=Environment.getExternalStorageDirectory()+"//Android/data/com.xiaomi.hm.health/files/watch_skin_local//"+nameFile;
        File f=new File(myNewFolder);
        boolean success=true;
        if (!f.exists()) {
            // mkdirs also creates missing parents; its result is only logged, and a folder that
            // can't be made shows up when the FileOutputStream below throws.
            success=f.mkdirs();
        }
        if (success) Log.i("ImageTasksuccess", "doInBackground: ");
        else Log.i("sImageTaskess", "failure: ");

        File outputDirectory = new File(
                Environment.getExternalStorageDirectory().toString(), "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/"+nameFile);
        File outputFile = new File(outputDirectory, fileName);
        Log.i("ImageTaskttt",outputDirectory.getAbsolutePath());
        Log.i("ImageTasktt",outputDirectory.exists()+"");
        try {

            outputDirectory.mkdir();
            Log.i("ImageTaskath23" ,strUrl);
            Log.i("ImageTaskmkdir",outputDirectory.exists()+"");

            HttpURLConnection con =(HttpURLConnection)( new URL(strUrl).openConnection());
            con.setRequestProperty("Referer", fileName);
            con.connect();
            // An HTTP error status makes getInputStream throw, and the catch returns null.
            InputStream inputStream = new BufferedInputStream(con.getInputStream(), bufferSize);

            OutputStream fileOutput = new FileOutputStream(outputFile);

            byte data[] = new byte[bufferSize];
            int info;
            // read gives up to 8192 bytes, or -1 at the end, and only the info bytes read are
            // written, so a 20000-byte body is copied as 8192, 8192 and 3616.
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
        // The Uri names the folder, not the downloaded file.
        return Uri.parse("file://" + outputDirectory.getAbsolutePath());


    }

    @Override
    protected void onPostExecute(Uri uri) {
        mylistener.click(2);
    }

    /**
     * True when target is base itself or below it; adding the separator stops a sibling such as
     * skins2 from matching a base of skins. An IOException while resolving counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
