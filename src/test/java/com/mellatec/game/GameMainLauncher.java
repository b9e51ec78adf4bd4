/*
 * Drives the home screen under Robolectric at 360x640dp xhdpi with native graphics, and prints a
 * report instead of asserting anything. start walks the list adapter from position 2 onward,
 * scrolling each row into view and forcing a layout so that its holder exists, then prints each
 * game row and the trailing loading row. It then scrolls back to the top, lays out again and
 * renders the whole decor view into a bitmap saved as a PNG.
 */
package com.mellatec.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellatec.game.activity.GameMainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): the stub game server, then GameMainActivity until its list
 * is shown; prints what the home screen lists and saves a screenshot to target/home-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameMainLauncher extends AppTestBase {

    /**
     * Measures and lays out the tree at exactly its current size, so a scrolled RecyclerView binds
     * the holders for the positions now visible without a real frame passing.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    @Test
    public void start() throws Exception {
        System.out.println("Game server: " + server.getUrl());
        GameMainActivity activity = startHome();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        View root = activity.getWindow().getDecorView();
        ViewPager banner = (ViewPager) activity.findViewById(R.id.banner_cardpager);
        System.out.println("Banner: " + banner.getAdapter().getCount() + " cards");
        int count = list.getAdapter().getItemCount();
        // The adapter holds the banner at 0, the recently played row at 1 and a loading row at the
        // end, so there are count minus 3 games; for example, 13 items print 10 games.
        System.out.println("Grid: " + (count - 3) + " games");
        for (int i = 2; i < count; i++) {
            list.scrollToPosition(i);
            layout(root);
            // findViewHolderForAdapterPosition gives null for a position that is not laid out,
            // which is why layout(root) must run before this lookup.
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = (TextView) item.findViewById(R.id.game_name);
            // Game rows carry game_name and the last row carries the progress bar; any other row
            // prints nothing.
            if (name != null) {
                System.out.println("  " + name.getText() + " - " + ((TextView) item.findViewById(R.id.game_num)).getText() + " playing");
            } else if (item.findViewById(R.id.game_main_list_loading_progressBar) != null) {
                System.out.println("Loading row at the end");
            }
        }
        list.scrollToPosition(0);
        layout(root);
        // The bitmap takes the decor view's full pixel size, and the draw comes after scrolling
        // back to 0 so the image shows the top of the list.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/home-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/home-screen.png");
    }
}
