/*
 * Holds a list row that shows a message; its TextView is found once in the constructor, so binding
 * code can set text directly.
 */
package com.mellatec.game.views.mainmode;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellatec.game.R;

public class EmptyHolder extends RecyclerView.ViewHolder {

    public TextView emptyMsg;

    public EmptyHolder(View itemView) {
        super(itemView);
        emptyMsg = (TextView) itemView.findViewById(R.id.game_main_list_empty_showmsg);
    }
}
