/*
 * Overlay view for the circle feed that switches between three display modes and forces its own
 * height to match. Child views are looked up once in onFinishInflate, so every show and listener
 * method needs inflation to have finished first. showMessage, showCompactLayout and showFullLayout
 * each set which parts are visible, pick curHeight from the two dimension-resource heights and
 * request a new layout. onMeasure then gives the children an exact height of curHeight, or zero
 * when fixed height is off, and that becomes the view's own height.
 */
package com.meltavex.mimi.android.fragment.feed.circle;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

/**
 * 朋友圈,蒙层View
 *
 */

public class CircleNoneDataView extends RelativeLayout{

    /**
     * 缩小后的高度
     */
    private int minHeight;
    /**
     * 展开后的高度
     */
    private int maxHeight;
    /**
     * 当前布局的高度
     */
    private int curHeight;
    private RelativeLayout inviteAttensionLayout;

    private TextView circleHintText;
    private Button circleHintButton;

    private TextView circleNameText;
    private TextView circleNoneDataTextView;
    /**
     * 是否使用固定的高度。false 表示高度为 0。 true 表示使用 curHeight
     */
    private boolean isUseFixedHeight = true;

    /**
     * Both heights are read from dimension resources and truncated to int. The view starts at the
     * expanded height, so a measure before any show call already uses maxHeight.
     */
    public CircleNoneDataView(final Context context,AttributeSet attrs) {
        super(context, attrs);
        maxHeight =(int)getResources().getDimension(R.dimen.circle_none_data_view_max_height);
        minHeight =(int)getResources().getDimension(R.dimen.circle_none_data_view_min_height);
        curHeight = maxHeight;
    }

    /**
     *  设置蒙层里的提示内容(和点击事件无关)
     */
    public final void showMessage(String text)
    {
        // The message text and the invite layout become visible while the foreground is hidden, so
        // the message shows at the expanded height.
        this.circleNoneDataTextView.setVisibility(View.VISIBLE);
        this.circleNoneDataTextView.setText(text);
        this.inviteAttensionLayout.setVisibility(View.VISIBLE);
        this.findViewById(R.id.circle_no_data_foreground).setVisibility(View.GONE);
        //重新布局
        this.isUseFixedHeight = true;
        this.curHeight = this.maxHeight;
        // Both calls are needed: requestLayout makes onMeasure run again with the new curHeight,
        // and invalidate redraws the changed visibility.
        this.requestLayout();
        this.invalidate();
    }

    /**
     * 设置当前绑定的对人的朋友圈名字。如果名字为空，则显示 “目前没有绑定任何圈子”
     */
    public final void setCircleName(String name){
        // TextUtils.isEmpty treats null and an empty string alike, so both give the fixed fallback
        // text. Otherwise the name is put into the format string resource and the result is parsed
        // as HTML, so markup in either one is rendered.
        if(TextUtils.isEmpty(name)){
            this.circleNameText.setText("目前没有绑定任何圈子");
        }else{
            String text =getResources().getString(R.string.circle_name_hint_text, name);
            this.circleNameText.setText(Html.fromHtml(text));
        }
    }


    /**
     * 隐藏蒙层的提示文字和按钮，不隐藏背景色，使用缩小后的高度
     */
    public final void showCompactLayout(){
        // Unlike showFullLayout, the foreground stays hidden and the height drops to minHeight,
        // leaving only the invite layout visible.
        circleNoneDataTextView.setVisibility(View.GONE);

        this.inviteAttensionLayout.setVisibility(View.VISIBLE);
        this.findViewById(R.id.circle_no_data_foreground).setVisibility(View.GONE);
        //重新布局
        this.isUseFixedHeight = true;
        this.curHeight = this.minHeight;
        this.requestLayout();
        this.invalidate();
    }
    
    /**
     * 显示蒙版全景（按钮等）
     */
    public final void showFullLayout(){
    	circleNoneDataTextView.setVisibility(View.GONE);

        this.inviteAttensionLayout.setVisibility(View.VISIBLE);
        // The steps match showCompactLayout, except that the foreground is shown and the height
        // goes back to maxHeight.
        this.findViewById(R.id.circle_no_data_foreground).setVisibility(View.VISIBLE);
        //重新布局
        this.isUseFixedHeight = true;
        this.curHeight = this.maxHeight;
        this.requestLayout();
        this.invalidate();
    }

    /**
     * 设置点击 layout 内容区域 的回调，可以设置为空，表示不响应点击事件
     */
    public final void setContentClickListener(OnClickListener listener)
    {
        inviteAttensionLayout.setOnClickListener(listener);
    }

    /**
     * 设置点击按钮的回调
     */
    public final void setActionClickListener(OnClickListener listener)
    {
        circleHintButton.setOnClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs once the XML children exist, and every field the public methods use is
        // assigned here, so calling them earlier would hit null fields.
        inviteAttensionLayout = (RelativeLayout) findViewById(R.id.circle_no_data_foreground_invite_attention);
        circleHintText = (TextView) findViewById(R.id.circle_no_data_hint_text);
        circleHintButton = (Button) findViewById(R.id.circle_no_data_login_btn);
        circleNoneDataTextView = (TextView)findViewById(R.id.circle_no_data_msg);

        String text = getResources().getString(R.string.circle_name_hint_text_none);
        circleNameText = (TextView)findViewById(R.id.circle_name_hint_text);

        // The hint comes from a string resource parsed as HTML, so its markup renders as styled
        // text.
        circleHintText.setText(Html.fromHtml(text));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a zero default takes the spec size for EXACTLY and AT_MOST, and zero
        // for UNSPECIFIED; only the width is kept from this call.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();

        int childHeightSpec = 0;
        // Because the children get an exact height, the layout measures itself at exactly
        // curHeight whatever its content asks for. For example, the height is 100px after
        // showCompactLayout if minHeight resolves to 100px.
        if(this.isUseFixedHeight){
            childHeightSpec = MeasureSpec.makeMeasureSpec(curHeight,
                    MeasureSpec.EXACTLY);
        }else{
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.EXACTLY);
        }
        // The width is forced to exact too, so the children span the full measured width even when
        // the parent passed AT_MOST.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, childHeightSpec);
    }

}
