/*
 * Holds the views of one game tile in a RecyclerView list and fills them for each GameItemBean.
 * The constructor looks up the child views once, and bind runs again whenever the holder is
 * reused. bind sets the name, a formatted play count, a bottom-bar color taken from the item's
 * style color, and a feature image loaded by Glide at half the screen width. It also makes the
 * whole tile open the detail screen for that item.
 */
package com.mellatec.game.views.mainmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mellatec.game.R;
import com.mellatec.game.UlikeGameApplication;
import com.mellatec.game.activity.GameDetailActivity;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.cache2.EventReporter;
import com.mellatec.game.views.component.RoundImageView;

/**
 * 游戏列表
 */
public class GameItemHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView numView;
    public ImageView pipView;
    public RoundImageView picView;
    public RelativeLayout bottomLayout;

    View root;

    /**
     * The child views are looked up once here; bind only writes into them.
     */
    public GameItemHolder(View itemView) {
        super(itemView);
        root = itemView;
        nameView = (TextView) itemView.findViewById(R.id.game_name);
        numView = (TextView) itemView.findViewById(R.id.game_num);
        pipView = (ImageView) itemView.findViewById(R.id.game_piptitle);
        picView = (RoundImageView) itemView.findViewById(R.id.game_pic);
        bottomLayout = (RelativeLayout) itemView.findViewById(R.id.game_bottom);
    }

    public void bind(final Context context, final GameItemBean item) {
        nameView.setText(item.gameName);

        numView.setText(DisplayUtil.formatNumber(item.getPlayNum()));

        // The default background is set first because holders are reused; otherwise an item with
        // no style color would keep the previous item's color.
        bottomLayout.setBackgroundResource(R.color.game_item_bottom);
        if (!TextUtils.isEmpty(item.styleColor)) {
            Integer color = null;

            // Color.parseColor throws IllegalArgumentException for an unknown string; the catch
            // leaves color null, so the default background stays.
            try {
                color = Color.parseColor(item.styleColor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (color != null)
                bottomLayout.setBackgroundColor(color);

        }

        // Runs before every load so a reused tile does not go straight to the old picture.
        picView.initPlaceholder();

        // Half the screen width, for example 1080 / 2 = 540; the single-size override asks for a
        // 540 by 540 decode before centerCrop.
        int width = UlikeGameApplication.getInstance().getResources().getDisplayMetrics().widthPixels / 2;
        RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH).override(width);

        Glide.with(picView.getContext())
                .load(item.featureImage)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(options)
                .into(picView);

        // A new listener is set on every bind and captures this item, so a reused tile always
        // opens the game it now shows and reports the click with the source "gamelist".
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GameDetailActivity.class);
                intent.putExtra("game_id_key", item.gameId);
                intent.putExtra("game_title_key", item.gameName);
                intent.putExtra("game_play_num", item.playNum);
                intent.putExtra("pager_open_source", "gamelist");
                context.startActivity(intent);
                EventReporter.getInstance().sendEvent("enter_the_gamedetail_click", item.gameId+"_"+item.gameName, "gamelist");
            }
        });
    }
}
