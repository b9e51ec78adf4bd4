package com.mellatec.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

    @Test
    public void start() throws Exception {
        System.out.println("Game server: " + server.getUrl());
        GameMainActivity activity = startHome();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());

        System.out.println("Home screen lists " + (list.getAdapter().getItemCount() - 3) + " games; on screen:");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.game_name);
            TextView num = (TextView) list.getChildAt(i).findViewById(R.id.game_num);
            if (name != null) {
                System.out.println("  " + name.getText() + " - " + num.getText() + " playing");
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/home-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/home-screen.png");
    }
}
