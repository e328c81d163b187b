/*
 * Runs on the main thread when a newly published feed item arrives. It inserts the item at the top
 * of the adapter and scrolls there. While the user-prompt setting is still enabled, it switches
 * the setting off and shows a full-screen popup over a blurred background. The popup's share
 * button is wired to FeedFragment$14 with the new item and its row view.
 */
package com.meltavex.mimi.android.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mobile.android.network.talk.db.orm.util.Log;
import com.meltavex.mobile.android.utils.AeroGlassUtils;

class FeedFragment$10 implements Runnable {
    private FeedFragment fragment;

    private Object[] data;

    FeedFragment$10(FeedFragment fragment, 
             Object[] obj) {
      this.fragment = fragment;
      this.data = obj;
    }

    public void run() {
      Log.d("dana", "feedFragment publish insert");
      // data is the varargs array from onDataChanged; index 0 must be a FeedItem, or the cast
      // throws.
      FeedItem item = (FeedItem)data[0];
      fragment.feedAdapter.insertItem(0, item);
      fragment.listView.smoothScrollToPosition(0);
      if(SettingManager.getInstance().isUserPromptEnabled() == true){
          SettingManager.getInstance().disableUserPrompt();
          int headerCount = fragment.listView.getHeaderViewsCount();
          // Child index headerCount is the first row after the list headers, which is the item
          // just inserted at position 0 if it is laid out yet. A null row skips the popup, but the
          // prompt stays disabled because it was switched off first.
          final View target = fragment.listView.getChildAt(headerCount);
          if(target != null){
              final Bitmap blurBitmap = AeroGlassUtils.getBlurredBackground(fragment.getActivity()) ;
              final View popupView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.feed_prompt_layout, null);
              popupView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
              final PopupWindow prompt = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
              prompt.setOutsideTouchable(true);
              // A background drawable is set so that the outside-touch setting can take effect and
              // dismiss the popup.
              prompt.setBackgroundDrawable(new BitmapDrawable());
              prompt.setFocusable(true);
              prompt.showAtLocation(fragment.rootLayout, Gravity.CENTER, 0,0);
              Button share = (Button)popupView.findViewById(R.id.feed_prompt_share_page);// 分享
              share.setOnClickListener(new FeedFragment$14(fragment, target, item, prompt));
          }
      }
    }
  }
