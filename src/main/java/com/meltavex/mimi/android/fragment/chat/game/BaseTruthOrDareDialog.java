/*
 * Base class for full-height truth-or-dare dialogs that share one layout. The constructor inflates
 * the layout, binds each widget to a field, and then calls the subclass's initView to set them up.
 * Subclasses fill in content through the protected views and the final setters. showCountDown
 * starts a one-second timer that feeds onCountDownTick and closes the dialog when time runs out;
 * dismissing the dialog early cancels that timer.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;

public abstract class BaseTruthOrDareDialog extends Dialog {
	protected View contentView;
	protected View topBar;
	protected View bottomView;
	protected View photoView;
	protected ImageView avatarImage;
	protected TextView nameText;
	protected TextView timeText;
	
	protected View firstOptionView;
	protected View secondOptionView;
	protected View thirdOptionView;
	
	protected TextView firstOptionText;
	protected TextView secondOptionText;
	protected TextView thirdOptionText;
	protected TextView fourthOptionText;
	
	protected ImageView giftImage;
	protected TextView scoreText;
	protected TextView countText;
	protected TextView titleText;
	private TextView messageText;
	protected EditText answerInput;
	protected AutoAttachRecyclingImageView photoImage;
	protected AutoAttachRecyclingImageView secondPhotoImage;
	private ImageView hintImage;
	protected View footerView;
	protected Button confirmButton;
	protected Button cancelButton;
	protected View buttonView;
	
	
	/**
	 * Runs inside the base constructor after every view is bound, so the view fields can be used
	 * here. The subclass's own field initializers and constructor body have not run yet.
	 */
	protected abstract void initView();
	
	/**
	 * Receives the remaining milliseconds from the timer that showCountDown starts, about once per
	 * second.
	 */
	public abstract void onCountDownTick(long millis);
	
	public BaseTruthOrDareDialog(Context context) {
		super(context, R.style.FullHeightDialog);
		// The layout must be set before the lookups below. findViewById returns null for an id
		// missing from dialog_truth_or_dare, and each cast assumes that id's widget type.
		setContentView(R.layout.dialog_truth_or_dare);
		titleText = (TextView)findViewById(R.id.tv_title);
		messageText = (TextView)findViewById(R.id.tv_message);
		answerInput = (EditText)findViewById(R.id.edt_answer);
		hintImage = (ImageView)findViewById(R.id.iv_image);
		contentView = findViewById(R.id.ll_content);
		bottomView = findViewById(R.id.rl_bottom);
		avatarImage = (ImageView)findViewById(R.id.riv_header);
		nameText = (TextView)findViewById(R.id.tv_name);
		timeText = (TextView)findViewById(R.id.tv_time);
		topBar = findViewById(R.id.rl_top_bar);
		giftImage = (ImageView)findViewById(R.id.fl_gift);
		scoreText = (TextView)findViewById(R.id.tv_score);
		countText = (TextView)findViewById(R.id.tv_game_count);
		photoImage = (AutoAttachRecyclingImageView)findViewById(R.id.aariv_photo);
		photoView = findViewById(R.id.rl_photo);
		secondPhotoImage = (AutoAttachRecyclingImageView)findViewById(R.id.riv_second_photo);
		
		firstOptionView = findViewById(R.id.ll_first_option);
		secondOptionView = findViewById(R.id.ll_second_option);
		thirdOptionView = findViewById(R.id.ll_third_option);
		
		firstOptionText = (TextView)findViewById(R.id.tv_first_option);
		secondOptionText = (TextView)findViewById(R.id.tv_third_option);
		thirdOptionText = (TextView)findViewById(R.id.tv_second_option);
		fourthOptionText = (TextView)findViewById(R.id.tv_forth_option);
		footerView = findViewById(R.id.ll_footer);
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		buttonView = findViewById(R.id.ll_button);
		
		// Must stay last, so the subclass sees every field already bound.
		initView();
	}

	public final void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public final void setConfirmText(int resId) {
		confirmButton.setText(resId);
	}

	public final void setMessage(String message) {
		messageText.setText(message);
	}
	
	/**
	 * The hint image keeps the layout's visibility until this is called, and nothing here hides it
	 * again.
	 */
	public final void showHintImage(int resId) {
		hintImage.setVisibility(View.VISIBLE);
		hintImage.setImageResource(resId);
	}
	
	public final void setConfirmListener(View.OnClickListener l) {
		confirmButton.setOnClickListener(l);
	}
	
	public final void setCancelListener(View.OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}
	
	/**
	 * Counts down time milliseconds. For example, 5000 gives ticks near 5000, 4000 and so on, then
	 * onFinish closes the dialog. The dismiss listener set here replaces any set earlier and
	 * cancels the timer, so no ticks arrive after an early dismiss.
	 */
	public final void showCountDown(long time) {
		ChatLog.log("setCountDownTime time = %s", time);
		final DiappearingTimer timer = new DiappearingTimer(this, time);
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (timer != null) {
					timer.cancel();
				}
			}
		});
		timer.start();
	}
	
	/**
	 * A static nested class, so it reaches the dialog only through the explicit field and holds no
	 * implicit outer reference.
	 */
	static class DiappearingTimer extends CountDownTimer {
		private BaseTruthOrDareDialog dialog;
		public DiappearingTimer(BaseTruthOrDareDialog dialog, long startTime) {
			super(startTime, 1000L);
			this.dialog = dialog;
		}

		@Override
		public void onFinish() {
			// Dismisses only a dialog still on screen; a dialog already closed is left alone.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public void onTick(long millis) {
			dialog.onCountDownTick(millis);
		}
	}
}
