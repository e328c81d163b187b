/*
 * Dare variant of the truth-or-dare dialog. It hides the answer input and relabels the two
 * buttons. It loads a first photo, which is blurred in the background, and a second photo into
 * separate image views, and it shows a countdown in the title with the seconds value colored.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.img.recycling.LoadOptions;

public class DareDialog extends BaseTruthOrDareDialog{

	/**
	 * Created in the constructor, so it posts to the Looper of the thread that built the dialog;
	 * the blur thread uses it to get back there.
	 */
	Handler mHandler;
	/**
	 * Written by the blur thread and read by the runnable that thread posts.
	 */
	Bitmap blurredBitmap;

	public DareDialog(Context context) {
		super(context);
		this.mHandler = new Handler();
	}

	@Override
	protected final void initView() {
		confirmButton.setText("取消");
		cancelButton.setText("拍照");
		answerInput.setVisibility(View.GONE);
	}

	/**
	 * Both loaders start the drawable already set on their placeholder view, so that drawable must
	 * be an AnimationDrawable or the cast fails.
	 */
	public final void loadFirstImage(String url) {
		this.contentView.setVisibility(View.VISIBLE);
		((AnimationDrawable) this.avatarImage.getDrawable()).start();
		LoadOptions loadOptions = new LoadOptions();
		loadOptions.memoryCacheEnabled = false;
		this.photoImage.loadImage(url, loadOptions,
				new DareDialog$1(this));
	}

	public final void loadSecondImage(String url) {
		this.photoView.setVisibility(View.VISIBLE);
		this.footerView.setVisibility(View.GONE);
		this.topBar.setVisibility(View.VISIBLE);
		((AnimationDrawable) this.giftImage.getDrawable()).start();
		this.secondPhotoImage.loadImage(url, null, new DareDialog$2(this));
	}

	@Override
	public final void onCountDownTick(long millis) {
		// The cast binds before the division: millis 12345 gives 12345 / 1000 = 12, so str is
		// "12s".
		String str = "" + (int) millis / 1000 + "s";
		String text = getContext().getString(R.string.dare_countdown_pattern, str);
		// The span covers the first occurrence of str in the formatted text; flag 33 is
		// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
		int i = text.indexOf(str);
		int j = i + str.length();
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(-49602), i, j, 33);
		this.titleText.setText(spannable);
	}

	public final void showMessage(String message) {
		setMessage(message);
	}
}
