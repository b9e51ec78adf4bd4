/*
 * Shows a list of items as swipeable cards, building each page through a CardItemFactory and
 * optionally advancing on a timer. Padding and offset setters leave neighbouring cards visible at
 * the edges. Auto-advance needs setLoop(true) before startLoop, and each tick rechecks the flag.
 */
package com.mellatec.game.views.component.card;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 卡片轮播
 */
public class CardViewPager extends ViewPager {

    private static final long LOOP_INTERVAL = 3000;

    boolean loop;
    int offsetX;
    int offsetY;
    int cardPadding;

    Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Returns without rescheduling when looping is off or there are no pages, which ends
            // the chain.
            if (!loop || adapter == null || adapter.getCount() == 0) {
                return;
            }
            // Wraps to the first card after the last: with 4 cards, index 3 becomes (3 + 1) % 4 =
            // 0.
            setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            postDelayed(this, LOOP_INTERVAL);
        }
    };

    public CardViewPager(Context context) {
        super(context);
    }

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setCardOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        applyPadding();
    }

    public void setCardPadding(int padding) {
        cardPadding = padding;
        applyPadding();
    }

    public void setCardMargin(int margin) {
        setPageMargin(margin);
    }

    private void applyPadding() {
        // Each side gets half its offset, so offsetX 40 with padding 10 gives 30 left and 30
        // right.
        setPadding(cardPadding + offsetX / 2, cardPadding + offsetY / 2,
                cardPadding + offsetX / 2, cardPadding + offsetY / 2);
        // Lets adjacent pages draw into the padding instead of being clipped.
        setClipToPadding(false);
    }

    public <T> void setCards(final CardItemFactory<T> factory, final List<T> items) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = factory.createView(getContext(), items.get(position), position);
                // A null from the factory becomes an empty placeholder, so addView never receives
                // null.
                if (view == null) {
                    view = new View(getContext());
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void startLoop() {
        // Clears any pending tick first so repeated calls never run two loops at once.
        removeCallbacks(loopRunnable);
        if (loop) {
            postDelayed(loopRunnable, LOOP_INTERVAL);
        }
    }

    public void stopLoop() {
        removeCallbacks(loopRunnable);
    }
}
