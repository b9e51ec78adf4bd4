/*
 * Holds a list of GameItemBean for an adapter view, and reports a count of 0 and null items until
 * setItems supplies a list.
 */
package com.mellatec.game.views.mainmode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mellatec.game.model.GameItemBean;

import java.util.List;

public class PlainGameAdapter extends BaseAdapter{

    private List<GameItemBean> items;
    private Context context;

    public PlainGameAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<GameItemBean> items) {
        // Keeps the caller's list reference, so later changes to that list show through getCount
        // and getItem.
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
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
