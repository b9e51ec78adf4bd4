/*
 * Robolectric tests of the account features: the drawer's favourites and recently played rows and
 * their full-list screens, the user profile taken from the server or from preferences, profile
 * editing with a picked avatar, and the DAOs that store favourites and recent plays. Tests click
 * real views and poll with waitFor, because loading runs on real background threads. The helpers
 * below read started intents, feed picked images through the content resolver, rebuild the
 * UserInfoManager singleton and read back the saved user.
 */
package com.mellatec.game;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.mellatec.game.activity.*;
import com.mellatec.game.cache.*;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.model.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
    /**
     * Drawer view ids; AVATAR is the usertitle view, which the tests read as the avatar image, and
     * FAVOUR is the heart on a game's detail screen.
     */
    static final int NAME = R.id.game_main_drawerLayout_username, ID = R.id.game_main_drawerLayout_userid,
            AVATAR = R.id.game_main_drawerLayout_usertitle, FAVOUR = R.id.game_favour_btn;

    @Test
    public void drawerListsFavouritesNewestFirstAndOpensThem() throws Exception {
        GameMainActivity home = startHome();
        View favourites = home.findViewById(R.id.drawer_favourite_view);
        assertEquals(View.GONE, favourites.getVisibility());
        tapOnDetail("g001", FAVOUR);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        tapOnDetail("g002", FAVOUR);
        RecyclerView row = (RecyclerView) favourites.findViewById(R.id.favourite_game_view);
        waitFor("two favourites", () -> favourites.getVisibility() == View.VISIBLE && row.getAdapter().getItemCount() == 2);
        // g002 was favourited last, so Candy Match comes before Space Runner, which is g001.
        assertEquals("[Candy Match, Space Runner]", titles(row));

        favourites.findViewById(R.id.favourite_more_btn).performClick();
        Activity all = next(home, GameFavouriteDetailActivity.class);
        RecyclerView list = (RecyclerView) content(all);
        waitFor("all favourites", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("[Candy Match, Space Runner]", titles(list));
        // The second child is Space Runner, so the detail opens for g001 with this screen's source
        // tag.
        list.getChildAt(1).performClick();
        assertEquals("GameDetailActivity g001 account_favorite", opened(all));
    }

    @Test
    public void recentlyPlayedListsNewestFirstAndOpensThem() throws Exception {
        GameMainActivity home = startHome();
        tapOnDetail("g003", R.id.game_detail_play_view);
        // The pause puts the two plays at different times, so their newest-first order is fixed.
        Thread.sleep(5);
        tapOnDetail("g001", R.id.game_detail_play_view);
        View drawerRow = home.findViewById(R.id.drawer_recently_view);
        RecyclerView row = (RecyclerView) drawerRow.findViewById(R.id.recently_game_view);
        waitFor("two played", () -> row.getAdapter().getItemCount() == 2);
        // g001, Space Runner, was played last and g003, Tower Builder, first.
        assertEquals("[Space Runner, Tower Builder]", titles(row));
        row.getChildAt(1).performClick();
        // The drawer row and the full grid open the same game with different source tags:
        // account_used here and recently_played below.
        assertEquals("GameDetailActivity g003 account_used", opened(home));

        drawerRow.findViewById(R.id.recently_more_btn).performClick();
        Activity all = next(home, GameRecentlyDetailActivity.class);
        GridView grid = (GridView) content(all);
        waitFor("all played", () -> grid.getAdapter().getCount() == 2);
        // Position 1 is g003; the view argument can be null because the grid's listener only uses
        // the position.
        grid.performItemClick(null, 1, 1);
        assertEquals("GameDetailActivity g003 recently_played", opened(all));
    }

    @Test
    public void theUserComesFromTheServerFirstThenFromPreferences() throws Exception {
        GameMainActivity home = startHome();
        // The first start fetches a user from the server; its id starts with u and ends the
        // drawer's ID line.
        waitFor("the user id", () -> saved().userId.startsWith("u") && text(home, ID).endsWith(saved().userId));
        assertEquals("Player", text(home, NAME));

        File avatar = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(png(9));
        }
        // A user stored as JSON with an avatar file path; after restartUser the new home reads it
        // from preferences instead of the server.
        prefs().edit().putString("spu_key_userinfo", "{\"userId\":\"u42\",\"nickname\":\"Bob\",\"titlePath\":\"" + avatar + "\"}").commit();
        restartUser();
        GameMainActivity later = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // The ID line reads "ID : u42", so name and id joined give "Bob ID : u42".
        assertEquals("Bob ID : u42", text(later, NAME) + " " + text(later, ID));
        // The 9-pixel-wide PNG identifies the avatar in both the drawer and the back view title.
        assertEquals(9, width(later, AVATAR));
        assertEquals(9, width(later, R.id.back_view_title));
    }

    @Test
    public void editAccountSavesProfileAndAvatar() throws Exception {
        GameMainActivity home = startHome();
        home.findViewById(AVATAR).performClick();
        EditAccountActivity edit = next(home, EditAccountActivity.class);
        RadioGroup gender = (RadioGroup) edit.findViewById(R.id.edit_gender_group);
        // The editor opens filled with the first user's profile: Player, born 1990-09-09, male.
        assertEquals("Player 1990-09-09", text(edit, R.id.edit_nickname_view) + " " + text(edit, R.id.edit_birthday_view));
        assertEquals(R.id.edit_gender_male, gender.getCheckedRadioButtonId());

        pickAvatar(edit, Activity.RESULT_OK, png(7));
        assertTrue(new File(UserInfoManager.getInstance(edit).getUserInfo().titlePath).isFile());
        // The drawer updates on its own, so it is polled; the other two views are checked once it
        // has.
        waitFor("the avatar in the drawer", () -> width(home, AVATAR) == 7);
        assertEquals(7, width(home, R.id.back_view_title));
        assertEquals(7, width(edit, R.id.edit_avatar_view));

        ((TextView) edit.findViewById(R.id.edit_nickname_view)).setText("Alice");
        ((TextView) edit.findViewById(R.id.edit_birthday_view)).setText("2001-02-03");
        gender.check(R.id.edit_gender_female);
        edit.findViewById(R.id.edit_save_btn).performClick();
        assertTrue(edit.isFinishing());
        // Saving writes the profile to preferences, and gender 2 is what the female button saves.
        assertEquals("Alice 2001-02-03 2", saved().nickname + " " + saved().birthday + " " + saved().gender);
        waitFor("the new name in the drawer", () -> "Alice".equals(text(home, NAME)));
    }

    @Test
    public void favouritesHideWhenNoneLeftAndFollowEveryChange() throws Exception {
        // The drawer row and a separately started favourites screen must both follow each add and
        // each remove made with the detail's heart.
        View favourites = startHome().findViewById(R.id.drawer_favourite_view);
        RecyclerView row = (RecyclerView) favourites.findViewById(R.id.favourite_game_view);
        Activity detail = tapOnDetail("g005", FAVOUR);
        waitFor("a favourite", () -> row.getAdapter().getItemCount() == 1);
        RecyclerView all = (RecyclerView) content(Robolectric.buildActivity(GameFavouriteDetailActivity.class).setup().get());
        waitFor("the favourites screen", () -> all.getAdapter().getItemCount() == 1);

        // A second tap removes the favourite, emptying both lists and hiding the drawer section; a
        // third tap adds it back.
        detail.findViewById(FAVOUR).performClick();
        waitFor("no favourites", () -> row.getAdapter().getItemCount() == 0 && all.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, favourites.getVisibility());
        detail.findViewById(FAVOUR).performClick();
        waitFor("the favourite back", () -> favourites.getVisibility() == View.VISIBLE && all.getAdapter().getItemCount() == 1);
    }

    @Test
    public void daosPageByTheLastItemShownKeepTwentyAndUpdate() throws Exception {
        GameDatabase db = GameDatabase.getInstance(RuntimeEnvironment.getApplication());
        GameCollectDao collect = GameCollectDao.getInstance(db);
        for (int i = 1; i <= 5; i++) {
            collect.saveCollected(game("c" + i));
        }
        // With no anchor, every favourite comes back newest first, all five here even though the
        // count is 2.
        assertEquals("c5,c4,c3,c2,c1", ids(collect.getCollectedGames(null, 2)));
        // Anchored at c4, the call returns the next two after it: c3 and c2.
        assertEquals("c3,c2", ids(collect.getCollectedGames(game("c4"), 2)));
        // An anchor not in the table gives the whole list again, and anchoring at the last item,
        // c1, gives null.
        assertEquals("c5,c4,c3,c2,c1", ids(collect.getCollectedGames(game("unknown"), 2)));
        assertNull(collect.getCollectedGames(game("c1"), 2));
        GameItemBean renamed = game("c3");
        renamed.gameName = "renamed";
        // Saving an existing id updates it in place: c3 keeps its position and takes the new name.
        collect.saveCollected(renamed);
        collect.removeCollected("c5");
        List<GameItemBean> left = collect.getCollectedGames(null, 0);
        assertEquals("c4,c3,c2,c1", ids(left));
        assertEquals("renamed", left.get(1).gameName);

        RecentPlayDao recent = RecentPlayDao.getInstance(db);
        for (int i = 0; i <= 20; i++) {
            recent.addRecent(game("r" + i));
            Thread.sleep(3);
        }
        // Replaying r5 moves it to the front rather than adding a copy.
        recent.addRecent(game("r5"));
        List<GameItemBean> played = recent.getRecentGames();
        assertEquals(20, played.size());
        assertEquals("r5,r20,r19", ids(played.subList(0, 3)));
        // Twenty are kept and the oldest, r0, is dropped, so the list runs r5, then r20 down to
        // r6, then r4 down to r1.
        assertEquals("r1", played.get(19).gameId);

        // a batch that fails part way leaves no transaction open
        GameListDao.getInstance(db).saveAll(Arrays.asList(game("g1"), null));
        // saveAll must also return without throwing, since the call is not wrapped.
        assertFalse(db.writeDatabase().inTransaction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // LEGACY decodes any bytes into a bitmap
    public void withoutTheServerTheUserGetsNoIdUntilSaved() throws Exception {
        // The first start's user, saved from the server, is wiped so the next load starts with
        // nothing stored.
        waitFor("the first start's user", () -> prefs().contains("spu_key_userinfo"));
        prefs().edit().clear().commit();
        String url = System.getProperty("ulikegame.server");
        try {
            // Reloads against an address the test treats as unreachable and waits half a second
            // for the failed load; finally restores the real address for the rest of this test and
            // for later tests.
            System.setProperty("ulikegame.server", "http://127.0.0.1:1/");
            restartUser();
            Thread.sleep(500);
        } finally {
            System.setProperty("ulikegame.server", url);
        }
        assertFalse(prefs().contains("spu_key_userinfo"));

        EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        pickAvatar(edit, Activity.RESULT_CANCELED, png(5));
        pickAvatar(edit, Activity.RESULT_OK, "not an image".getBytes());
        // Neither the cancelled pick nor the bytes that do not decode leave an avatar file.
        assertFalse(new File(UserInfoManager.getInstance(edit).getUserInfo().titlePath).exists());
        edit.findViewById(R.id.edit_save_btn).performClick();
        // With the server back, saving the profile gets the user an id.
        waitFor("an id for the saved user", () -> saved().userId.startsWith("u"));
    }

    /**
     * Opens the game's detail, waits until it is shown, clicks the given button and returns the
     * detail for further clicks.
     */
    static Activity tapOnDetail(String id, int button) throws Exception {
        Activity detail = showDetail(new Intent().putExtra("game_id_key", id));
        detail.findViewById(button).performClick();
        return detail;
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call checks the next start;
     * the activity is then built with that intent, so its extras arrive.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Keeps the class name after its last dot, giving for example "GameDetailActivity g001
        // account_favorite".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + intent.getStringExtra("game_id_key") + " " + intent.getStringExtra("pager_open_source");
    }

    static void pickAvatar(Activity edit, int result, byte[] image) {
        edit.findViewById(R.id.edit_avatar_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The result code goes into the URI, so a cancelled pick and an accepted pick in one test
        // use different URIs.
        Uri uri = Uri.parse("content://media/picked/" + result);
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(edit).receiveResult(pick.intent, result, new Intent().setData(uri));
    }

    static void restartUser() throws Exception {
        // Clears the private static instance so getInstance builds a new manager, which
        // loadUserInfo then fills.
        Field field = UserInfoManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).loadUserInfo();
    }

    static byte[] png(int width) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A PNG of the given width and 4 pixels high; the tests tell avatars apart by this width.
        Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    static int width(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable().getIntrinsicWidth();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the file name must match the one the app writes the user to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("spu_key_userinfo_name", 0);
    }

    static UserInfo saved() {
        return UserInfo.fromJson(prefs().getString("spu_key_userinfo", "{}"));
    }

    static View content(Activity activity) {
        // The first child of the content frame is the view given to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static GameItemBean game(String id) {
        GameItemBean game = new GameItemBean();
        game.gameId = id;
        return game;
    }

    static String ids(List<GameItemBean> games) {
        return games.stream().map(g -> g.gameId).collect(Collectors.joining(","));
    }

    static String titles(RecyclerView list) {
        // Measuring and laying out at 2000 by 2000 makes the RecyclerView bind its items, so the
        // children can be read.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        String names = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            names += ", " + ((TextView) list.getChildAt(i).findViewById(R.id.recently_item_title)).getText();
        }
        // substring(2) drops the leading comma and space, so the list must have at least one
        // child.
        return "[" + names.substring(2) + "]";
    }
}
