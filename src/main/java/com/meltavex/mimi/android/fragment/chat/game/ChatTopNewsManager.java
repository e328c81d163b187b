/*
 * Queues chat news items per Activity and shows them one at a time, in two independent channels:
 * regular news animated with view Animations, and quick news animated with Animators. Each item
 * goes through add, showNext, a SHOW message, a HIDE message 3000 ms later, and hide; hide removes
 * the item from its queue, starts its exit effect and posts loading of the next item. The queue
 * head stays queued while on screen, so showNext defers by posting a delayed load message instead
 * of showing a second item. The Handler is built with the no-argument constructor, so it binds to
 * the Looper of the thread that first calls getInstance for an Activity.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meltavex.mimi.android.R;
import com.nineoldandroids.animation.Animator;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.WeakHashMap;

public class ChatTopNewsManager extends Handler implements Comparator {

	/**
	 * The LOAD codes carry no obj, while the SHOW and HIDE codes carry the ChatGameNews they act
	 * on.
	 */
	private static final int MSG_LOAD_NEXT_NEWS = 794631;
	private static final int MSG_LOAD_NEXT_QUICK_NEWS = 794632;
	private static final int MSG_SHOW_NEW_NEWS = -1040157475;
	private static final int MSG_HIDE_NEWS = -1040155167;
	private static final int MSG_SHOW_NEW_QUICK_NEWS = -1040153379;
	private static final int MSG_HIDE_QUICK_NEWS = -1040151071;

	/**
	 * Milliseconds an item stays up before its HIDE message fires; it is also the base of the
	 * retry delays in showNextNews and showNextQuickNews.
	 */
	private static final int NEWS_DURATION = 3000;

	/**
	 * One manager per Activity; the weak keys let an entry drop once its Activity is no longer
	 * strongly reachable.
	 */
	private static WeakHashMap instances;

	/**
	 * Synchronized, so repeated or concurrent calls with the same Activity get one shared manager;
	 * the map is created lazily on the first call.
	 */
	static synchronized ChatTopNewsManager getInstance(Activity activity) {
		if (instances == null) {
			instances = new WeakHashMap(1);
		}

		ChatTopNewsManager manager = (ChatTopNewsManager) instances.get(activity);
		if (manager == null) {
			manager = new ChatTopNewsManager();
			instances.put(activity, manager);
		}

		return manager;
	}

	/**
	 * Both queues are ordered by compare(), which returns 0 for every pair, so no item is given
	 * priority over another.
	 */
	private final Queue newsQueue = new PriorityQueue(1, this);
	private final Queue quickNewsQueue = new PriorityQueue(1, this);

	@Override
	public int compare(Object object0, Object object1) {
		// No priority
		return 0;
	}

	private ChatTopNewsManager() {
	}

	/**
	 * Drops the item and all pending quick messages, starts its exit animator if the view still
	 * has a parent, then posts the next quick load ahead of all other pending messages. Nothing is
	 * loaded next when getView() returns null.
	 */
	private void hideQuickNews(ChatGameNews news) {
		removeNews(news);

		View view = news.getView();
		if (view != null) {
			ViewGroup root = (ViewGroup) view.getParent();
			if (root != null) {
				Animator animator = news.exitAnimator;
				animator.addListener(new ChatTopNewsManager$OutAnimatorListener(news, (byte) 0));
				animator.start();
			}

			Message message = obtainMessage(MSG_LOAD_NEXT_QUICK_NEWS);

			sendMessageAtFrontOfQueue(message);
		}
	}

	/**
	 * Regular-news counterpart of hideQuickNews, with two differences: the exit Animation replaces
	 * whatever animation is on the view, and the next load message goes to the back of the message
	 * queue.
	 */
	private void hideNews(final ChatGameNews news) {
		removeNews(news);

		View view = news.getView();

		if (view != null) {
			ViewGroup root = (ViewGroup) view.getParent();
			if (root != null) {
				Animation animation = news.exitAnimation;

				animation.setAnimationListener(new ChatTopNewsManager$OutAnimationListener(news, (byte) 0));
				view.clearAnimation();
				view.startAnimation(animation);
			}

			Message message = obtainMessage(MSG_LOAD_NEXT_NEWS);

			sendMessage(message);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_HIDE_NEWS:
			hideNews((ChatGameNews) msg.obj);
			return;
		case MSG_LOAD_NEXT_NEWS:
			showNextNews();
			return;
		case MSG_LOAD_NEXT_QUICK_NEWS:
			showNextQuickNews();
			return;
		case MSG_SHOW_NEW_NEWS: {
			ChatGameNews news = (ChatGameNews) msg.obj;
			View view = news.getView();
			// Clearing first detaches any animation still set on the view, so the enter animation
			// starts from the beginning.
			view.clearAnimation();
			view.startAnimation(news.enterAnimation);

			news.setTopText();
			if (news.frameAnimation != null) {
				news.frameAnimation.start();
			}

			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}

			// Carries the item as obj, so removeNews can cancel this pending hide.
			Message m = obtainMessage(MSG_HIDE_NEWS);
			m.obj = news;

			sendMessageDelayed(m, NEWS_DURATION);
			return;
		}
		case MSG_SHOW_NEW_QUICK_NEWS: {
			ChatGameNews news = (ChatGameNews) msg.obj;

			news.setBottomText();
			// Marks the item as on screen; the flag stays true until the exit animator's end
			// callback clears it, and until then showNextQuickNews keeps deferring.
			news.dismissed = true;

			news.enterAnimator.start();

			Message m = obtainMessage(MSG_HIDE_QUICK_NEWS);
			m.obj = news;
			sendMessageDelayed(m, NEWS_DURATION);
			return;
		}
		case MSG_HIDE_QUICK_NEWS:
			hideQuickNews((ChatGameNews) msg.obj);
			return;
		}
		// Reached only for codes not handled above.
		super.handleMessage(msg);
	}

	private void removeNews(ChatGameNews news) {
		if (newsQueue.contains(news)) {
			// removeMessages with an object argument drops only messages whose obj is this same
			// news.
			removeMessages(MSG_LOAD_NEXT_NEWS, news);
			removeMessages(MSG_SHOW_NEW_NEWS, news);
			removeMessages(MSG_HIDE_NEWS, news);

			newsQueue.remove(news);
		}

		if (quickNewsQueue.contains(news)) {
			// No object argument here, so every pending quick LOAD, SHOW and HIDE message is
			// dropped, including delayed retries posted by showNextQuickNews.
			removeMessages(MSG_LOAD_NEXT_QUICK_NEWS);
			removeMessages(MSG_SHOW_NEW_QUICK_NEWS);
			removeMessages(MSG_HIDE_QUICK_NEWS);

			quickNewsQueue.remove(news);
		}
	}

	/**
	 * Shows the queue head unless it reports isShowing(); in that case it checks again after a
	 * full cycle. For example, with 300 ms enter and exit animations, the retry comes 3000 + 300 +
	 * 300 = 3600 ms later. An empty queue does nothing.
	 */
	private void showNextNews() {
		if (!newsQueue.isEmpty()) {
			ChatGameNews news = (ChatGameNews) newsQueue.peek();
			if (news.isShowing()) {
				Message message = obtainMessage(MSG_LOAD_NEXT_NEWS);
				sendMessageDelayed(message, NEWS_DURATION
						+ news.enterAnimation.getDuration()
						+ news.exitAnimation.getDuration());
			} else {
				Message msg = obtainMessage(MSG_SHOW_NEW_NEWS);
				msg.obj = news;
				sendMessage(msg);
			}
		}
	}

	private void showNextQuickNews() {
		if (!quickNewsQueue.isEmpty()) {
			ChatGameNews news = (ChatGameNews) quickNewsQueue.peek();
			// A head whose dismissed flag is still set is retried after 3000 + 400 = 3400 ms.
			if (news.dismissed) {
				Message message = obtainMessage(MSG_LOAD_NEXT_QUICK_NEWS);

				sendMessageDelayed(message, NEWS_DURATION + 400);
			} else {
				Message msg = obtainMessage(MSG_SHOW_NEW_QUICK_NEWS);
				msg.obj = news;
				sendMessage(msg);
			}
		}
	}

	/**
	 * Enqueues a regular item, loads the default enter and exit animations only where they are
	 * still null, then tries to show the head at once.
	 */
	public final void addNews(ChatGameNews news) {
		newsQueue.add(news);
		if (news.enterAnimation == null) {
			news.enterAnimation = AnimationUtils.loadAnimation(
					news.getActivity(), R.anim.chat_news_in);

		}
		if (news.exitAnimation == null) {
			news.exitAnimation = AnimationUtils.loadAnimation(news.getActivity(),
					R.anim.chat_news_out);

		}
		showNextNews();
	}

	/**
	 * Quick items must already carry enterAnimator and exitAnimator, because the show and hide
	 * steps use them without a null check.
	 */
	public final void addQuickNews(ChatGameNews news) {
		quickNewsQueue.add(news);
		showNextQuickNews();
	}
}
