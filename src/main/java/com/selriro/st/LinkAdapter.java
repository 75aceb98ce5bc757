/*
 * Shows each download URL of one Item as a text row and reports taps by position to a
 * RecyclerViewClickListener. The URL list is fetched once in the constructor, and both the row
 * count and the bound text come from that same list.
 */
package com.selriro.st;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selriro.st.utilities.Item;

import java.net.MalformedURLException;
import java.util.List;

public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.ViewHolder>  {
    private Item item;
    private LayoutInflater inflater;
    private RecyclerViewClickListener mListener;
    private boolean isCircle;
    private Activity context;
    private List<String> urls;

    public LinkAdapter(Activity context, Item item, RecyclerViewClickListener ClickListener) {
        this.item = item;
        this.inflater = LayoutInflater.from(context);
        this.mListener = ClickListener;
        this.context = context;
        urls=item.getDownloadUrls();
        // The list must be non-null here, because its size is read immediately.
        Log.i("phone876", "LinkAdapter: "+urls.size());
    }

    @Override
    public LinkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView, while the RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.link_row, parent, false);
        return new LinkAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LinkAdapter.ViewHolder holder, int position) {

        holder.link_tv.setText(urls.get(position));
        // The listener captures the position from this bind and passes it to onClick; a
        // MalformedURLException thrown there is only logged.
        holder.link_tv.setOnClickListener(view -> {
            try {
                mListener.onClick(view, position);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView link_tv;
        ViewHolder(View view) {
            super(view);
            link_tv= view.findViewById(R.id.textView39);
        }
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

}
