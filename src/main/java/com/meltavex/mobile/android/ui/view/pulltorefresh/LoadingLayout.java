/*
 * Builds the pull-to-refresh header in code. The icon slot stacks the arrow and a small progress
 * bar in one FrameLayout, with the text column beside it. PullToRefreshBase drives it through the
 * package-private state methods. Each sets the label and then calls an abstract hook, so the
 * subclass decides how the arrow turns, when the spinner shows and which drawable is used.
 * onMeasure and getContentSize supply the height that PullToRefreshBase uses as its refresh
 * threshold.
 */
package com.meltavex.mobile.android.ui.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header of a pull-to-refresh view: an arrow (or a spinner while refreshing) beside a label and
 * an optional last-updated line. The content keeps to the edge the pull comes from, so it comes into
 * view as the layout grows. Subclasses animate the arrow.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	protected final ImageView arrowImage;
	protected final ProgressBar progressBar;
	protected final PullToRefreshBase$Mode mode;
	protected final PullToRefreshBase$Orientation scrollDirection;
	private final LinearLayout content;
	private final TextView label;
	private final TextView lastUpdatedLabel;

	/** attrs may be null; no attribute is read. */
	public LoadingLayout(Context context, PullToRefreshBase$Mode mode, PullToRefreshBase$Orientation scrollDirection,
			TypedArray attrs) {
		super(context);
		this.mode = mode;
		this.scrollDirection = scrollDirection;
		// 10 dp in pixels, for example 20 px at density 2.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);
		FrameLayout icon = new FrameLayout(context);
		arrowImage = new ImageView(context);
		// -2 is WRAP_CONTENT. The arrow and the progress bar are centred in the same slot, so they
		// overlap unless a subclass hides one.
		icon.addView(arrowImage, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		icon.addView(progressBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		content.addView(icon);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, 0, 0);
		label = new TextView(context);
		texts.addView(label);
		lastUpdatedLabel = new TextView(context);
		lastUpdatedLabel.setVisibility(View.GONE);
		texts.addView(lastUpdatedLabel);
		content.addView(texts);
		// -1 is MATCH_PARENT width. The content is pinned to the bottom when pulled from the
		// start, to the top otherwise.
		addView(content, new FrameLayout.LayoutParams(-1, -2,
				mode == PullToRefreshBase$Mode.PULL_FROM_START ? Gravity.BOTTOM : Gravity.TOP));
		// These hooks run inside the constructor, before any subclass field initialiser has run,
		// so they can rely only on the fields set here. reset below calls showArrow too.
		Drawable arrow = getResources().getDrawable(getDefaultDrawableResId());
		arrowImage.setImageDrawable(arrow);
		applyDrawable(arrow);
		// Starts with the idle label and the arrow.
		reset();
	}

	@Override
	public final void setLabel(CharSequence text) {
		label.setText(text);
	}

	@Override
	public final void setLastUpdatedLabel(CharSequence text) {
		lastUpdatedLabel.setText(text);
		// Null or empty text hides the line so it takes no space.
		lastUpdatedLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** The content keeps its own height, whatever the height of the layout. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content is measured with an unspecified height, so it keeps its natural height even
		// while this layout is 0 or a few pixels tall.
		content.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// resolveSize caps the height at an exact or at-most spec, so a layout pulled 30 px shows
		// only 30 px of the content.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(content.getMeasuredHeight(), heightMeasureSpec));
	}

	/** The height of the content: a pull released beyond it refreshes. */
	final int getContentSize() {
		// Before the first layout pass the content has no measurement, so it is measured here with
		// unspecified specs.
		if (content.getMeasuredHeight() == 0)
			content.measure(0, 0);
		return content.getMeasuredHeight();
	}

	/**
	 * Each state method sets the label for its state, then leaves the icon to a subclass hook.
	 */
	final void pullToRefresh() {
		setLabel("下拉刷新");
		onFlipBack();
	}

	final void releaseToRefresh() {
		setLabel("松开刷新");
		onFlipToRelease();
	}

	/**
	 * The spinner replaces the arrow while refreshing; reset brings the arrow back.
	 */
	final void refreshing() {
		setLabel("正在刷新…");
		showProgress();
	}

	final void reset() {
		setLabel("下拉刷新");
		showArrow();
	}

	/** scaleOfLayout: how far the layout is pulled, 1 at the refresh point. */
	protected abstract void onPull(float scaleOfLayout);

	protected abstract void onFlipToRelease();

	protected abstract void onFlipBack();

	protected abstract void showProgress();

	protected abstract void showArrow();

	protected abstract int getDefaultDrawableResId();

	protected abstract void applyDrawable(Drawable drawable);
}
