/*
 * Arranges children left to right and wraps them into a new row when the next one would overflow
 * the width, then aligns the rows as a block by the layout's gravity and each child within its row
 * by its own gravity. onMeasure sizes the children and sums row heights on top of a 35dp base;
 * onLayout splits the measured children into rows again, filling three parallel lists, and places
 * each child, stretching those with MATCH_PARENT height to their row height. The layout gravity
 * comes from the FlowLayout styleable and defaults to top-start.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.SettingBindActivity;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class FlowLayout extends ViewGroup {
    private static boolean isApi14OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private int mGravity;
    /**
     * Parallel lists indexed by row: the views of each row, the x offset of its first child and
     * its height; they are cleared and refilled on each onLayout.
     */
    private final List rows;
    private final List rowLeftOffsets;
    private final List rowHeights;

    public FlowLayout(Context context) {
        super(context);

        mGravity = Gravity.TOP | (isApi14OrLater() ? Gravity.START : Gravity.LEFT);

	    rows = new ArrayList();
	    rowHeights = new ArrayList();
	    rowLeftOffsets = new ArrayList();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

	    mGravity = Gravity.TOP | (isApi14OrLater() ? Gravity.START : Gravity.LEFT);

	    rows = new ArrayList();
	    rowHeights = new ArrayList();
	    rowLeftOffsets = new ArrayList();

	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);

	    // A value of 0 or less, or one equal to the default, leaves the top-start default in
	    // place.
	    int gravity = a.getInt(0, -1);
	    if(gravity > 0 && mGravity != gravity) {
		    // A missing horizontal or vertical half is filled with start or top.
		    if((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
			    gravity |= (isApi14OrLater()?Gravity.START:Gravity.LEFT);
		    }

		    if((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
			    gravity |= Gravity.TOP;
		    }

		    mGravity = gravity;
		    requestLayout();
	    }
	    a.recycle();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
	    // Both -1, so a child added without params fills the layout both ways.
	    return new FlowLayout$LayoutParams(-1, -1);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // These factories produce the FlowLayout$LayoutParams type that onMeasure and onLayout
        // cast each child's params to.
        return new FlowLayout$LayoutParams(this.getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
	    return new FlowLayout$LayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.rows.clear();
	    this.rowHeights.clear();
	    this.rowLeftOffsets.clear();
	    // Padding is not taken into account; rows wrap against the full view width.
	    int width = this.getWidth();
	    int height = this.getHeight();
	    List row = new ArrayList();
	    float childFrom;
	    // Fraction of a row's spare width placed before it. Width 300 and row width 200 give 0, 50
	    // or 100 for start, CENTER_HORIZONTAL and RIGHT.
	    switch(this.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.CENTER_HORIZONTAL:
			childFrom = 0.5F;
			break;
		case Gravity.RIGHT:
			childFrom = 1.0F;
			break;
		default:
			childFrom = 0.0F;
	    }

	    // split the visible children into rows that fit the width
	    int rowsHeightSum = 0;
	    int rowWidth = 0;
	    int rowHeight = 0;

	    for(int i = 0; i < this.getChildCount(); ++i) {
		    View child = this.getChildAt(i);
		    // Gone children take no space.
		    if(child.getVisibility() != View.GONE) {
			    FlowLayout$LayoutParams lp = (FlowLayout$LayoutParams)child.getLayoutParams();
			    int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			    int childHeight = lp.topMargin + (child.getMeasuredHeight() + lp.bottomMargin);
			    // A child that would pass the right edge closes the current row, records its
			    // height and offset, and starts a new row with itself; widths include margins, so
			    // with width 300 and children 120, 120 and 120 wide the rows hold two and one.
			    if(rowWidth + childWidth > width) {
				    this.rowHeights.add(Integer.valueOf(rowHeight));
				    this.rows.add(row);
				    this.rowLeftOffsets.add(Integer.valueOf((int)((width - rowWidth) * childFrom)));
				    rowsHeightSum += rowHeight;
				    rowHeight = 0;
				    rowWidth = 0;
				    row = new ArrayList();
			    }

			    rowWidth += childWidth;
			    rowHeight = Math.max(rowHeight, childHeight);
			    row.add(child);
		    }
	    }

	    // The last row is closed after the loop, so there is always at least one row, empty when
	    // every child is gone.
	    this.rowHeights.add(Integer.valueOf(rowHeight));
	    this.rows.add(row);
	    this.rowLeftOffsets.add(Integer.valueOf((int)(childFrom * (float)(width - rowWidth))));
	    int contentHeight = rowsHeightSum + rowHeight;
	    int childTop;
	    // The whole block of rows moves by its spare height: with height 200 and rows summing to
	    // 120, CENTER_VERTICAL starts at 40 and BOTTOM at 80.
	    switch(this.mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.CENTER_VERTICAL:
			childTop = (height - contentHeight) / 2;
			break;
		case Gravity.BOTTOM:
			childTop = height - contentHeight;
			break;
		default:
			childTop = 0;
	    }

	    int childCount = this.rows.size();
	    int rowIndex = 0;
	    int currentTop = 0;

	    while(rowIndex < childCount) {
		    int currentRowHeight = ((Integer)this.rowHeights.get(rowIndex)).intValue();
		    List currentRow = (List)this.rows.get(rowIndex);
		    int currentLeft = ((Integer)this.rowLeftOffsets.get(rowIndex)).intValue();
		    int rowChildCount = currentRow.size();

		    for(int j = 0; j < rowChildCount; ++j) {
			    View current = (View)currentRow.get(j);
			    if(current.getVisibility() != View.GONE) {
				    FlowLayout$LayoutParams currentLayoutParams = (FlowLayout$LayoutParams)current.getLayoutParams();
				    // MATCH_PARENT-height children are measured again at exactly the row height
				    // less their vertical margins, so a 60px row with 5px margins gives 50px; the
				    // width stays the measured one or becomes a fixed layout width.
				    if(currentLayoutParams.height == -1) {
					    int widthMode;
					    int widthSize;
					    if(currentLayoutParams.width == -1) {
						    widthMode = MeasureSpec.EXACTLY;
						    widthSize = current.getMeasuredWidth();
					    } else if(currentLayoutParams.width >= 0) {
						    widthMode = MeasureSpec.EXACTLY;
						    widthSize = currentLayoutParams.width;
					    } else {
						    widthMode = MeasureSpec.AT_MOST;
						    widthSize = current.getMeasuredWidth();
					    }

					    current.measure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
							    MeasureSpec.makeMeasureSpec(currentRowHeight - currentLayoutParams.topMargin
									    - currentLayoutParams.bottomMargin, MeasureSpec.EXACTLY));
				    }

				    int currentWidth = current.getMeasuredWidth();
				    int currentHeight = current.getMeasuredHeight();
				    int gravityOffset = 0;
				    // Only an exact CENTER_VERTICAL, CENTER or BOTTOM value moves the child, and
				    // combined values such as BOTTOM|LEFT keep it at the row top; in a 60px row a
				    // 40px child without margins moves 10 for center and 20 for bottom.
				    if(Gravity.isVertical(currentLayoutParams.gravity)) {
					    switch(currentLayoutParams.gravity) {
						case Gravity.CENTER_VERTICAL:
						case Gravity.CENTER:
							gravityOffset = (currentRowHeight - currentHeight - currentLayoutParams.topMargin - currentLayoutParams.bottomMargin) / 2;
							break;
						case Gravity.BOTTOM:
							gravityOffset = currentRowHeight - currentHeight - currentLayoutParams.topMargin - currentLayoutParams.bottomMargin;
							break;
						default:
							break;
					    }
				    }

				    current.layout(currentLayoutParams.leftMargin + currentLeft, currentLayoutParams.topMargin + currentTop + gravityOffset + childTop, currentLeft + currentWidth + currentLayoutParams.leftMargin, gravityOffset + (currentHeight + currentTop + currentLayoutParams.topMargin) + childTop);
				    // The advance covers both margins and the width, so the next child starts
				    // after this one's right margin.
				    currentLeft = currentLayoutParams.leftMargin + currentWidth + currentLayoutParams.rightMargin + currentLeft;
			    }
		    }

		    ++rowIndex;
		    currentTop += currentRowHeight;
	    }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
	    int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
	    int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
	    int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
	    // allWidth and allHeight collect the widest row and the total height; maxWidth and
	    // maxHeight hold the width and height of the row being filled.
	    int allWidth = 0;
	    // the measured height starts from a 35dp base
	    int allHeight = SettingBindActivity.dpToPx(this.getContext(), 35.0F);
	    int maxWidth   = 0;
	    int maxHeight = 0;
	    int currentWidth  = 0;
	    int childCount = this.getChildCount();

	    for(int i = 0; i < childCount; ++i) {
		    View child = this.getChildAt(i);
		    if(child.getVisibility() == View.GONE) {
			    // The final row is only added on reaching the last child, so a gone last child
			    // must close it here too.
			    if (i == childCount - 1) {
				    allWidth = Math.max(allWidth, maxWidth);
				    allHeight = allHeight + maxHeight;
			    }
		    } else {
			    FlowLayout$LayoutParams lp = (FlowLayout$LayoutParams)child.getLayoutParams();
			    int childWidthSpec;
			    int childHeightSpec;
			    // A MATCH_PARENT width becomes the available width less horizontal margins, a
			    // fixed width is exact, and WRAP_CONTENT is capped at the available width.
			    if(lp.width == -1) {
				    childWidthSpec = sizeWidth - (lp.leftMargin + lp.rightMargin);
				    childWidthSpec = MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY);
			    } else if(lp.width >= 0) {
				    childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			    } else {
				    childWidthSpec = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST);
			    }
			    
			    // Non-fixed heights, MATCH_PARENT included, are measured at most the parent height
			    // here; onLayout stretches MATCH_PARENT children to their row afterwards.
			    if (lp.height >= 0) {
			    	childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			    }else {
			    if (modeHeight == MeasureSpec.UNSPECIFIED) {
				    childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			    }else {
				    childHeightSpec = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST);
			    }
			    }
			    child.measure(childWidthSpec, childHeightSpec);
			    currentWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			    // The new child starts the next row: for width 300 and three 120-wide, 40-high
			    // children the rows are 240 and 120 wide, so allWidth is 240 and allHeight is the
			    // 35dp base plus 80.
			    if(maxWidth + currentWidth > sizeWidth) {
				    allWidth = Math.max(allWidth, maxWidth);
				    allHeight = allHeight + maxHeight;
				    int childMeasuredHeight = child.getMeasuredHeight() + lp.topMargin;
				    maxHeight = childMeasuredHeight + lp.bottomMargin;
				    maxWidth = currentWidth;
			    } else {
				    maxWidth = maxWidth + currentWidth;
				    int childMeasuredHeight = child.getMeasuredHeight() + lp.topMargin;
				    maxHeight = Math.max(maxHeight, childMeasuredHeight + lp.bottomMargin);
			    }

			    if(i == childCount - 1) {
				    allWidth = Math.max(allWidth, maxWidth);
				    allHeight = allHeight + maxHeight;
			    }
		    }
	    }
	    
	    int measuredWidth;
	    // Only an EXACTLY spec keeps the given size; otherwise the computed sizes are used as they
	    // are, so with no visible children the height is the 35dp base alone.
	    if(modeWidth != MeasureSpec.EXACTLY) {
		    measuredWidth = allWidth;
	    } else {
		    measuredWidth = sizeWidth;
	    }

	    int measuredHeight;
	    if(modeHeight != MeasureSpec.EXACTLY) {
		    measuredHeight = allHeight;
	    } else {
		    measuredHeight = sizeHeight;
	    }
	    this.setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
