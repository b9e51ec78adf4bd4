/*
 * Feeds navigation entries into a list view as rows of fixed height, each entry a Size whose width
 * holds an image resource id and whose height holds a string resource id.
 */
package com.mellatec.game.views.mainmode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatec.game.R;
import com.mellatec.game.model.Size;
import com.mellatec.game.support.DisplayUtil;

public class NavigationAdapter extends BaseAdapter {
    Context context;
    Size[] items;

    int itemHeight;

    public NavigationAdapter(Context context, Size[] items) {
        this.context = context;
        this.items = items;

        // Row height of 50dp converted to pixels, applied to every row view.
        itemHeight = DisplayUtil.dpToPx(context, 50.0F);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and convertView is ignored; with no parent given,
        // the row's size comes only from the params set below.
        View v = LayoutInflater.from(context).inflate(R.layout.navigation_item_view, null);
        Size size = items[position];

        ImageView imageView = (ImageView) v.findViewById(R.id.navigation_icon_view);
        TextView textView = (TextView) v.findViewById(R.id.navigation_text_view);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        imageView.setImageResource(size.width);
        textView.setText(size.height);
        v.setLayoutParams(params);
        return v;
    }
}
