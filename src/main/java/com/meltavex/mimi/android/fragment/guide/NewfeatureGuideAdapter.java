/*
 * Pages through a fixed series of full-screen guide images in a ViewPager and ends the guide from
 * a button on the last page. instantiateItem inflates one page per position, loads its drawable at
 * full size and adds it to the pager, destroyItem removes it again, and isViewFromObject relies on
 * the page view itself being the key object. Tapping the last page's button disables the pager,
 * opens HomeActivity unless the constructor flag says to skip it, and finishes the hosting
 * activity.
 */
package com.meltavex.mimi.android.fragment.guide;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.mobile.android.utils.AppInfo;

public class NewfeatureGuideAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Page order follows this array and getCount reports its length, so adding a drawable here
     * adds a page and moves the button to the new last one.
     */
    private static Integer[] guideImages = {
            Integer.valueOf(R.drawable.bg_newguide01),
            Integer.valueOf(R.drawable.bg_newguide02),
            Integer.valueOf(R.drawable.bg_newguide03),
            Integer.valueOf(R.drawable.bg_newguide04)
    };
    private Activity activity;
    /**
     * When true, finishing the guide only closes the activity and HomeActivity is not started.
     */
    private boolean skipHomeOnFinish = false;
    private ViewPager viewPager;

    public NewfeatureGuideAdapter(Activity activity, ViewPager viewPager, boolean skipHomeOnFinish) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.skipHomeOnFinish = skipHomeOnFinish;
    }

    @Override // android.support.v4.view.PagerAdapter
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override // android.support.v4.view.PagerAdapter
    public int getCount() {
        return guideImages.length;
    }

    @Override // android.support.v4.view.PagerAdapter
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // The page is inflated with no parent and added to the container below; its image path is
        // the drawable resource id wrapped in the drawable scheme.
        View inflate = ((LayoutInflater) AppInfo.getContext().getSystemService("layout_inflater")).inflate(R.layout.newfeature_guide_item, null);
        AutoAttachRecyclingImageView autoAttachRecyclingImageView = (AutoAttachRecyclingImageView) inflate.findViewById(R.id.newfeature_guide_img);
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.requestFullSize = true;
        autoAttachRecyclingImageView.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(guideImages[i])), loadOptions, null);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.newfeature_guide_confirm_btn);
        // Only the last page gets the button's background and click handler. Every other page
        // hides it.
        if (i == guideImages.length - 1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.btn_guide_enter);
            imageView.setOnClickListener(this);
        } else {
            imageView.setVisibility(View.GONE);
        }
        viewGroup.addView(inflate);
        return inflate;
    }

    @Override // android.support.v4.view.PagerAdapter
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Only the confirm button is handled, and instantiateItem attaches this listener to it on
        // the last page alone; clicks from any other view fall to the default branch.
        switch (v.getId()) {
            case R.id.newfeature_guide_confirm_btn:
                this.viewPager.setEnabled(false);
                if (!this.skipHomeOnFinish) {
                    HomeActivity.startWithTab(this.activity, 1, null);
                }
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
