/*
 * Shows an array of image URLs, one per position, each in a RoundImageView built in code with 8dp
 * rounded corners and center-crop scaling. The cell width comes from setImageWidth and is fixed
 * when the holder is created, and the height matches the parent. On each bind, Glide loads the URL
 * at that width and three times that height.
 */
package com.mellatec.game.views.mainmode.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.views.component.RoundImageView;

public class ImageStripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String[] urls;

    /**
     * Read only in onCreateViewHolder, so it must be set before views are created; holders made
     * earlier keep the default width of 0.
     */
    int imageWidth;

    Context context;
    LayoutInflater inflater;

    public ImageStripAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;

        // Kept for reuse, although the image views are built directly rather than inflated.
        inflater = LayoutInflater.from(context);

    }

    public void setImageWidth(int width) {
        this.imageWidth = width;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RoundImageView imageView = new RoundImageView(context);
        // The width is a fixed pixel value, while the height fills the parent, so the bitmap size
        // in bind is derived from the width alone.
        imageView.setLayoutParams(new AbsListView.LayoutParams(this.imageWidth, AbsListView.LayoutParams.MATCH_PARENT));


        imageView.setAllRadius(true);

        imageView.setRadius(DisplayUtil.dpToPx(context, 8.0F));

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return new ImageStripViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageStripViewHolder) holder).bind(urls[position]);
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty strip instead of failing in onBindViewHolder.
        if (urls != null) {
            return urls.length;
        }
        return 0;
    }

    class ImageStripViewHolder extends RecyclerView.ViewHolder {

        RoundImageView imageView;

        public ImageStripViewHolder(RoundImageView itemView) {
            super(itemView);

            imageView = itemView;
        }

        public void bind(String url) {
            // Runs before each load, so the recycled view is reset before the new URL is
            // requested.
            imageView.initPlaceholder();

            // MATCH_PARENT is not a pixel size, so the request size comes from the width: a width
            // of 200 asks Glide for a 200x600 bitmap.
            final RequestOptions options = new RequestOptions()
                    .centerCrop().priority(Priority.HIGH).override(imageView.getLayoutParams().width, imageView.getLayoutParams().width * 3);
            Glide.with(context).load(url).apply(options).into(imageView);

        }
    }
}
