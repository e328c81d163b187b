/*
 * Adapts FeedBaseConverter to render a single feed item as the header of its comment page. Its
 * overrides strip the avatar frame, pad the time line, and route taps on the like and share-count
 * views to listeners the page supplies. The share button becomes a more-menu, and guests are sent
 * to login instead. sendLikeRequest is left empty so the base class sends no like request. Voice
 * feeds bind to one kept FeedVoiceItem whose state is read from the shared SoundPlayer, and the
 * refreshing flag blocks playback taps while set.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceItem;
import com.meltavex.mimi.android.fragment.publish.VoicePlayerView.PlayState;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.audio.base.SoundPlayer$State;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;
import com.nineoldandroids.view.ViewHelper;

public class FeedCommentConverter extends FeedBaseConverter {
    /**
     * Created on the first bind of a voice feed and reused by every later bind, since it is only
     * built while null.
     */
    public FeedVoiceItem voiceItem;
    /**
     * While true, voice taps show a toast instead of playing; set through setRefreshing.
     */
    public boolean refreshing;
    private View.OnClickListener likeClickListener = null;
    private View.OnClickListener commentClickListener = null;
    
    public FeedCommentConverter(Context context) {
        super(context);
    }
    
    public final void setLikeClickListener(View.OnClickListener listener) {
        likeClickListener = listener;
    }
    
    public final void setCommentClickListener(View.OnClickListener listener) {
        commentClickListener = listener;
    }

    /**
     * Intentionally empty; the base class's like path sends nothing from here.
     */
    @Override
    protected final void sendLikeRequest(long id, boolean state) {
        // The comment page sends the like request itself.
    }

    @Override
    protected final void bindAvatar(FeedItem item, FeedAdapter.FeedItemHolder holder) {
        super.bindAvatar(item, holder);
        // Padding, border and background are cleared after the base binding so the header avatar
        // shows without a frame.
        holder.imageLayout.setPadding(0, 0, 0, 0);
        holder.avatarView.setBorderWidth(0);
        holder.imageLayout.setBackgroundResource(0);
    }
    
    @Override
    protected final void bindContent(FeedItem item, FeedAdapter.FeedItemHolder holder, int position) {
        super.bindContent(item, holder, position);
        
        int padding_M = (int) this.mContext.getResources().getDimension(R.dimen.feed_content_padding_M);
        // Horizontal padding is three units and top and bottom are two and four. With a unit of
        // 4px that gives left 12, top 8, right 12, bottom 16.
        holder.timeView.setPadding(padding_M * 3, padding_M * 2, padding_M * 3, padding_M * 4);
    }
    
    public final void setHeaderClickListener(FeedAdapter.FeedItemHolder holder, View.OnClickListener listener) {
        holder.imageLayout.setOnClickListener(listener);
    }

    /**
     * Shrinks the avatar as the header scrolls away: ratio 0 is full size, 1 is half size.
     */
    public final void applyScrollRatio(float ratio, FeedAdapter.FeedItemHolder holder) {
        // With ratio 0.5 both scales become 0.75; both axes use the same factor so the avatar
        // keeps its shape.
        ViewHelper.setScaleX(holder.avatarView, 1 - ratio / 2);
        ViewHelper.setScaleY(holder.avatarView, 1 - ratio / 2);
    }

    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
    
    @Override
    public final int getViewMode() {
        return 2;
    }
    
    @Override
    public final void bindLikeCount(FeedItem item, FeedAdapter.FeedItemHolder holder, int position) {
        super.bindLikeCount(item, holder, position);
        // The base listener is cleared and replaced by the page's like listener, or none if it was
        // never set.
        holder.nicknameView.setOnClickListener(null);
        holder.nicknameView.setOnClickListener(likeClickListener);
    }
    
    /**
     * Shows the comment count in countView, formatted the same way as other counts.
     */
    public final static void bindViewCount(FeedItem item, FeedAdapter.FeedItemHolder holder) {
        holder.countView.setText(Methods.formatCount(item.commentCount, 1));
    }
    
    @Override
    protected final void bindShareCount(FeedItem item, FeedAdapter.FeedItemHolder holder, int position) {
        super.bindShareCount(item, holder, position);
        // The count view opens comments through the page's listener instead of the base share
        // behaviour.
        holder.countView.setOnClickListener(null);
        holder.countView.setOnClickListener(commentClickListener);
    }
    
    @Override
    protected final void bindShareButton(final FeedItem item, final FeedAdapter.FeedItemHolder holder) {
        // The thumb view is reused as a more-menu button, always visible here.
        holder.thumbView.setVisibility(View.VISIBLE);
        holder.thumbView.setImageResource(R.drawable.feed_comment_more);
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (UserInfo.getInstance().isGuest()) {
                    UserInfo.getInstance().showLogin(mContext);
                } else {
                    // Shows the base class's pop-up menu anchored on the thumb view for this item.
                    popMenuHelper.show(holder.thumbView, item, holder);
                }
            }
        });
    }
    
    @Override
    protected final void bindVoice(FeedItem item, FeedAdapter.FeedItemHolder holder) {
        // 非语音动态隐藏语音条
        if (item.feedType != 1) {
            holder.voiceProgress.setVisibility(View.GONE);
            holder.voiceView.setVisibility(View.GONE);
        } else {
            holder.voiceProgress.setVisibility(View.VISIBLE);
            holder.voiceView.setVisibility(View.VISIBLE);
            final long feedId = item.feedId;
            
            if (voiceItem == null) {
                voiceItem = new FeedVoiceItem(feedId, item.voiceUrl, item.voiceLength);
            }
            // The view is detached and then registered again, and its subject hash, progress bar
            // and duration are refreshed from the kept voice item.
            voiceItem.removeObserver(holder.voiceView);

            holder.voiceView.setSubjectHash(voiceItem.hashCode());
            holder.voiceView.setProgressBar(holder.voiceProgress);
            voiceItem.setObserver(holder.voiceView);
            holder.voiceView.setDuration(voiceItem.duration);
            
            // 当前播放器是否当前的语音?
            SoundPlayer player = SoundPlayer.getInstance(AppInfo.getAppContext());
            // The player marks the current track by the feed id as a string. Only that feed shows
            // a playing, paused or loading state; any other feed shows INIT.
            if (player.isCurrent(String.valueOf(feedId))) {
                // 正在播放，或者没播放?
                SoundPlayer$State state = player.getState();
                if (state == SoundPlayer$State.PLAYING) {
                    // 播放时的剩余时间
                    holder.voiceView.setState(PlayState.PLAYING, voiceItem.remaining);
                } else if (state == SoundPlayer$State.SUSPENDED) {
                    // 暂停的时剩余时间
                    holder.voiceView.setState(PlayState.PAUSE, voiceItem.remaining);
                } else if (state == SoundPlayer$State.LOADING) {
                    holder.voiceView.setState(PlayState.LOADING);
                } else {
                    // 其他状态则初始化状态
                    holder.voiceView.setState(PlayState.INIT);
                }
            } else {
                // 不是当前的语音，初始化状态
                holder.voiceView.setState(PlayState.INIT);
            }
            
            // 注册语音点击事件
            holder.voiceView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    // Read when tapped, not when bound, so the flag's current value decides.
                    if (refreshing) {
                        AppMethods.showToast("刷新中请稍后再试");
                    } else {
                        SoundPlayer player = SoundPlayer.getInstance(AppInfo.getAppContext());
                        // A tap while this feed is still loading stops it; any other tap enables
                        // auto resume and starts playback.
                        if (player.isCurrent(String.valueOf(feedId)) && player.getState() == SoundPlayer$State.LOADING) {
                            // 点击停止操作
                            voiceItem.stop();
                        } else {
                            // 点击播放操作
                            player.setAutoResume(true);
                            voiceItem.play();
                        }
                    }                   
                }
            });
        }
    }

}
