/*
 * Backs a grid view with a list of folders, and each cell shows the folder's name and an image
 * decoded from one of its files. getView reuses a recycled cell when one is given and clears its
 * image before binding. It then scans the folder's files and decodes every one whose name does not
 * end in ".bin".
 */
package com.selriro.st;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * One grid cell per face folder of the local-faces folder: the folder's preview image and name.
 */
public class GridAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<File> folders;

    public GridAdapter(Activity activity, List<File> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.row_grid_face, parent, false);
        }
        File folder = folders.get(i);
        ImageView image = view.findViewById(R.id.imageGridFace);
        // Clearing first keeps a recycled cell from showing the previous folder's image when this
        // folder has no non-.bin file.
        image.setImageBitmap(null);
        // Each matching file replaces the image in turn, so with several the last one listed wins;
        // decodeFile gives null for a file it cannot decode, which blanks the image.
        for (File f : folder.listFiles()) {
            if (!f.getName().endsWith(".bin")) {
                image.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
            }
        }
        ((TextView) view.findViewById(R.id.textGridFace)).setText(folder.getName());
        return view;
    }
}
