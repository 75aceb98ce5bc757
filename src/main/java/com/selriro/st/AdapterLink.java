package com.selriro.st;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.selriro.st.BluetoothConnect.MyListener;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * List adapter for download links. Each row shows only the file name cut from its URL, and a tap
 * reports the row position to the listener.
 */
public class AdapterLink extends BaseAdapter {

    private Activity activity;
    private List<String> item;
    private MyListener myListener;

    public AdapterLink(Activity activity, List<String> item, MyListener myListener) {
        this.activity = activity;
        this.item = item;
        this.myListener = myListener;
    }

    @Override
    public int getCount() {
        Log.i("poipoi", "AdapterDayStasdf: " + item.size());
        return item.size();

    }

    @Override
    public String getItem(int position) {
        return item.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public static class ViewHolder {
        public TextView name;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();
        if (convertView == null) {
            holder = new AdapterLink.ViewHolder();
            vi = inflater.inflate(R.layout.link_row, null);
            holder.name = vi.findViewById(R.id.textView39);
            vi.setTag(holder);

        } else
            holder = (AdapterLink.ViewHolder) vi.getTag();
        // Set on every call, so a recycled row reports the position it shows now.
        holder.name.setOnClickListener(v -> {
            myListener.click(position);
        });
        URL url;
        try {
            url = new URL(item.get(position));
            // Example: path "/file/face.bin" gives indexOf("file") = 1, so the name starts at 6
            // ("face.bin"), and cutting at the first dot leaves "face".
            String file = url.getFile();
            // shows the file name between "file/" and the extension
            file = file.substring(file.indexOf("file") + 5);
            file = file.substring(0, file.indexOf("."));
            Log.i("getFile87", "getView: " + file);
            holder.name.setText(file);

        } catch (MalformedURLException | StringIndexOutOfBoundsException e) {
            // A malformed URL, or one with no name to cut, is only logged, and the row keeps
            // whatever text it already had.
            e.printStackTrace();
        }
        return vi;
    }

    /**
     * Returns a file extension such as "png", not a MIME type. For content URIs the extension is
     * mapped back from the resolver's MIME type; otherwise it comes from the path.
     */
    public static String getMimeType(Activity context, Uri uri) {
        String extension;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else{
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }

        return extension;
    }

}
