package com.mellatec.game;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellatec.game.activity.GameMainActivity;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.views.mainmode.GameItemHolder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void homeScreenShowsTheServersGames() throws Exception {
        GameMainActivity activity = startHome();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // banner, recently played row, 10 games, loading row
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading_view).getVisibility());

        ViewPager banner = (ViewPager) activity.findViewById(R.id.banner_cardpager);
        assertEquals(3, banner.getAdapter().getCount());

        GameItemHolder first = (GameItemHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Space Runner", first.nameView.getText().toString());
        int players = Integer.parseInt(first.numView.getText().toString().replace(",", ""));
        assertTrue(players >= 500 && players <= 2000);

        list.scrollToPosition(12);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertTrue(list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.game_main_list_loading_progressBar) != null);
    }
}
