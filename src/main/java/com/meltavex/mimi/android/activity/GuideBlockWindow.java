/*
 * Focusable full-screen popup showing a guide message, an action button and up to three arrow
 * images. The constructor inflates the layout and swallows touches outside the window. Each show
 * method then sets the arrows, text, listener and background for its placement before displaying:
 * under an anchor, under it with offsets, or at the screen bottom.
 */
package com.meltavex.mimi.android.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.utils.AppMethods;

public class GuideBlockWindow extends PopupWindow {

	private TextView messageText;
	private TextView actionButton;

	private ImageView leftArrow;
	private ImageView bottomArrow;
	private ImageView rightArrow;

	private ImageView closeIcon;

	/**
	 * Width and height start as MATCH_PARENT; showTipAtBottom is the only method that changes the
	 * height later, and nothing sets it back.
	 */
	public GuideBlockWindow(Context context) {
		super(context);
		View contentView = View.inflate(context, R.layout.guide_block_block, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		messageText = (TextView) contentView.findViewById(R.id.message_text);
		actionButton = (TextView) contentView.findViewById(R.id.button_ok);
		leftArrow = (ImageView) contentView.findViewById(R.id.left_arrow);
		bottomArrow = (ImageView) contentView.findViewById(R.id.bottom_arrow);
		rightArrow = (ImageView) contentView.findViewById(R.id.right_arrow);
		closeIcon = (ImageView) contentView.findViewById(R.id.close_button);

		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.popup_dialog_background));
		setFocusable(true);
		setOutsideTouchable(false);
		// Consume touches that land outside the window
		setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The right arrow is removed and the left one keeps its space while hidden; bottomArrow keeps
	 * whatever visibility an earlier call gave it.
	 */
	public final void showTip(View anchor, String text, OnClickListener listener) {
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.GONE);
		closeIcon.setVisibility(View.VISIBLE);
		messageText.setText(text);
		actionButton.setOnClickListener(listener);

		setBackgroundDrawable(anchor.getContext().getResources()
				.getDrawable(R.drawable.popup_dialog_background));

		setFocusable(true);
		setOutsideTouchable(false);
		setFocusable(true);
		update();
		showAsDropDown(anchor);
	}

	/**
	 * showAtRight shows the left arrow and hides the right one (keeping its space), and the
	 * reverse when false.
	 */
	public final void showTipWithOffset(View attachView, String message,
			OnClickListener listener, int line, int xpos, boolean showAtRight) {

		if (showAtRight) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		} else {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		messageText.setText(message);

		actionButton.setOnClickListener(listener);

		setBackgroundDrawable(attachView.getContext().getResources()
				.getDrawable(R.drawable.popup_dialog_background));

		setFocusable(true);
		setOutsideTouchable(false);
		setFocusable(true);
		update();

		// xpos and line are pixel offsets from the anchor's bottom-left corner, so (20, 10) places
		// the popup 20px right and 10px below.
		showAsDropDown(attachView, xpos, line);
	}

	public final void showTipAtBottom(View attachView, String message,
			OnClickListener listener) {
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
		bottomArrow.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);
		messageText.setText(message);
		actionButton.setOnClickListener(listener);
		setBackgroundDrawable(attachView.getContext().getResources()
				.getDrawable(R.drawable.popup_dialog_background_bottom));
		setFocusable(true);
		setOutsideTouchable(false);
		setFocusable(true);
		update();
		// The height shrinks to the content just before showing, and the popup sits at the bottom
		// of the anchor's window, raised by 50dp converted to pixels.
		setHeight(LayoutParams.WRAP_CONTENT);
		showAtLocation(attachView, Gravity.BOTTOM, 0, AppMethods.dipToPx(50));
	}
}
