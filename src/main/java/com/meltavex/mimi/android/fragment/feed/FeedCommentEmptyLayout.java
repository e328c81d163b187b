/*
 * Shows an icon and text for an empty comment list, measuring itself either to the detail header
 * height or to zero height.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

public class FeedCommentEmptyLayout extends RelativeLayout
{
    private ImageView iconView;
    private TextView textView;
    /**
     * Only positive versus zero matters, since onMeasure reads it as a switch; toggling it takes
     * effect at the next measure pass.
     */
    private int extraHeight = 60;

    public FeedCommentEmptyLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public final void hideExtraHeight()
    {
        extraHeight  = 0;
    }
    
    public final void showExtraHeight()
    {
        extraHeight  = 60;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        textView = (TextView) findViewById(R.id.feed_comment_empty_text);
        iconView = (ImageView) findViewById(R.id.feed_comment_empty_icon);
    }

    /**
     * Width comes from the parent spec via getDefaultSize, which yields 0 under UNSPECIFIED.
     * Height is forced exactly to feed_detail_header_height while extraHeight is positive, else to
     * 0, and children are measured inside these exact specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int newWidth = getMeasuredWidth();
        int newHeight = 0;
        if(extraHeight> 0)
        {
            newHeight= (int) getResources().getDimension(R.dimen.feed_detail_header_height);;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));

    }

    public final void setIcon(int icon)
    {
        iconView.setImageResource(R.drawable.feed_comment_empty_icon);
    }

    public final void setText(String text)
    {
        this.textView.setText(text);
    }
}
