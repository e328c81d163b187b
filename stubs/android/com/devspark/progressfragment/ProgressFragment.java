// Stand-in for com.devspark.progressfragment.ProgressFragment (android-progressfragment 1.4.0, plus the obfuscated names the app calls): the same behaviour with its layout built in code.
package com.devspark.progressfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A fragment that shows a progress spinner until its content is shown, and an empty text instead of
 * the content when that is empty. The spinner shows first, until a shown(true) call.
 */
public class ProgressFragment extends Fragment {
	/** Flags the subclasses set; this stand-in does not read them. */
	public boolean c, D;

	private View progressContainer;
	private TextView progressText;
	private FrameLayout contentContainer;
	private View contentView;
	private TextView emptyView;
	private boolean contentShown;
	private boolean ensured;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		LinearLayout progress = new LinearLayout(getActivity());
		progress.setOrientation(LinearLayout.VERTICAL);
		progress.setGravity(Gravity.CENTER);
		progress.setVisibility(View.GONE);
		progress.addView(new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge));
		TextView text = new TextView(getActivity());
		text.setVisibility(View.GONE);
		progress.addView(text);
		root.addView(progress, new FrameLayout.LayoutParams(-1, -1));
		FrameLayout content = new FrameLayout(getActivity());
		TextView empty = new TextView(getActivity());
		empty.setId(android.R.id.empty);
		empty.setGravity(Gravity.CENTER);
		empty.setVisibility(View.GONE);
		content.addView(empty, new FrameLayout.LayoutParams(-1, -1));
		root.addView(content, new FrameLayout.LayoutParams(-1, -1));
		progressContainer = progress;
		progressText = text;
		contentContainer = content;
		emptyView = empty;
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ensureContent();
	}

	@Override
	public void onDestroyView() {
		contentShown = false;
		ensured = false;
		progressContainer = contentContainer = null;
		contentView = emptyView = progressText = null;
		super.onDestroyView();
	}

	/** Puts view into the content container in place of the previous one; it is not shown yet. */
	public void setContentView(View view) {
		ensureContent();
		if (view == null)
			throw new IllegalArgumentException("Content view can't be null");
		if (contentView != null)
			contentContainer.removeView(contentView);
		// The new view is appended after the empty text; the library instead puts it at the index
		// the old view held, and in a FrameLayout that index decides which view is drawn on top.
		contentContainer.addView(view);
		contentView = view;
	}

	public void setEmptyText(CharSequence text) {
		ensureContent();
		emptyView.setText(text);
	}

	/** Sets the text under the spinner and shows it. */
	public void a(String text) {
		ensureContent();
		progressText.setText(text);
		progressText.setVisibility(View.VISIBLE);
	}

	/** Shows the content (true) or the spinner (false), with a fade when animate. */
	public void b(boolean shown, boolean animate) {
		setContentShown(shown, animate);
	}

	public void a(boolean shown, boolean animate) {
		setContentShown(shown, animate);
	}

	public void e(boolean shown) {
		setContentShown(shown, true);
	}

	public void a(boolean shown) {
		setContentShown(shown, true);
	}

	public void f(boolean empty) {
		setContentEmpty(empty);
	}

	public void b(boolean empty) {
		setContentEmpty(empty);
	}

	private void setContentShown(boolean shown, boolean animate) {
		ensureContent();
		if (contentShown == shown)
			return;
		contentShown = shown;
		View in = shown ? contentContainer : progressContainer;
		View out = shown ? progressContainer : contentContainer;
		if (animate) {
			out.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			in.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
		} else {
			out.clearAnimation();
			in.clearAnimation();
		}
		out.setVisibility(View.GONE);
		in.setVisibility(View.VISIBLE);
	}

	/** Shows the empty text instead of the content view (true), or the content view again. */
	public void setContentEmpty(boolean empty) {
		ensureContent();
		if (contentView == null)
			throw new IllegalStateException("Content view must be initialized before");
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		contentView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private void ensureContent() {
		if (ensured)
			return;
		if (getView() == null || contentContainer == null)
			throw new IllegalStateException("Content view not yet created");
		ensured = true;
		contentShown = true;
		if (contentView == null)
			setContentShown(false, false);
	}
}
