/*
 * Adds spacing around game items in a RecyclerView grid by setting item offsets only, and gives
 * the other entries of MainGameListAdapter no gap. getItemOffsets asks the adapter which positions
 * are game items and how many non-game items there are, and turns each position into an index
 * among game items only. It then uses getSpanCount, isLastRow and isLastColumn to decide whether
 * to add a right or bottom gap to the left and top gap that every game item gets. The drawable and
 * size set in the constructor are shared with drawHorizontal and drawVertical, which paint strips
 * beside each visible child onto a canvas.
 */
package com.mellatec.game.views.mainmode.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.mellatec.game.support.DisplayUtil;

/**
 * 游戏列表分割线
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private ColorDrawable divider;

    /**
     * Gap width in pixels, 5dp converted for the device density, used for each side of an offset
     * and as the thickness of drawn strips.
     */
    private int dividerSize;

    /**
     * Supplies isGameItem and getNoGameItemCount, so offsets apply only to game entries.
     */
    MainGameListAdapter adapter;
    public GridDividerDecoration(Context context, MainGameListAdapter adapter) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = new ColorDrawable(0x990099);
        dividerSize = DisplayUtil.dpToPx(context, 5.0F);

        a.recycle();
        this.adapter = adapter;
    }

    /**
     * 获取列数
     */
    private int getSpanCount(RecyclerView parent) {
        // Stays -1 for any other layout manager; the last-row and last-column checks only take a
        // modulus by it inside their grid branches, so -1 never reaches one there.
        int spanCount = -1;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();

        }
        return spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // 只通过偏移留出间距，不绘制
    }

    /**
     * Paints a strip dividerSize tall under each visible child, from its left margin edge to
     * dividerSize past its right margin, so it also covers the corner where a vertical strip would
     * meet it.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Paints a strip dividerSize wide just right of each visible child, spanning its height
     * including top and bottom margins.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // A column ends where the 1-based position is a multiple of spanCount; with 3 spans
            // that is positions 2, 5 and 8.
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)
                {
                    return true;
                }
            } else {
                // Columns run across in a horizontal staggered grid, so the last column is the
                // items past the count rounded down to a multiple of spanCount; 10 items and 3
                // spans give 9, so only position 9.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            }

        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Rounds the count down to full rows, then marks the last full row and any remainder;
            // 10 items and 3 spans give 9 - 3 = 6, so positions 6 to 9 count as last row.
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount - spanCount) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            } else {
                // Horizontal staggered grids swap the roles, so the modulo test used for columns
                // here marks the last row.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPos = parent.getChildAdapterPosition(view);

        // Positions that isGameItem rejects get no spacing at all.
        if (!(adapter.isGameItem(itemPos))) {
            outRect.set(0, 0, 0, 0);
        } else {
            // Count and position are rebased to game items only, so the grid arithmetic starts at
            // 0 with the first game item.
            final int itemCount = (parent.getAdapter().getItemCount() - adapter.getNoGameItemCount());
            int position = itemPos - adapter.getNoGameItemCount();
            int spanCount = getSpanCount(parent);

            if (isLastRow(parent, position, spanCount, itemCount)) // 最后一行
            {
                // The result depends only on position, so each pass writes the same rect.
                for (int i = 0; i < spanCount; i++) {
                    if (isLastColumn(parent, position, spanCount, itemCount)) {
                        // Last row and last column: a gap on all four sides closes the grid's
                        // bottom-right corner.
                        outRect.set(dividerSize, dividerSize, dividerSize, dividerSize);
                    } else { // 不是最后一列
                        outRect.set(dividerSize, dividerSize, 0, dividerSize);
                    }
                }
            } else if (isLastColumn(parent, position, spanCount, itemCount))// 最后一列
            {
                outRect.set(dividerSize, dividerSize, dividerSize, 0);
            } else {
                // Interior items get only left and top gaps; the neighbour to the right or below
                // supplies the other side.
                outRect.set(dividerSize, dividerSize, 0, 0);
            }
        }
    }
}
