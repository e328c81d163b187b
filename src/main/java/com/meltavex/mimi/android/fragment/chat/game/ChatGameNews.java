/*
 * Holds the text, click handler and animation state of one chat banner view, and hands itself to
 * the activity's ChatTopNewsManager for display.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.meltavex.mimi.android.R;

/**
 * A banner bound to an anchor view. show queues it through addNews, and showQuick through addQuickNews,
 * on the activity's ChatTopNewsManager.
 */
public class ChatGameNews {
	
	public AnimationDrawable frameAnimation;
	public Animator enterAnimator;
	public Animator exitAnimator;
	public boolean dismissed = false;
	public Animation enterAnimation;
	public Animation exitAnimation;
	private View anchorView;
	private String newsText;
	private Activity mActivity;
	
	
	
	
	/**
	 * Private, so instances come only from create, which also sets the anchor and the text.
	 */
	private ChatGameNews(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * l replaces the anchor's click listener at creation. anchor must not be null.
	 */
	public static ChatGameNews create(Activity activity, View anchor, String text, View.OnClickListener l) {
		ChatGameNews news = new ChatGameNews(activity);
		news.anchorView = anchor;
		news.newsText = text;
		news.anchorView.setOnClickListener(l);
		return news;
	}
	
	/**
	 * Writes into tv_bottom_content inside the anchor, while setTopText uses tv_content, so the
	 * anchor layout must contain whichever view is set.
	 */
	public final void setBottomText() {
		TextView content = (TextView)anchorView.findViewById(R.id.tv_bottom_content);
		content.setText(newsText);
	}
	
	public final void setTopText() {
		TextView content = (TextView)anchorView.findViewById(R.id.tv_content);
		content.setText(newsText);
	}
	
	/**
	 * Reflects only the anchor's visibility, not the dismissed flag.
	 */
	public final boolean isShowing() {
		return anchorView != null && anchorView.getVisibility() == View.VISIBLE;
	}
	
	public final void showQuick() {
		ChatTopNewsManager chatTopNewsManager = ChatTopNewsManager.getInstance(mActivity);
		chatTopNewsManager.addQuickNews(this);
	}
	
	public final void show() {
		ChatTopNewsManager chatTopNewsManager = ChatTopNewsManager.getInstance(mActivity);
		chatTopNewsManager.addNews(this);
	}
	
	public final Activity getActivity() {
		return mActivity;
	}
	
	public final View getView() {
		return anchorView;
	}
}
