/*
 * Holds the views of a sticker chat row. bindViews finds them by id, and then setSide and showText
 * switch between the left and right halves on each bind. setSide shows one side's image, spinner
 * and fail icon, hides the other side's, and empties and hides both text views. showText then
 * hides every image, spinner and icon and shows the text on the sender's side. The converter calls
 * setSide first and calls showText only when the text has no matching sticker.
 */
package com.meltavex.mimi.android.fragment.chat.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;

public class ChatGifHolder {
	/**
	 * 时间戳
	 */
	public TextView timeText;
	/**
	 * 字符串
	 */
	private TextView leftText;
	/**
	 * Both text views are private, so their text is only set through showText and cleared by
	 * setSide.
	 */
	private TextView rightText;
	/**
	 * 图片
	 */
	public AutoAttachRecyclingImageView rightImage;
	public AutoAttachRecyclingImageView leftImage;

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
	 * Must run before setSide or showText, which use every field with no null check. The image,
	 * spinner and icon ids are the same ones the photo row's holder looks up.
	 */
	public final void bindViews(View convertView) {
		timeText = (TextView) convertView.findViewById(R.id.time_book_list_item);

		leftImage = (AutoAttachRecyclingImageView) convertView
				.findViewById(R.id.left_chat_image_item);
		rightImage = (AutoAttachRecyclingImageView) convertView
				.findViewById(R.id.right_chat_image_item);

		leftText = (TextView) convertView
				.findViewById(R.id.left_chat_text_item);
		rightText = (TextView) convertView
				.findViewById(R.id.right_chat_text_item);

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
	 * On both branches all six image, spinner and icon views end GONE, so afterwards the only
	 * visible content is the text on the chosen side.
	 */
	public final void showText(boolean isUserSelf, String text) {
		if (isUserSelf) {
			leftImage.setVisibility(View.GONE);
			leftProgress.setVisibility(View.GONE);
			leftFailIcon.setVisibility(View.GONE);

			rightImage.setVisibility(View.GONE);
			rightProgress.setVisibility(View.GONE);
			rightFailIcon.setVisibility(View.GONE);

			leftText.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);

			rightText.setText(text);
		} else {
			rightImage.setVisibility(View.GONE);
			rightProgress.setVisibility(View.GONE);
			rightFailIcon.setVisibility(View.GONE);

			leftImage.setVisibility(View.GONE);
			leftProgress.setVisibility(View.GONE);
			leftFailIcon.setVisibility(View.GONE);

			leftText.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);

			leftText.setText(text);
		}
	}

	/**
	 * Both texts are emptied and hidden on every call, so a recycled row never shows text from an
	 * earlier message. The spinner and fail icon start VISIBLE, and the caller hides them
	 * according to the send status.
	 */
	public final void setSide(boolean isUserSelf) {
		if (isUserSelf) {
			leftImage.setVisibility(View.GONE);
			leftProgress.setVisibility(View.GONE);
			leftFailIcon.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
			rightProgress.setVisibility(View.VISIBLE);
			rightFailIcon.setVisibility(View.VISIBLE);
		} else {
			rightImage.setVisibility(View.GONE);
			rightProgress.setVisibility(View.GONE);
			rightFailIcon.setVisibility(View.GONE);
			leftImage.setVisibility(View.VISIBLE);
			leftProgress.setVisibility(View.VISIBLE);
			leftFailIcon.setVisibility(View.VISIBLE);
		}
		rightText.setText("");
		leftText.setText("");
		leftText.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);

	}
}
