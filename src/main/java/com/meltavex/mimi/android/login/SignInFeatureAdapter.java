/*
 * Pager adapter for the sign-in guide that shows one full image per page from four drawable
 * resources. The constructor picks the first image by app version and from-id. Each page inflates
 * an item layout and loads its drawable through the recycling image view. A page object is the
 * inflated view itself, which isViewFromObject matches by identity and destroyItem removes.
 */
package com.meltavex.mimi.android.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.app.AppConfig;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.mobile.android.utils.AppInfo;

/**
 * 引导页适配器
 * 
 *
 */
public class SignInFeatureAdapter extends PagerAdapter {
 	private Context mContext;
	private Integer[] imageResIds;

	public SignInFeatureAdapter(Context context) {
		mContext = context;
		if (imageResIds == null) {
			String version = AppInfo.versionName;
			String appId = AppConfig.getFromId();
			// Only version 1.1.2 together with from-id 3113202 swaps in the alternate first image;
			// pages two to four never change.
			if (version.equals("1.1.2") && appId.equals("3113202")) {
	            imageResIds = new Integer[] { R.drawable.sign_in_feature_1_srhfzs, R.drawable.sign_in_feature_2, R.drawable.sign_in_feature_3, R.drawable.sign_in_feature_4 };
			} else {
				imageResIds = new Integer[] { R.drawable.sign_in_feature_1, R.drawable.sign_in_feature_2, R.drawable.sign_in_feature_3, R.drawable.sign_in_feature_4 };
			}
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageResIds.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = mInflater.inflate(R.layout.layout_singin_feature_item, null);
		AutoAttachRecyclingImageView image = (AutoAttachRecyclingImageView) view.findViewById(R.id.imageView1);
		
		LoadOptions options = new LoadOptions();
		options.skipCache = true;
		// The resource id is turned into a string, wrapped in the DRAWABLE scheme and loaded with
		// skipCache set.
		image.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(imageResIds[position])),options,null);
		
        container.addView(view);
        return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
