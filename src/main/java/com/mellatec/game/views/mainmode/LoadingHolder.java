/*
 * Holds a list row with a progress bar and description text; show and hide switch the visibility
 * of the whole row.
 */
package com.mellatec.game.views.mainmode;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellatec.game.R;

public class LoadingHolder extends RecyclerView.ViewHolder {

    public ProgressBar progressBar;
    public TextView descView;

    /**
     * The whole row view, so show and hide act on the bar and text together.
     */
    public View root;

    public LoadingHolder(View itemView) {
        super(itemView);
        root = itemView;
        progressBar = (ProgressBar) itemView.findViewById(R.id.game_main_list_loading_progressBar);
        descView = (TextView) itemView.findViewById(R.id.game_main_list_loading_progressBar_desc);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes no layout space.
     */
    public void hide(){
        if(root != null){
            root.setVisibility(View.GONE);
        }
    }

    public void show(){
        if(root != null){
            root.setVisibility(View.VISIBLE);
        }
    }
}
