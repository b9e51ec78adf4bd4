/*
 * Shows the details of one game, loaded by id. bind stores the id, play count and source, then
 * loadGameInfo shows the loading view and requests the game through GameRequest. On success the
 * callback stores gameItem and, on the UI thread, hides the loading view and runs bindData, which
 * fills the icon, title, description, rating, play count and screenshot strip and wires the play
 * and favourite buttons. A null result or an error leaves the loading view showing the failed
 * state, and tapping it retries the request. The favourite state is read on a TaskExecutor thread
 * and posted back to the main thread.
 */
package com.mellatec.game.views.mainmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.mellatec.game.R;
import com.mellatec.game.UlikeGameApplication;
import com.mellatec.game.activity.GamePlayActivity;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.DeviceInfo;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.support.SpUtils;
import com.mellatec.game.cache2.AdManager;
import com.mellatec.game.cache2.EventReporter;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.support.request.GameRequest;
import com.mellatec.game.support.request.GameRequestCallback;
import com.mellatec.game.support.task.TaskExecutor;
import com.mellatec.game.views.component.AppRatingView;
import com.mellatec.game.views.component.ExpandTextView;
import com.mellatec.game.views.component.LoadingView;
import com.mellatec.game.views.component.RoundImageView;
import com.mellatec.game.views.mainmode.adapter.ImageStripAdapter;

import java.text.DecimalFormat;

public class GameDetailView extends LinearLayout {

    View detailView;
    ImageView favourButton;
    View shareView;
    RoundImageView imageView;
    TextView titleView;
    ExpandTextView descView;
    AppRatingView ratingView;
    TextView userText;
    RecyclerView screenshotView;
    View playView;
    LoadingView loadingView;
    int thumbSize;

    FrameLayout topAdContainer;
    FrameLayout adContainer;
    /**
     * True when the stored detail_ad_position is 0, which is also the default when nothing has
     * been stored.
     */
    boolean adOnTop;

    GameItemBean gameItem;
    String gameId;
    /**
     * Mirrors whether the game is collected; updateFavourite sets it after the background lookup,
     * and each tap on the favourite button flips it.
     */
    boolean favourite;
    /**
     * Play count from the caller; bindData treats 0 as unknown and shows the loaded item's own
     * count instead.
     */
    int playNum;

    long startTime = -1;
    String source = "";
    boolean hasLoaded;
    boolean shown = false;

    public GameDetailView(Context context) {
        super(context);
        initView();
    }

