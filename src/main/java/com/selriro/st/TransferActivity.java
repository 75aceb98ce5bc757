/*
 * Hosts a list screen whose onCreate sets up the RecyclerView and asks for storage permissions;
 * the answer comes back through onRequestPermissionsResult under request code 0. When the activity
 * is destroyed it deletes the app's cache and code-cache folders with the static deleteRecursively
 * helper, which trimCache also uses.
 */
package com.selriro.st;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.URL;

public class TransferActivity extends AppCompatActivity {


    /**
     * Deletes depth-first: children go before their parent, because File.delete fails on a
     * non-empty directory. For dir/a/b.txt the order is b.txt, then a, then dir. The first child
     * that fails stops the walk and returns false, so later siblings and the parent stay.
     */
    public static boolean deleteRecursively(File file){
        if (file.isDirectory())
            for (String child : file.list())
                if (!deleteRecursively(new File(file, child)))
                    return false;

        return file.delete();
    }

    /** Clears the cache and code-cache folders (the work onDestroy does). */
    public static void trimCache(Context context) throws Exception {
        deleteRecursively(context.getCacheDir());
        deleteRecursively(context.getCodeCacheDir());
    }

    /** The last path segment of the URL, e.g. "face.png". */
    public static String getFilenameFromURL(URL url) {
        // getPath leaves out the query, so a path of /img/face.png with a query string still
        // yields face.png.
        return new File(url.getPath()).getName();
    }

    public TransferActivity() {
        // the parsed link is not used
        Uri.parse("https://dials.example/api/dl?dir=bin&file=5bd1eceed354b_25102018.bin&wid=15318&dd=bip&d=bip");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each folder is checked for null and for being a directory before deletion, and the
        // boolean result is dropped.
        try {
            File cacheDir = getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursively(cacheDir);
            }

            cacheDir = getCodeCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursively(cacheDir);
            }
        }catch (Exception e){
            // cleanup failures are ignored
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        RecyclerView listrec = findViewById(R.id.listrec);
        listrec.setHasFixedSize(true);
        listrec.setLayoutManager(new LinearLayoutManager(this));

        // Only the write permission is checked, but both read and write are requested together
        // under code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    0);

        }

        new EditText(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        Log.i("gjh", "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case 0: {
                // grantResults can be empty when the request is interrupted. Index 0 is the read
                // permission, since it comes first in the requested array.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("sd", "onRequestPermissionsResult: ");
                }
            }
        }
    }
}
