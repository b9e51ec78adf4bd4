/*
 * TextView that lays out the text itself with StaticLayout, given a width and a line limit. When
 * the text runs past the limit, it shows the first lines cut with an ellipsis and a clickable more
 * link that restores the full text.
 */
package com.mellatec.game.views.component;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mellatec.game.R;

/**
 * 可展开的文本, 超过指定行数时折叠并显示"More"
 */
public class ExpandTextView extends TextView {

    private static final String ELLIPSIS = "... ";

    int textWidth;
    /**
     * At this default no text can exceed the limit, so setCloseText shows it whole.
     */
    int parentMaxLine = Integer.MAX_VALUE;
    CharSequence fullText = "";

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Needed for the ClickableTextSpan on the more link to receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 文本排版宽度(px)
     */
    public void initWidth(int px) {
        textWidth = px;
    }

    /**
     * 折叠时显示的行数
     */
    public void setParentMaxLine(int n) {
        parentMaxLine = n;
    }

    public void setCloseText(CharSequence text) {
        fullText = text == null ? "" : text;
        // Without a positive width and line limit there is nothing to measure against, so the text
        // is shown whole.
        if (textWidth <= 0 || parentMaxLine <= 0) {
            setText(fullText);
            return;
        }
        String more = getResources().getString(R.string.more);
        TextPaint paint = getPaint();
        StaticLayout layout = new StaticLayout(fullText, paint, textWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() <= parentMaxLine) {
            setText(fullText);
            return;
        }

        // 最后一行截断, 留出 "... more" 的位置
        int lastStart = layout.getLineStart(parentMaxLine - 1);
        int lastEnd = layout.getLineEnd(parentMaxLine - 1);
        // Room left for the last line: a 600 px width with 120 px taken by the ellipsis and label
        // leaves 480 px, and none is kept if that room is not positive.
        float available = textWidth - paint.measureText(ELLIPSIS + more);
        int count = available > 0 ? paint.breakText(fullText, lastStart, lastEnd, true, available, null) : 0;
        int end = lastStart + count;
        // Drops trailing whitespace so the ellipsis follows the last word directly.
        while (end > 0 && Character.isWhitespace(fullText.charAt(end - 1))) {
            end--;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(fullText.subSequence(0, end)).append(ELLIPSIS);
        int moreStart = builder.length();
        builder.append(more);
        builder.setSpan(new ClickableTextSpan(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifts any max line setting so the view itself does not cut the full text.
                setMaxLines(Integer.MAX_VALUE);
                setText(fullText);
            }
        }), moreStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }
}