    public GameDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.game_detail_layout, this);
        // 56 dp in pixels, used as the Glide decode size for the game icon.
        thumbSize = DisplayUtil.dpToPx(getContext(), 56);

        detailView = findViewById(R.id.game_detail_view);
        // The detail block stays hidden until a load succeeds and bindData makes it visible.
        detailView.setVisibility(GONE);
        imageView = (RoundImageView) findViewById(R.id.game_detail_image_view);
        imageView.setRadius(DisplayUtil.dpToPx(getContext(), 10));
        imageView.setAllRadius(true);
        titleView = (TextView) findViewById(R.id.game_detail_title_view);
        descView = (ExpandTextView) findViewById(R.id.detail_desc_view);
        ratingView = (AppRatingView) findViewById(R.id.game_detail_rating_view);
        ratingView.setStarNum(5);
        userText = (TextView) findViewById(R.id.game_detail_user_text);
        screenshotView = (RecyclerView) findViewById(R.id.game_detail_screenshot_view);
        loadingView = (LoadingView) findViewById(R.id.detail_loading_view);
        loadingView.setVisibility(VISIBLE);
        // Tapping the loading view runs the request again with the current gameId, which is how a
        // failed load is retried.
        loadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGameInfo();
            }
        });

        playView = findViewById(R.id.game_detail_play_view);
        favourButton = (ImageView) findViewById(R.id.game_favour_btn);

        initAdViews();
    }

    private void initAdViews(){
        adContainer = (FrameLayout) findViewById(R.id.nativead_container);
        topAdContainer = (FrameLayout) findViewById(R.id.nativead_container_top);
        int adPosition = SpUtils.getInt(getContext(), "ulike_game_data", "detail_ad_position", 0);
        adOnTop = adPosition == 0;

        // INVISIBLE hides the bottom container but keeps its space in the layout, unlike GONE.
        adContainer.setVisibility(INVISIBLE);
    }

    /**
     * Entry point: the fields are set before loadGameInfo because the request and later event
     * reports read them; each call starts a new request.
     */
    public void bind(String id, String name, int num, String source){
        gameId = id;
        playNum = num;
        this.source = source;
        loadGameInfo();
    }

    /**
     * The share click reports "id_name" once a game has loaded and an empty value before that.
     */
    public void setShareView(final View shareView){
        this.shareView = shareView;
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoManager.getInstance(getContext()).share(getContext());

                String value = "";
                if(gameItem != null){
                    value = gameItem.gameId+"_"+gameItem.gameName;
                }
                EventReporter.getInstance().sendEvent("detail_share_click", value, "");
            }
        });
    }

    /**
     * Runs on the UI thread after a successful load and needs gameItem to be non-null; it also
     * makes the share view visible if one was set.
     */
    private void bindData(){
        detailView.setVisibility(VISIBLE);
        if (shareView!=null){
            shareView.setVisibility(VISIBLE);
        }

        RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH).override(thumbSize);
        // Glide is tied to the application context, so the request follows the app's lifecycle
        // rather than the activity's.
        Glide.with(getContext().getApplicationContext()).load(gameItem.icon).apply(options).into(imageView);

        titleView.setText(gameItem.gameName);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) descView.getLayoutParams();
        // The text width is the screen width minus the view's side margins, for example 1080 - 48
        // - 48 = 984 px; the cast requires RelativeLayout.LayoutParams.
        descView.initWidth(getResources().getDisplayMetrics().widthPixels - layoutParams.leftMargin - layoutParams.rightMargin);
        descView.setCloseText(gameItem.desc);
        descView.setMaxLines(2);
        descView.setParentMaxLine(2);
        descView.setCloseText(gameItem.desc);

        // Dividing by 10.0 avoids integer division before rounding up: a rating of 43 becomes 4.3
        // and then 5 stars, while 40 stays at 4.
        double rating = Math.ceil(gameItem.rating/10.0);
        ratingView.setRating((int) rating);

        DecimalFormat decimalFormat = new DecimalFormat("#,##0");
        // A caller count of 0 falls back to the item's count; the pattern groups thousands, so
        // 1234567 prints as "1,234,567" using the default locale's separator.
        String formatNum = decimalFormat.format(playNum==0 ? gameItem.getPlayNum() : playNum);
        userText.setText(formatNum);

        // The tags array supplies the images for the strip; when it is null or empty the strip is
        // hidden entirely.
        if (gameItem.tags==null || gameItem.tags.length == 0) {
            screenshotView.setVisibility(GONE);
        } else {
            ImageStripAdapter adapter = new ImageStripAdapter(getContext(), gameItem.tags);
            // Each image is half the screen wide, and the height keeps a 290:484 ratio: a 1080 px
            // screen gives w = 540 and h = 484 * 540 / 290 = 901.
            int w = getResources().getDisplayMetrics().widthPixels * 1 / 2;
            adapter.setImageWidth(w);
            int h = 484 * w / 290;
            screenshotView.getLayoutParams().height = h;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            screenshotView.setLayoutManager(linearLayoutManager);
            final int spacing = DisplayUtil.dpToPx(getContext(), 5);
            screenshotView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only items after the first get a left gap, so the strip has no leading
                    // space.
                    if(parent.getChildAdapterPosition(view) != 0){
                        outRect.left = spacing;
                    }
                }
            });
            screenshotView.setAdapter(adapter);
        }


        playView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // Only state 0 launches the game; any other state reports an unshelve click and
                // shows a removal toast.
                if(gameItem.state == 0){
                    intent = new Intent(getContext(), GamePlayActivity.class);

                    // The play URL is the item's sourceUrl with the device ad id, Android id, game
                    // uid, site id and a native client flag appended as query parameters.
                    Uri.Builder builder = Uri.parse(gameItem.sourceUrl).buildUpon();
                    builder.appendQueryParameter("gaid", DeviceInfo.getInstance().getAdId());
                    builder.appendQueryParameter("dev_id", DeviceInfo.getInstance().getAndroidId());
                    builder.appendQueryParameter("uid", DeviceInfo.getInstance().getGameUid());
                    builder.appendQueryParameter("site_id", "YOUR_SITE_ID");
                    builder.appendQueryParameter("native_client", "1");
                    intent.putExtra("game_play_url", builder.build().toString());

                    intent.putExtra("game_id_key", gameItem.gameId);
                    intent.putExtra("game_title_key", gameItem.gameName);
                    intent.putExtra("game_icon_url", gameItem.icon);
                    intent.putExtra("pager_open_source", "detail");
                    getContext().startActivity(intent);

                    // After the play screen starts, the game is recorded as recent, the click is
                    // reported with the source passed to bind, and AdManager is told a game
                    // started.
                    UserInfoManager.getInstance(getContext()).addRecentGame(gameItem);

                    EventReporter.getInstance().sendEvent("play_click", gameItem.gameId+"_"+gameItem.gameName, source);

                    AdManager.getInstance(getContext()).onGameStarted();
                }else{
                    EventReporter.getInstance().sendEvent("unshelve_click", gameItem.gameId+"_"+gameItem.gameName, source);
                    Toast.makeText(getContext(), R.string.game_remove, Toast.LENGTH_SHORT).show();
                }
            }
        });

        favourButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon change at once on each tap; only adding a favourite reports an
                // event and shows a toast.
                if(favourite){
                    favourite = false;
                    UserInfoManager.getInstance(getContext()).removeCollected(gameItem);
                    favourButton.setImageResource(R.mipmap.collection_icon_n);
                }else{
                    favourite = true;
                    UserInfoManager.getInstance(getContext()).saveCollected(gameItem);
                    favourButton.setImageResource(R.mipmap.collection_icon_h);
                    EventReporter.getInstance().sendEvent("collect_click", gameItem.gameId+"_"+gameItem.gameName, source);
                    Toast.makeText(getContext(), R.string.add_to_favorite, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The collection lookup runs off the main thread; until its result is posted back,
        // favourite keeps its previous value, which is false on first load.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean favour = UserInfoManager.getInstance(getContext()).isCollected(gameItem);
                updateFavourite(favour);
            }
        });

        EventReporter.getInstance().sendEvent("gamedetail_pv", gameItem.gameId+"_"+gameItem.gameName, source);
    }

    private void updateFavourite(final boolean favourFlag){
        // Posted to the main thread because the caller runs on a TaskExecutor thread, and views
        // may only be changed on the UI thread.
        UlikeGameApplication.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                favourite = favourFlag;
                if(favourFlag){
                    favourButton.setImageResource(R.mipmap.collection_icon_h);
                }else{
                    favourButton.setImageResource(R.mipmap.collection_icon_n);
                }
            }
        });
    }

    private void loadGameInfo(){
        loadingView.setVisibility(VISIBLE);
        loadingView.startLoading();

        // The request is keyed only by gameId, and request code 0 is passed straight through to
        // the callback.
        GameRequest request = new GameRequest(gameId);

        request.request(0, new GameRequestCallback() {
            @Override
            public void onLoadComplete(int requestCode, Object result) {
                if(result != null){
                    // gameItem is assigned on the callback's thread before posting, and bindData
                    // reads it later on the UI thread.
                    gameItem = (GameItemBean) result;
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.stopLoading(true);
                            loadingView.setVisibility(GONE);
                            bindData();
                        }
                    });
                }else{
                    // A null result is handled like onLoadError: stopLoading(false) leaves the
                    // loading view on screen so a tap can retry.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.stopLoading(false);
                        }
                    });
                }
            }

            @Override
            public void onLoadError(int code, String msg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.stopLoading(false);
                    }
                });
            }

            @Override
            public void onLoadStart(int code) {

            }

            @Override
            public void onLoadFinish(int code) {

            }
        });
    }

    /**
     * Removes any ad views from both containers, top and bottom.
     */
    public void clearAdViews(){
        topAdContainer.removeAllViews();
        adContainer.removeAllViews();

    }

    public void onShow() {
    }

    public void onHide() {
    }
}
