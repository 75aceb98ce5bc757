/*
 * Lets the user delete locally stored watch-face folders from a fitness app's external-storage
 * directory. getListFiles2 collects the candidate folders, GridAdapter shows them, and tapping one
 * opens AlertAskDelete. Only when that confirmation reports 1 is the folder deleted recursively by
 * deleteDirectory. The list and grid change only if the folder is really gone afterwards, so a
 * failed delete leaves the entry in place.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.GridView;

import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.GridAdapter;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlertRemoveFace extends Dialog {


    private Activity activity;
    private PrefHelper helper;
    private GridAdapter gridAdapter;

    public AlertRemoveFace(Activity activity) {
        super(activity, R.style.AppThemeNoBar);

        this.activity = activity;
        helper = new PrefHelper(this.activity);

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));


        setContentView(R.layout.alert_remove_face);

        GridView gridView =findViewById(R.id.gridv);

        List<File> listFiles = getListFiles2();

        if (listFiles!=null){
            gridAdapter = new GridAdapter(activity,listFiles);
            gridView.setAdapter(gridAdapter);
        }
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            MyListener myListener = index -> {
                // The tapped position i is captured when the item is clicked. After a removal,
                // later entries shift down by one, which matches the refreshed grid.
                if (index==1) {
                    File folder = listFiles.get(i);
                    deleteDirectory(folder);
                    // deleteDirectory's return value is ignored. exists() decides whether the
                    // entry is removed.
                    if (!folder.exists()) {
                        listFiles.remove(i);
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            };

            new AlertAskDelete(activity,myListener).show();


        });

        findViewById(R.id.imageView21).setOnClickListener(v -> {
            dismiss();
        });


    }

    /**
     * Depth-first delete: children are removed before the directory itself, because File.delete
     * fails on a non-empty directory. The result is that of the final delete, so it is false if
     * any child could not be removed. Failures in children are not reported on their own.
     */
    private static boolean deleteDirectory(File dirPath) {
        if (dirPath.exists()) {
            File[] files = dirPath.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (dirPath.delete());
    }

    private List<File> getListFiles2() {
        // Resolved against the external storage root. For example, a root of /storage/emulated/0
        // gives /storage/emulated/0/Android/data/.../watch_skin_local.
        String path = "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/";
        File parentDir = new File(Environment.getExternalStorageDirectory().toString(), path);
        Log.i("getListFiles2s", "getListFiles2: "+parentDir.getPath());
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        // the folder is missing or unreadable when no faces are stored locally
        if (files == null) {
            return inFiles;
        }
        for (File file : files) {
            // Only subdirectories are collected, each once, when they hold a file other than a
            // .bin. Loose files directly in watch_skin_local are ignored.
            if (file.isDirectory()){
                File[] files2 = file.listFiles();
                for (File file2 : files2){
                    if (!file2.getName().endsWith(".bin")){
                        Log.i("fileImg", "get: "+file.getPath());
                        inFiles.add(file);
                        break;
                    }
                }

            }
        }
        return inFiles;
    }
}
