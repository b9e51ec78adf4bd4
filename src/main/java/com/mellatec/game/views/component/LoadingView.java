/*
 * Overlay with a centred spinner and a centred retry label, one shown at a time. startLoading
 * shows the spinner, and stopLoading hides it and shows the label only on failure. A loading flag
 * records which phase is active.
 */
package com.mellatec.game.views.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellatec.game.R;

/**
 * 加载中 / 点击重试
 */
public class LoadingView extends FrameLayout {

    ProgressBar progressBar;
    TextView retryView;
    boolean loading;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        progressBar = new ProgressBar(getContext());
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 点击由外部设置在LoadingView本身上
        retryView = new TextView(getContext());
        retryView.setText(R.string.tryagain);
        retryView.setGravity(Gravity.CENTER);
        retryView.setClickable(false);
        retryView.setFocusable(false);
        // Hidden until a failed stopLoading, so a new view starts with the spinner visible while
        // the loading flag is still false.
        retryView.setVisibility(GONE);
        addView(retryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startLoading() {
        loading = true;
        progressBar.setVisibility(VISIBLE);
        retryView.setVisibility(GONE);
    }

    /**
     * @param ok 加载成功; 失败时显示重试文字
     */
    public void stopLoading(boolean ok) {
        loading = false;
        progressBar.setVisibility(GONE);
        // A successful stop leaves both children hidden.
        retryView.setVisibility(ok ? GONE : VISIBLE);
    }

    public boolean isLoading() {
        // True only between startLoading and the next stopLoading.
        return loading;
    }
}
