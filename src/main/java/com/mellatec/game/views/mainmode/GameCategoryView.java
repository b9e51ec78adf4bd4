/*
 * Shows a looping carousel of game banner cards with a row of indicator dots below it. setData
 * copies the list, sizes the pager from the screen width, builds one dot per item and gives the
 * pager a separate copy, which cardFactory turns into clickable rounded images. Because the view
 * listens to its own pager, onPageSelected keeps the dots in step and reports each page view. The
 * host drives auto-scrolling through refreshAd and pauseBanner, and refreshAd also compares a
 * stored timestamp with an interval from AdStrategyManager before calling loadAd.
 */
package com.mellatec.game.views.mainmode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.mellatec.game.R;
import com.mellatec.game.activity.GameDetailActivity;
import com.mellatec.game.model.BaseItem;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.support.SpUtils;
import com.mellatec.game.cache2.AdStrategyManager;
import com.mellatec.game.cache2.EventReporter;
import com.mellatec.game.views.component.RoundImageView;
import com.mellatec.game.views.component.card.CardItemFactory;
import com.mellatec.game.views.component.card.CardViewPager;

import java.util.ArrayList;
import java.util.List;

public class GameCategoryView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final String TAG = GameCategoryView.class.getSimpleName();

    CardViewPager viewPager;
    LinearLayout indicatorLayout;
    int dotSize;
    int dotPadding;
    /**
     * Snapshot of the latest non-empty list given to setData; its size sets how many indicator
     * dots exist.
     */
    List<BaseItem> items;
    int itemPadding;

    public GameCategoryView(Context context) {
        this(context, null);
    }

    public GameCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflating into this view attaches the layout's children, so it must run before the
        // findViewById lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.game_banner_layout, this);
        viewPager = (CardViewPager) findViewById(R.id.banner_cardpager);
        viewPager.setLoop(true);
        viewPager.setCardOffset(180, 0);
        viewPager.setCardPadding(30);
        viewPager.setCardMargin(10);
        // Registering this view routes page changes to onPageSelected, which updates the dots.
        viewPager.addOnPageChangeListener(this);

        // Dot size and padding are converted from dp to pixels once here and reused for every dot
        // that setData builds.
        dotSize = DisplayUtil.dpToPx(getContext(), 13);
        dotPadding = DisplayUtil.dpToPx(getContext(), 3);
        indicatorLayout = (LinearLayout) findViewById(R.id.banner_indicator);
        items = new ArrayList<>();
    }

    public void setData(List<BaseItem> list){
        // A null or empty list returns at once, leaving the previous cards, dots and items in
        // place.
        if(list == null || list.size() == 0){
            return;
        }

        Resources resources = getResources();
        int width = resources.getDisplayMetrics().widthPixels;
        // Keeps a 375:172 width-to-height ratio, multiplying before dividing so integer division
        // loses less; a 1080 px screen gives 172 * 1080 / 375 = 495 px.
        int height = 172  * width / 375;

        items.clear();
        items.addAll(list);
        viewPager.getLayoutParams().height = height;
        // Old dots are removed first so repeated setData calls do not pile up extra dots.
        indicatorLayout.removeAllViews();

        // One dot per item, all starting in the normal image; onPageSelected later swaps in the
        // highlighted one.
        for(int i=0; i<items.size(); i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.mipmap.gamebanner_round_n);
            imageView.setPadding(dotPadding, 0, dotPadding, 0);
            LayoutParams layoutParams = new LayoutParams(dotSize, dotSize);
            indicatorLayout.addView(imageView, layoutParams);
        }

        // The pager gets its own list, so the items.clear() in a later setData does not empty the
        // list the pager was given.
        List<BaseItem> itemList = new ArrayList<>();
        itemList.addAll(items);
        viewPager.setCards(cardFactory, itemList);
        viewPager.setCurrentItem(0);
        if(items.size() >= 1){
            viewPager.startLoop();
        }
    }

    /**
     * Called by CardViewPager for each card with its item and position; only items whose status is
     * 1 get a view, and every other status returns null.
     */
    CardItemFactory<BaseItem> cardFactory = new CardItemFactory<BaseItem>() {
        @Override
        public View createView(final Context context, BaseItem baseItem, int position) {
            if(baseItem.getStatus() == 1){
                RoundImageView imageView = new RoundImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setRadius(DisplayUtil.dpToPx(GameCategoryView.this.getContext(), 8));
                imageView.setAllRadius(true);
                imageView.initPlaceholder();
                // The cast assumes every status-1 item is a GameItemBean; any other BaseItem
                // subtype with status 1 would throw ClassCastException.
                final GameItemBean gameItem = (GameItemBean) baseItem;
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                // override with a single size asks Glide for a square decode of screen width by
                // screen width, which centerCrop then fills.
                RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH).override(width);
                Glide.with(GameCategoryView.this.getContext()).load(gameItem.featureImage).apply(options).into(imageView);
                // A tap opens the detail screen with the game's id and title and the source
                // "bigcard", then reports the click as "id_name".
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GameDetailActivity.class);
                        intent.putExtra("game_id_key", gameItem.gameId);
                        intent.putExtra("game_title_key", gameItem.gameName);
                        intent.putExtra("pager_open_source", "bigcard");
                        context.startActivity(intent);
                        EventReporter.getInstance().sendEvent("enter_the_gamedetail_click", gameItem.gameId+"_"+gameItem.gameName, "bigcard");
                    }
                });
                return imageView;
            }
            return null;
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.i("GameBannerView", "onpageSelected:" + position);
        // The dot whose index equals position is highlighted and all others are reset, so at most
        // one dot is highlighted; a position past the last dot highlights none.
        for(int i=0; i<indicatorLayout.getChildCount(); i++){
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            if(i == position){
                imageView.setImageResource(R.mipmap.gamebanner_round_h);
            }else{
                imageView.setImageResource(R.mipmap.gamebanner_round_n);
            }
        }
        // The reported value is 1-based, so the first page is sent as "1".
        EventReporter.getInstance().sendEvent("top_bigcard_pv", "", String.valueOf(position + 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Restarts auto-scrolling, then decides whether enough time has passed since the stored
     * timestamp to call loadAd.
     */
    public void refreshAd(){
        viewPager.startLoop();

        // A missing value reads as 0, so the elapsed time becomes the whole current epoch time in
        // milliseconds.
        long time = SpUtils.getLong(getContext(), "ulike_game_data", "main_load_ad_time", 0L);
        long currentTime = System.currentTimeMillis();
        // stored time lies in the future: reset it
        if (currentTime - time < 0) {
            // Only the stored value is reset; the local time keeps the future value, so the
            // difference below is negative and loadAd is skipped on this call.
            SpUtils.putLong(getContext(), "ulike_game_data", "main_load_ad_time", currentTime);
        }

        // Both sides are in milliseconds; with an interval of 60000 and a timestamp stored 100000
        // ms ago, 100000 >= 60000 and loadAd runs.
        if (System.currentTimeMillis() - time >= AdStrategyManager.peekInstance().getParams().getMainAdInterval()) {
            loadAd();
        }
    }


    public void loadAd() {

    }

    /**
     * Stops auto-scrolling; refreshAd starts it again.
     */
    public void pauseBanner(){
        viewPager.stopLoop();
    }
}
