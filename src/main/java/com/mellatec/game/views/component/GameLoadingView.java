/*
 * Shows a game's icon and name as a loading card. The constructors inflate a layout into this view
 * and keep its name text and rounded icon, and bind then fills them, loading the icon through
 * Glide.
 */
package com.mellatec.game.views.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.mellatec.game.R;
import com.mellatec.game.support.DisplayUtil;

import java.util.Random;

public class GameLoadingView extends RelativeLayout {
    public GameLoadingView(Context context) {
        super(context);
        initViews();
    }

    public GameLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private final String className = GameLoadingView.class.getSimpleName();

    Random random = new Random();
    TextView nameView;
    RoundImageView iconView;

    /**
     * Every constructor calls this, so the inflated children and the 8 dp radius on all four
     * corners are in place before bind can run.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.game_loading_view, this);
        nameView = (TextView) findViewById(R.id.game_name_view);
        iconView = (RoundImageView) findViewById(R.id.game_icon_view);
        iconView.setAllRadius(true);
        iconView.setRadius(DisplayUtil.dpToPx(getContext(), 8));
    }

    public void bind(String url, String name){
        // An empty or null url skips the image request and leaves the icon as it was, while the
        // name below is still set.
        if (!TextUtils.isEmpty(url)){
            int itemSize = DisplayUtil.dpToPx(getContext(), 81);
            // Center crop at high priority, sized to an 81 dp square converted to pixels by
            // DisplayUtil.
            RequestOptions mOptions = new RequestOptions().centerCrop().priority(Priority.HIGH).override(itemSize);
            Glide.with(this).load(url).apply(mOptions).into(iconView);
        }
        nameView.setText(name);
    }
    /**
     * Removes the inflated children, but nameView and iconView still point at them, so a later
     * bind updates views that are no longer shown.
     */
    public void clearViews(){
        this.removeAllViews();
    }

}
