/*
 * Binds a list of Item to card rows in a RecyclerView. Each row shows the item's thumbnail, its
 * favourite, download and view counts, its author, and a star that is yellow when the item is in
 * favourites. Ion fetches the thumbnails, and when the adapter is built with isCircle they pass
 * through createCircleBitmap first. Taps go to the RecyclerViewClickListener with the row's
 * current adapter position.
 */
package com.selriro.st;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selriro.st.utilities.Item;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.Transform;

import java.net.MalformedURLException;
import java.util.List;

class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
    private List<Item> faces;
    private LayoutInflater inflater;
    private RecyclerViewClickListener mListener;
    private boolean isCircle;
    private Activity context;

    public DataAdapter(Activity context, List<Item> faces, RecyclerViewClickListener ClickListener, boolean isCircle) {
        this.faces = faces;
        this.inflater = LayoutInflater.from(context);
        this.mListener = ClickListener;
        this.context = context;
        this.isCircle = isCircle;
    }

    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_card2, parent, false);
        // Width fills the RecyclerView and height wraps the card, replacing whatever params the
        // inflated root carried.
        RecyclerView.LayoutParams cardViewParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(cardViewParams);
        return new DataAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DataAdapter.ViewHolder holder, int position) {
        Item face = faces.get(position);
        if (isCircle) {
            // isCircle is fixed at construction, so every row of one adapter takes the same
            // branch.
            Ion.with(context).load(face.getThumbNormal()).withBitmap().transform(new Transform() {

                @Override
                public Bitmap transform(Bitmap bitmap) {
                    if (isCircle)
                        return DataAdapter.createCircleBitmap(bitmap);
                    else
                        return bitmap;
                }

                @Override
                public String key() {
                    return null;
                }
            }).intoImageView(holder.imageView);
        } else {
            Ion.with(context).load(face.getThumbNormal()).withBitmap().intoImageView(holder.imageView);
        }
        //setting data over views
        holder.favor_tv.setText(face.getFavourites() + "");
        // Appending "" turns each value into its string form before it reaches setText.
        holder.downloder_tv.setText(face.getDownloads() + "");
        holder.viewed_tv.setText(face.getViews() + "");
        holder.autors_tv.setText(face.getAuthor() + "");
        // The icon is chosen on every bind, so a reused holder does not keep the star of an
        // earlier item.
        holder.img_Favor.setImageResource(face.getInfav() ? R.drawable.ic_action_start_yellow : R.drawable.ic_action_star);
        holder.itemView.setOnClickListener(view -> {
            try {
                // getAdapterPosition is read at tap time, so the index follows the row's current
                // place even after the list shifts. A MalformedURLException from the listener is
                // only logged.
                mListener.onClick(view, holder.getAdapterPosition());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Log.i("holder876", "onClick: ");
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView favor_tv;
        final TextView downloder_tv;
        final TextView viewed_tv;
        final TextView autors_tv;
        final ImageView img_Favor;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView6);
            favor_tv = view.findViewById(R.id.textView8);
            downloder_tv = view.findViewById(R.id.textView6);
            viewed_tv = view.findViewById(R.id.textView9);
            autors_tv = view.findViewById(R.id.textView10);
            img_Favor = view.findViewById(R.id.imageView7);
        }
    }

    @Override
    public int getItemCount() {
        return faces.size();
    }

    /**
     * Cuts the bitmap to a circle. An antialiased circle is drawn on a transparent ARGB_8888
     * canvas of the same size, then the source is drawn with SRC_IN so only pixels inside the
     * circle remain.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The centre uses integer halves and the radius is the larger half. For a 100x60 bitmap
        // the centre is (50,30) and the radius is 50, so the circle spans the full width and
        // reaches past the top and bottom, and only the four corners are cut.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.max(bitmap.getWidth() / 2, bitmap.getHeight() / 2), paint);
        // Set only after the circle is drawn. Drawing the circle under SRC_IN onto the empty
        // canvas would leave it blank.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
