/*
 * Shows games in rows inflated from game_recently_item, with a title and an 8dp-rounded icon that
 * Glide loads at a 70dp square. Tapping a row opens GameDetailActivity with the game's id and name
 * and reports an event. Both the intent and the event carry the source string given by setSource.
 * setItems and setSource only store values; the list is redrawn only after a notify call.
 */
package com.mellatec.game.views.mainmode.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.mellatec.game.R;
import com.mellatec.game.activity.GameDetailActivity;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.cache2.EventReporter;
import com.mellatec.game.views.component.RoundImageView;
import com.mellatec.game.views.component.RoundedCornersTransformation;

import java.util.List;

public class SourceGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setSource is called; it is read when a row is clicked, not when it is bound, so a
     * later setSource affects rows already on screen.
     */
    String pagerSource;
    List<GameItemBean> items;

    Context context;

    public SourceGameAdapter(Context context) {
        this.context = context;
    }

    public void setSource(String pagerSource) {
        this.pagerSource = pagerSource;
    }

    public void setItems(List<GameItemBean> items) {
        this.items = items;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with no parent, so the row root's layout_* attributes are not applied.
        return new SourceGameViewHolder(LayoutInflater.from(context).inflate(R.layout.game_recently_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SourceGameViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so onBindViewHolder never dereferences it.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    class SourceGameViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        RoundImageView iconView;

        int iconSize;

        public SourceGameViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.recently_item_title);
            iconView = (RoundImageView) itemView.findViewById(R.id.recently_item_icon);
            iconView.setAllRadius(true);
            // Icon edge in pixels from 70dp, computed once per holder and used as Glide's square
            // override size.
            iconSize = DisplayUtil.dpToPx(itemView.getContext(), 70.0F);
        }

        public void bind(final GameItemBean item) {
            titleView.setText(item.gameName);

            // Reapplied on each bind, unlike FavoriteGameAdapter, which leaves the view's radius
            // as is.
            iconView.setRadius(DisplayUtil.dpToPx(context, 8.0F));

            final RequestOptions options = new RequestOptions()
                    .centerCrop().priority(Priority.HIGH).override(iconSize)
                    .transform(new RoundedCornersTransformation());

            Glide.with(context).load(item.icon).apply(options).into(iconView);

            // Replaced on each bind so the click opens the item now in this recycled row.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GameDetailActivity.class);
                    intent.putExtra("game_id_key", item.gameId);
                    intent.putExtra("game_title_key", item.gameName);
                    // Whatever pagerSource holds at click time is passed, null included.
                    intent.putExtra("pager_open_source",pagerSource);
                    context.startActivity(intent);
                    // The label is the id and name joined by an underscore; the third argument is
                    // the same source string sent in the intent.
                    EventReporter.getInstance().sendEvent("enter_the_gamedetail_click", item.gameId + "_" + item.gameName,pagerSource);
                }
            });
        }
    }
}
