/*
 * Holds the views of a photo chat row: a time label, plus a main image, an extra image, a spinner
 * and a fail icon on each side. bindViews looks them all up by id once. setSide then shows the
 * sender's side, hides the other side and calls reset on the hidden side's two image views. The
 * converter afterwards loads the photo and narrows the visible views by send status.
 */
package com.meltavex.mimi.android.fragment.chat.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

public class ChatImageHolder {
	/**
	 * 时间戳
	 */
	public TextView timeText;
	/**
	 * 图片
	 */
	public RoundedImageView rightImage;
	public RoundedImageView leftImage;
	public RoundedImageView rightExtraImage;
	public RoundedImageView leftExtraImage;
	/**
	 * 失败图标
	 */
	public ImageView leftFailIcon;
	public ImageView rightFailIcon;
	/**
	 * 正在发送的进度条
	 */
	public ProgressBar rightProgress;
	public ProgressBar leftProgress;

	/**
	 * Must run before setSide, which touches every field with no null check.
	 */
	public final void bindViews(View convertView) {
		timeText = (TextView) convertView.findViewById(R.id.time_book_list_item);

		leftImage = (RoundedImageView) convertView
				.findViewById(R.id.left_chat_image_item);
		rightImage = (RoundedImageView) convertView
				.findViewById(R.id.right_chat_image_item);

		leftExtraImage = (RoundedImageView) convertView
				.findViewById(R.id.left_chat_extra_image_item);
		rightExtraImage = (RoundedImageView) convertView
				.findViewById(R.id.right_chat_extra_image_item);

		leftProgress = (ProgressBar) convertView
				.findViewById(R.id.left_progress_item);
		rightProgress = (ProgressBar) convertView
				.findViewById(R.id.right_progress_item);
		leftFailIcon = (ImageView) convertView
				.findViewById(R.id.left_fail_icon_item);
		rightFailIcon = (ImageView) convertView
				.findViewById(R.id.right_fail_icon_item);
	}

	/**
	 * Only the hidden side's images are reset, so the visible side keeps its old content until
	 * bindImage loads the new photo. Both extra images are made visible here, and the converter
	 * hides them again for sending, sent and failed messages.
	 */
	public final void setSide(boolean isUserSelf) {
		if (isUserSelf) {
			leftImage.setVisibility(View.GONE);
			leftImage.reset();
			leftExtraImage.setVisibility(View.GONE);
			leftExtraImage.reset();
			leftProgress.setVisibility(View.GONE);
			leftFailIcon.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
			rightExtraImage.setVisibility(View.VISIBLE);
			rightProgress.setVisibility(View.VISIBLE);
			rightFailIcon.setVisibility(View.VISIBLE);
		} else {
			rightImage.setVisibility(View.GONE);
			rightImage.reset();
			rightExtraImage.setVisibility(View.GONE);
			rightExtraImage.reset();
			rightProgress.setVisibility(View.GONE);
			rightFailIcon.setVisibility(View.GONE);
			leftImage.setVisibility(View.VISIBLE);
			leftExtraImage.setVisibility(View.VISIBLE);
			leftProgress.setVisibility(View.VISIBLE);
			leftFailIcon.setVisibility(View.VISIBLE);
		}
	}
}
