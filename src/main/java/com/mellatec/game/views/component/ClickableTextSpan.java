/*
 * Click span that colors its text from a color resource, drops the underline and forwards clicks
 * to an optional listener. The two-argument constructor falls back to the main color.
 */
package com.mellatec.game.views.component;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;

import com.mellatec.game.R;

public class ClickableTextSpan extends ClickableSpan {

    OnClickListener listener;

    private Context context;
    private int colorResId;

    public ClickableTextSpan(Context context, OnClickListener listener) {
        this(context, listener, R.color.main_color);
    }

    public ClickableTextSpan(Context context, OnClickListener listener, int colorId){
        this.listener = listener;
        this.context = context;
        this.colorResId = colorId;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The color is resolved from resources on every draw-state update, so colorResId must be a
        // color resource id.
        textPaint.setColor(context.getResources().getColor(colorResId));
        textPaint.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {
        // A null listener turns clicks into no-ops.
        if (listener != null) {
            listener.onClick(view);
        }
    }

}
