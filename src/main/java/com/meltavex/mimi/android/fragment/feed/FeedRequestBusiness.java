package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.service.ServiceProvider;

/**
 * Every request reports through resHandler with a code naming the request: 101/102 feeds, 103
 * detail, 104/105 comments, 106 hot topics, 107/108 search.
 */
public class FeedRequestBusiness {

	/**
	 * 包装请求结果
	 */
	public FeedResHandler resHandler;
	
	public FeedRequestBusiness(final FeedResHandler resHandler) {
		this.resHandler = resHandler;
	}
	
	/**
	 * 获取热门标签
	 */
	public final void loadFeedList() {
		ServiceProvider.getHotTopics(12, new FeedRequestBusiness$5(this));
	}
	
	/**
	 * 获取 feed 列表
	 */
	public final void loadFeeds(
			final long lastFeedTime, 
			final int count, 
			final boolean isFirstTime) {
		
		// 101 for the first load and 102 for later pages, so the handler can tell a refresh from
		// an append.
		int feedResultCode = isFirstTime ? 101 : 102;

		ServiceProvider.getFeedList(lastFeedTime, count, 20, new FeedRequestBusiness$2(this, feedResultCode));
	}
	
	/**
	 * 获取朋友的 feed 列表: 101 for a refresh and 102 for a later page, as loadFeeds
	 */
	public final void requestFeeds(final long inboxId, final int isForward, final int feedType,
			final boolean refresh) {
		ServiceProvider.getFriendFeedList(inboxId, isForward, feedType,
				new FeedRequestBusiness$2(this, refresh ? 101 : 102));
	}
	
	/**
	 * 获取圈子的 feed 列表: circleId 0 is the user's own circle; 101 for a refresh and 102 for a
	 * later page, as loadFeeds
	 */
	public final void request(final long inboxId, final int isForward, final long circleId,
			final boolean refresh) {
		ServiceProvider.getCircleFeeds(inboxId, isForward, circleId,
				new FeedRequestBusiness$2(this, refresh ? 101 : 102));
	}
	
	public final void loadFeedDetail(final long feedId) {
		ServiceProvider.getFeed(feedId, new FeedRequestBusiness$3(this));
	}
	
	/**
	 * 获取新的评论列表
	 */
	public final void updateFeedState(
			final long feedId, 
			final long recentCommentId,
			final boolean needCommentTextList) {

		// 105 when the comment text list is wanted, 104 otherwise. The request itself is the same
		// either way.
		int state = needCommentTextList ? 105 : 104;
		
		ServiceProvider.getCommentList(recentCommentId, feedId, 0, new FeedRequestBusiness$4(this, state));		
	}
	

	/**
	 * 按关键字搜索 feed
	 */
	public final void loadSearchFeeds(final String keyWord, final int pageNum) {
		
		// Page 0 reports 107 and any other page 108, so a new search can be told from a follow-up
		// page.
		int resPonseCode = (pageNum == 0) ? 107 : 108;
		
		ServiceProvider.search(keyWord, pageNum, 50, new FeedRequestBusiness$6(this, resPonseCode));
	}
}
