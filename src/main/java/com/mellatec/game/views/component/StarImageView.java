/*
 * Image view for one rating star that switches between a filled and a gray star image through
 * setState.
 */
package com.mellatec.game.views.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mellatec.game.R;

/**
 * 星级
 */
public class StarImageView extends ImageView {

    Context context;
    public StarImageView(Context context, AttributeSet attrs) {
        // Both shorter constructors chain into the three-argument one, which already stores the
        // context.
        this(context, attrs, 0);
        this.context = context;
    }

    public StarImageView(Context context) {
        this(context, null);
        this.context = context;
    }

    public StarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Pass true for the filled star and false for the gray one.
     */
    public void setState(boolean selected){
        if (selected){
            this.setImageResource(R.mipmap.star);
        }else{
            this.setImageResource(R.mipmap.star_gray);
        }
    }
}
