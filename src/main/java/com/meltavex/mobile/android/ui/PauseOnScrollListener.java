/*
 * Pauses and resumes the shared image engine as a list's scroll state changes, so image loading
 * can stop during touch scrolling or flinging and restart once the list is idle. The two flags are
 * fixed at construction and choose which moving states pause loading. Each callback is then passed
 * on to scrollListener whenever that field is not null.
 */
package com.meltavex.mobile.android.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.meltavex.mobile.android.img.recycling.RecyclingLoadImageEngine;

public class PauseOnScrollListener implements OnScrollListener {

	private final boolean pauseOnTouchScroll;
	private final boolean pauseOnFling;
    private OnScrollListener scrollListener;

	public PauseOnScrollListener(boolean pauseOnTouchScroll, boolean pauseOnFling) {
        this(pauseOnTouchScroll, pauseOnFling, null);
	}
	
	private PauseOnScrollListener(boolean pauseOnTouchScroll, boolean pauseOnFling,
	                             OnScrollListener scrollListener) {
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
        this.scrollListener = null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarding happens only when a delegate is present; with a null delegate, scroll
        // positions are ignored here.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// IDLE resumes unconditionally, so a pause from either moving state is undone as soon as
		// scrolling stops.
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				RecyclingLoadImageEngine.resume();
				break;
			
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (pauseOnTouchScroll) {
					RecyclingLoadImageEngine.pause();
				}
				break;
				
			case OnScrollListener.SCROLL_STATE_FLING:
				if (pauseOnFling) {
					RecyclingLoadImageEngine.pause();
				}
				break;
		}
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
	}

    }
