/*
 * Draws an image view clipped to a shape with rounded top corners, and rounded bottom corners too
 * when allRadius is set, over a light gray fill with an optional centered logo placeholder. The
 * same path is rebuilt and clipped in both onDraw and dispatchDraw, so the view's own content and
 * its children share the shape.
 */
package com.mellatec.game.views.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.mellatec.game.UlikeGameApplication;
import com.mellatec.game.support.DisplayUtil;

public class RoundImageView extends RecycleImageView {

    int radius;

    boolean allRadius;//是否4个圆角

    float viewWidth;
    float viewHeight;

    Drawable placeholder;
    Rect drawBounds = new Rect();
    int drawableWidth;
    int drawableHeight;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Below API 18, clipPath is not supported on hardware-accelerated canvases, so the view draws
     * in software there.
     */
    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Builds the placeholder once, and only when the application has a logo bitmap. It is 60 dp
     * wide, with a height kept at a 180:210 ratio, multiplied before dividing so integer math
     * keeps precision: a width of 180 px gives a height of 210 px.
     */
    public void initPlaceholder() {
        Bitmap bitmap = UlikeGameApplication.getInstance().getLogoBitmap();
        if (bitmap != null && placeholder == null) {
            drawableWidth = DisplayUtil.dpToPx(getContext(), 60);
            drawableHeight = drawableWidth*210/180;
            placeholder = new BitmapDrawable(bitmap);
        }
    }

    public void setRadius(int radius){
        this.radius = radius;
    }

    public void setAllRadius(boolean isAllRadius){
        allRadius = isAllRadius;

    }
    protected void onDraw(Canvas canvas){
        try {
            viewWidth = getWidth();
            viewHeight = getHeight();
            Path path = new Path();
            // With allRadius off, the right and left edges run to the exact bottom corners and the
            // two bottom quads collapse into straight segments, so only the top corners curve. For
            // a 100 px wide view with radius 10, the top edge spans x 10 to 90 and then curves
            // down to (100, 10).
            path.moveTo(radius, 0);
            path.lineTo(viewWidth - radius, 0);
            path.quadTo(viewWidth, 0, viewWidth, radius);
            path.lineTo(viewWidth, allRadius?viewHeight - radius:viewHeight);
            path.quadTo(viewWidth, viewHeight, viewWidth - radius, viewHeight);
            path.lineTo(radius, viewHeight);
            path.quadTo(0, viewHeight, 0, allRadius?viewHeight - radius:viewHeight);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
            canvas.drawColor(0xffeeeeee);
            // The placeholder is drawn before super.onDraw so the superclass drawing lies on top
            // of it. Its bounds are centered: a 243 px wide view and a 180 px drawable give left
            // 31 and right 211.
            if (placeholder != null) {
                drawBounds.left = (getWidth()-drawableWidth)/2;
                drawBounds.right = drawBounds.left + drawableWidth;
                drawBounds.top = (getHeight()-drawableHeight)/2;
                drawBounds.bottom= drawBounds.top + drawableHeight;
                placeholder.setBounds(drawBounds);
                placeholder.draw(canvas);
            }
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }
    protected void dispatchDraw(Canvas canvas){
        try {
            viewWidth = getWidth();
            viewHeight = getHeight();
            Path path = new Path();
            path.moveTo(radius, 0);
            path.lineTo(viewWidth - radius, 0);
            path.quadTo(viewWidth, 0, viewWidth, radius);
            path.lineTo(viewWidth, allRadius?viewHeight - radius:viewHeight);
            path.quadTo(viewWidth, viewHeight, viewWidth - radius, viewHeight);
            path.lineTo(radius, viewHeight);
            path.quadTo(0, viewHeight, 0, allRadius?viewHeight - radius:viewHeight);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            // Clips children drawn by the superclass to the same shape as onDraw.
            canvas.clipPath(path);
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }
}
