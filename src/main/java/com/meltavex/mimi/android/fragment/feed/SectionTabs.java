/*
 * Title bar for the feed pager: four tab buttons kept in step with a ViewPager through an
 * UnderLineIndicator, plus a popup list under the first tab for choosing which feed section it
 * shows. Tab taps move the indicator, which moves the pager. The pager's page-change events come
 * back through the indicator to onPageSelected, which highlights the matching button and tells the
 * HomeActivity. Picking a popup row goes through selectTab, which consults the optional listener
 * before updating the title and clearing that row's checked mark. onFinishInflate must run before
 * any other method, since it binds every child view and builds the popup.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.utils.SettingManager;

import java.util.ArrayList;

public class SectionTabs extends RelativeLayout implements
ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Popup entries by index. tabIcons and tabChecked are parallel arrays, and all three must keep
     * the same length as the adapter's count.
     */
    String[] tabTitles = new String[]{"全部", "朋友", "圈子"};
    int[] tabIcons = new int[]{
            R.drawable.feed_title_all,
            R.drawable.feed_title_sub,
            R.drawable.feed_title_group
    };


    private RelativeLayout firstTab;
    private RelativeLayout friendTab;
    private RelativeLayout groupTab;
    private RelativeLayout fourthTab;
    /**
     * Holds the four buttons in page order, so a list index equals the pager position in
     * onPageSelected.
     */
    private ArrayList tabList;

    private ImageView firstBadge;
    private ImageView secondBadge;
    private ImageView thirdBadge;

    private UnderLineIndicator indicator;

    private   TextView  titleText;


    public SectionTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected void onFinishInflate() {
        super.onFinishInflate();
        // 获取并设置 第一个按钮的下拉逻辑
        firstTab = (RelativeLayout) findViewById(R.id.tag1_btn);
        friendTab = (RelativeLayout) findViewById(R.id.tag2_btn);
        groupTab = (RelativeLayout) findViewById(R.id.tag3_btn);
        fourthTab = (RelativeLayout) findViewById(R.id.tag4_btn);
        arrowIcon = (ImageView) findViewById(R.id.title_arrow);

        tabList = new ArrayList(4);
        tabList.add(firstTab);
        tabList.add(friendTab);
        tabList.add(groupTab);
        tabList.add(fourthTab);
        firstBadge = (ImageView) findViewById(R.id.title_badge_1);
        secondBadge = (ImageView) findViewById(R.id.title_badge_2);
        findViewById(R.id.title_badge_3);
        thirdBadge =  (ImageView) findViewById(R.id.title_badge_4);
        titleText = (TextView)  findViewById(R.id.title_text);

        indicator = (UnderLineIndicator) findViewById(R.id.indicator);


        // The popup is a quarter of the screen width: a 1080 px wide screen gives round(270.0) =
        // 270 px.
        dropWidth =Math.round(getResources().getDisplayMetrics().widthPixels / 4f);

        dropDownList = (ListView) View.inflate(getContext(), R.layout.drop_down_list, null);
        dropAdapter = new SectionTabs$DropListAdapter(this, getContext());
        dropDownList.setAdapter(dropAdapter);
        dropDownWindow = new PopupWindow(dropDownList, dropWidth, LayoutParams.WRAP_CONTENT);

        dropDownWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
        // Making the popup focusable and outside-touchable lets a tap outside it dismiss it, which
        // fires the dismiss listener below.
        dropDownWindow.setFocusable(true);
        dropDownWindow.setOutsideTouchable(true);
        dropDownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Restores the arrow that onClick switched to its pointing-down image when the
                // popup opened.
                arrowIcon.setImageResource(R.drawable.feed_title_arrow_bg);
            }
        });

        firstTab.setOnClickListener(this);
        friendTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        firstTab.setSelected(true);

    }


    public final void setItemSelectListener(SectionTabs$DropListItemSelectListener listener) {
        this.itemSelectListener = listener;
    }


    public final void setHomeActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }


    public final View getFriendTab() {
        return friendTab;
    }


    /**
     * Setting a mark always shows the first badge. Clearing one recomputes the badge from all
     * three marks: marks {true,false,false} with index 0 cleared leave all false and hide it. The
     * index must be 0 to 2.
     */
    public final void setTabChecked(int index, boolean visible) {
        tabChecked[index] = visible;
        dropAdapter.notifyDataSetChanged();
        if (visible == true) {
            this.setFirstBadgeVisible(visible);
        } else {
            dropAdapter.notifyDataSetChanged();
            this.setFirstBadgeVisible(tabChecked[0] || tabChecked[1] || tabChecked[2]);
        }
    }

    public final void setSecondBadgeVisible(boolean visible) {
        secondBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setThirdBadgeVisible(boolean visible) {
        thirdBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * The indicator takes over the pager's page-change listener and forwards every event here. The
     * pager must already have an adapter, or setViewPager throws.
     */
    public final void bindPager(ViewPager viewPager) {
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reached for both swipes and tab taps, since setCurrentItem on the pager reports a changed
     * page back through the indicator.
     */
    public void onPageSelected(int position) {
        currentIndex = position;

        // Exactly one of the four buttons ends up selected: the one whose index matches the page.
        for(int i = 0; i < 4; ++i) {
            boolean selected = (i == position);
            ((RelativeLayout)tabList.get(i)).setSelected(selected);
        }

        if (homeActivity != null && homeActivity instanceof HomeActivity) {
            homeActivity.handleTabSelected(position);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tag1_btn:
                // Tapping the first tab while its page is already showing opens the section popup
                // instead of changing page.
                if (currentIndex == 0) {
                    arrowIcon.setImageResource(R.drawable.feed_title_arrow_bg_down);
                    if (dropDownWindow != null) {
                        if (!dropDownWindow.isShowing()) {
                            dropDownWindow.setFocusable(true);
                            dropDownWindow.update();
                            dropDownWindow.showAsDropDown((firstTab),
                                    0, 0);
                        }
                    }
                } else {
                    currentIndex = 0;
                    indicator.setCurrentItem(0);
                }

                break;
            case R.id.tag2_btn:
                currentIndex = 1;
                indicator.setCurrentItem(1);
                break;
            case R.id.tag3_btn:
                currentIndex = 2;
                indicator.setCurrentItem(2);
                break;
            case R.id.tag4_btn:
                currentIndex = 3;
                indicator.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a popup pick. The listener receives the row and its checked mark before the mark is
     * cleared, and it may reject the pick. The popup closes whether or not the pick is accepted.
     */
    public final void selectTab(int position) {
        boolean isSelectValid = true;
        if (itemSelectListener != null) {
            isSelectValid = itemSelectListener.onItemSelect(position, tabChecked[position]);
        }

        if (isSelectValid) {
            selectedIndex = position;
            // Clearing the mark through setTabChecked also refreshes the list and recomputes the
            // first badge.
            setTabChecked(position, false);

            // Only rows 0 and 2 have a stored badge flag to reset; picking row 1 changes nothing
            // in SettingManager.
            if (position == 0) {
                SettingManager.getInstance().setAllTabBadge(false);
            } else if (position == 2) {
                SettingManager.getInstance().setGroupTabBadge(false);
            }
            titleText.setText(tabTitles[selectedIndex]);

            Drawable iconDrawable = getContext().getResources().getDrawable(tabIcons[selectedIndex]);

            titleText.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        }
        if (dropDownWindow != null) {
            dropDownWindow.dismiss();
        }
    }

    private HomeActivity homeActivity;

    private SectionTabs$DropListItemSelectListener itemSelectListener;
    ImageView arrowIcon;
    private PopupWindow dropDownWindow;
    private ListView dropDownList;
    private SectionTabs$DropListAdapter dropAdapter;
    private int dropWidth;

    /**
     * One checked mark per popup row, shown as the row's check image and folded into the first
     * badge.
     */
    boolean[] tabChecked = new boolean[]{false, false, false};

    /**
     * Pager page currently shown (0 to 3), while selectedIndex is the popup row last accepted (0
     * to 2).
     */
    private int currentIndex = 0;
    private int selectedIndex = 0;



    /**
     * Only touches the badge on the first tab; the other badges have their own public setters.
     */
    private void setFirstBadgeVisible(boolean visible) {
        if (visible) {
            firstBadge.setVisibility(View.VISIBLE);
        } else {
            firstBadge.setVisibility(View.GONE);
        }

    }
}
