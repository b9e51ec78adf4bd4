/*
 * Backs an AdapterView with a list of recent games, each row showing a title and a rounded icon
 * that Glide loads at a 70dp square. Rows are inflated once and recycled: the child views are
 * found on creation, kept in a tag object and read back from the tag when a convertView comes
 * back. Like the RecyclerView adapters here, setItems only stores the reference, so the caller
 * must notify for the view to refresh.
 */
package com.mellatec.game.views.mainmode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.mellatec.game.R;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.views.component.RoundImageView;

import java.util.List;

public class RecentGameAdapter extends BaseAdapter {
    List<GameItemBean> items;
    Context context;
    /**
     * Computed once in the constructor, since it depends only on display density.
     */
    int iconSize;

    public RecentGameAdapter(Context context) {
        this.context = context;

        iconSize = DisplayUtil.dpToPx(context, 70.0F);
    }

    public void setItems(List<GameItemBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when no list has been set.
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the null check's branches; getView is called only when getCount is above 0,
        // so items is set by then.
        final GameItemBean item = items.get(position);
        RecentGameViewTag viewTag = null;

        // A recycled row already carries the tag set below, so the view lookups and corner setup
        // are skipped.
        if (convertView != null) {
            viewTag = (RecentGameViewTag) convertView.getTag();

        } else {
            viewTag = new RecentGameViewTag();
            // Inflated with no parent, so the row root's layout_* attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.game_recently_item, null);

            viewTag.titleView = (TextView) convertView.findViewById(R.id.recently_item_title);
            viewTag.iconView = (RoundImageView) convertView.findViewById(R.id.recently_item_icon);
            viewTag.iconView.setAllRadius(true);
            // Corner radius is set once when the row is created, since recycled rows keep it.
            viewTag.iconView.setRadius(DisplayUtil.dpToPx(context, 8.0F));
            convertView.setTag(viewTag);

        }

        viewTag.titleView.setText(item.gameName);

        final RequestOptions options = new RequestOptions()
                .centerCrop().priority(Priority.HIGH).override(iconSize);

        // A new request on each getView; Glide replaces any earlier request for the same recycled
        // icon view.
        Glide.with(context).load(item.icon).apply(options).into(viewTag.iconView);


        return convertView;
    }

    class RecentGameViewTag {
        TextView titleView;
        RoundImageView iconView;
    }
}
