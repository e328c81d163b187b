/*
 * Turns chat messages into list rows. createView inflates one of four layouts by view type and
 * stores a ChatItemHolder in the view's tag. bindView reads that tag back and fills the row from
 * the item's message, choosing a branch by message type, then by view type 3 for stickers, then by
 * direction. Outgoing rows use the right-hand or "failed" views and incoming rows use the
 * left-hand ones. Sticker, text and image rows turn the send status into a spinner and a failure
 * icon, and the icon opens a resend dialog. The helpers bindTime, bindImage and setTextWithEmotion
 * all work through the same Context field.
 */
package com.meltavex.mimi.android.fragment.chat.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.emotion.EmotionManager;
import com.meltavex.mimi.android.emotion.EmotionParseUtil;
import com.meltavex.mimi.android.fragment.chat.ChatListAdapter;
import com.meltavex.mimi.android.fragment.chat.ChatUtils;
import com.meltavex.mimi.android.fragment.feed.FeedConvertable;
import com.meltavex.mimi.android.fragment.photo.SingleIMGViewer;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager;
import com.meltavex.mimi.android.talk.chat.send.ChatRetryMessageSendAction;
import com.meltavex.mimi.android.utils.DateFormat;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.utils.AppMethods;

/**
 * createView must have built a view before bindView gets it, because bindView casts the view's tag
 * to ChatItemHolder without checking it.
 */
public class ChatBaseConverter implements FeedConvertable {
    /**
     * Every AlertDialog.Builder in the listeners below is built from this context, so it has to be
     * one that can show dialogs. The inflater, the resources and the large-image preference also
     * come from it.
     */
    Context mContext;
    /**
     * Shared load options with animation on, used only for sticker images. bindImage builds its
     * own options on each call, because each photo needs its own size and placeholders.
     */
    private LoadOptions loadOptions;

    /**
     * Prepares the shared sticker options once, so every bind reuses the same instance instead of
     * allocating a new one per row.
     */
    public ChatBaseConverter(Context context, ChatListAdapter chatListAdapter) {
        this.mContext = context;
        this.loadOptions = new LoadOptions();
        this.loadOptions.animated = true;
    }

    /**
     * Fills a message TextView with link text coloured spanColor plus emotion spans. When
     * ChatUtils.buildLinkText returns null, the raw string is shown and the movement method is
     * cleared, so a recycled view stops handling link taps. Otherwise emotion spans are added to
     * the same builder, and LinkMovementMethod makes its clickable spans respond to touch.
     */
    private void setTextWithEmotion(TextView tv, String data, int spanColor) {
        SpannableStringBuilder spsb = ChatUtils.buildLinkText(mContext, data,
                spanColor);
        if (spsb == null) {
            tv.setText(data);
            tv.setMovementMethod(null);
        } else {
            EmotionParseUtil.addEmotionSpans(mContext, spsb, -1);
            tv.setText(spsb);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Shows the time label only while the item is pending and its timestamp is above zero, and
     * sets the text even when the label is hidden. For example, timeStamp 0 hides the label even
     * for a pending item, and a positive timeStamp with pending false hides it too.
     */
    private static void bindTime(ChatItem item, TextView timeText) {
        int isPending = item.pending ? View.VISIBLE : View.GONE;
        timeText.setVisibility(item.message.timeStamp > 0 ? isPending : View.GONE);
        timeText.setText(DateFormat.formatTime(item.message.timeStamp));
    }

    /**
     * Sizes and loads a photo into one side's image view and makes a tap open the full viewer.
     * Both size paths go through ChatUtils.computeDisplaySize. Its two results become the view's
     * layout width and height and also the decode size for the loader, so the bitmap and its frame
     * match.
     */
    private void bindImage(final ChatItem item, RoundedImageView view) {
        int[] displaySize = null;
        // num0 and num1 go in the same argument positions as the measured file size below. A
        // single zero is enough to force the file read, so an outgoing message with num0 = 0 and
        // num1 = 480 is measured from data2 instead.
        if (item.message.direction == MessageDirection.SEND_TO_SERVER
                && (item.message.num0 == 0 || item.message.num1 == 0)) {
            // outgoing image without a known size: read it from the local file
            int[] dataSize = ChatUtils.getImageSize(item.message.data2);
            displaySize = ChatUtils.computeDisplaySize(dataSize[0],
                    dataSize[1]);
        } else {
            displaySize = ChatUtils.computeDisplaySize(item.message.num0,
                    item.message.num1);
        }
        // This cast only holds while the image view sits directly in a RelativeLayout in the
        // inflated row layout. Changing that layout's parent type would break it here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        lp.width = displaySize[0];
        lp.height = displaySize[1];
        view.setVisibility(View.VISIBLE);

        // Chooses the image source. An outgoing message with a local path in data2 loads that file
        // through the FILE scheme. Any other message loads data1 when AppMethods.preferLargeImage
        // is true for the context, else data0. For example, an incoming photo with the small-image
        // preference loads data0, and an outgoing one whose data2 is empty falls through to the
        // same choice.
        String imageUrl = item.message.direction == MessageDirection.SEND_TO_SERVER
                && !TextUtils.isEmpty(item.message.data2) ? RecyclingUtils$Scheme.FILE
                .wrap(item.message.data2)
                : (AppMethods.preferLargeImage(mContext) ? item.message.data1
                        : item.message.data0);
        // New options on each call carry this row's display size and show the chat placeholder
        // both while loading and when loading fails.
        LoadOptions lo = new LoadOptions();
        lo.setSize(displaySize[0], displaySize[1]);
        lo.failResId = R.drawable.chat_image_placeholder;
        lo.loadingResId = R.drawable.chat_image_placeholder;
        view.loadImage(imageUrl, lo, null);
        // The viewer always receives data1. As a second source it receives the wrapped local file,
        // or an empty string when data2 is empty, and this applies to incoming messages as well as
        // outgoing ones.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String tempUrl = !TextUtils.isEmpty(item.message.data2) ? RecyclingUtils$Scheme.FILE
                        .wrap(item.message.data2)
                        : "";
                SingleIMGViewer.launchViewer(mContext, item.message.data1,
                        tempUrl);
            }
        });
    }

    /**
     * Fills a view that createView built. TEXT goes to the sticker layout when viewType is 3 and
     * to the text layout otherwise. IMAGE goes to the image layout and INFO to the tip layout. Any
     * other message type leaves the view untouched. In each branch the holder's bind call for that
     * layout runs before its sub-holder field is read, and every listener captures the final item
     * so taps act on the message bound last.
     */
    public final void bindView(final ChatItem item, View view, int position,
            int viewType) {
        // The tag set in createView. A view that did not come from createView would fail this
        // cast.
        ChatItemHolder holder = (ChatItemHolder) view.getTag();
        if (item.message.type == MessageType.TEXT) {
            // View type 3 is the same number createView uses for the sticker layout, so a TEXT
            // message only reaches the sticker views when the adapter asked for that layout.
            if (viewType == 3) {
                // bindGifHolder is called on every bind, not only in createView, before gifHolder
                // is read.
                holder.bindGifHolder(view);

                boolean isUserSelf = item.message.direction == MessageDirection.SEND_TO_SERVER;

                // setSide runs before the status checks below. It leaves the sender's image,
                // spinner and fail icon visible, hides the other side's and clears the text views.
                // The status branches then hide whatever does not apply.
                ChatGifHolder gifHolder = holder.gifHolder;
                gifHolder.setSide(isUserSelf);
                bindTime(item, gifHolder.timeText);

                // The message text is the key into the small emotion icon table.
                String text = item.message.data0;

                // Empty text skips both the sticker and the text path, so the row keeps only what
                // setSide and bindTime left.
                if (!TextUtils.isEmpty(text)) {
                    // A key that is found with a non-negative id is drawn as a sticker. A missing
                    // key or a negative id falls back to plain text.
                    Integer resId = (Integer) EmotionManager.emotionSmallIcons.get(text);
                    if (resId != null && resId >= 0) {
                        // The resource id is wrapped as a DRAWABLE-scheme URL so the image view's
                        // URL-based loadImage can show a local drawable.
                        String imageUrl = RecyclingUtils$Scheme.DRAWABLE.wrap(String
                                .valueOf(resId));
                        if (isUserSelf) {
                            gifHolder.rightImage.loadImage(imageUrl,
                                    loadOptions, null);
                            // Sending shows the spinner and hides the fail icon. Success hides the
                            // icon and makes the spinner INVISIBLE, so it keeps its layout space.
                            // Failure shows the icon with a resend listener and removes the
                            // spinner. A status outside these three keeps the visibility setSide
                            // set.
                            if (item.message.status == MessageStatus.SEND_ING) {
                                gifHolder.rightProgress
                                        .setVisibility(View.VISIBLE);
                                gifHolder.rightFailIcon
                                        .setVisibility(View.GONE);
                            } else if (item.message.status == MessageStatus.SEND_SUCCESS) {
                                gifHolder.rightFailIcon
                                        .setVisibility(View.GONE);
                                gifHolder.rightProgress
                                        .setVisibility(View.INVISIBLE);
                            } else if (item.message.status == MessageStatus.SEND_FAILED) {
                                gifHolder.rightFailIcon
                                        .setVisibility(View.VISIBLE);
                                // The listener is attached only in the failed state. The dialog
                                // asks whether to resend: the negative button only closes it, and
                                // the positive button starts a resend.
                                gifHolder.rightFailIcon
                                        .setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                                        mContext);
                                                dialog.setMessage("是否重新发送?");
                                                dialog.setNegativeButton(
                                                        "取消",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {

                                                            }
                                                        });
                                                dialog.setPositiveButton(
                                                        "确定",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // A new send action is built for each retry and sent
                                                                // at once with the message's session id, the message
                                                                // and this row's item.
                                                                new ChatRetryMessageSendAction(
                                                                        item.message.sessionId,
                                                                        item.message,
                                                                        item)
                                                                        .send();
                                                            }
                                                        });
                                                dialog.show();
                                            }
                                        });
                                gifHolder.rightProgress.setVisibility(View.GONE);
                            }

                        } else {
                            // Incoming stickers use the left-hand views and follow the same three
                            // status rules as the right side.
                            gifHolder.leftImage.loadImage(imageUrl, loadOptions,
                                    null);
                            if (item.message.status == MessageStatus.SEND_ING) {
                                gifHolder.leftProgress
                                        .setVisibility(View.VISIBLE);
                                gifHolder.leftFailIcon
                                        .setVisibility(View.GONE);
                            } else if (item.message.status == MessageStatus.SEND_SUCCESS) {
                                gifHolder.leftFailIcon
                                        .setVisibility(View.GONE);
                                gifHolder.leftProgress
                                        .setVisibility(View.INVISIBLE);
                            } else if (item.message.status == MessageStatus.SEND_FAILED) {
                                gifHolder.leftFailIcon.setVisibility(View.VISIBLE);
                                gifHolder.leftFailIcon
                                        .setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                                        mContext);
                                                dialog.setMessage("是否重新发送?");
                                                dialog.setNegativeButton(
                                                        "取消",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {

                                                            }
                                                        });
                                                dialog.setPositiveButton(
                                                        "确定",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                new ChatRetryMessageSendAction(
                                                                        item.message.sessionId,
                                                                        item.message,
                                                                        item)
                                                                        .send();
                                                            }
                                                        });
                                                dialog.show();
                                            }
                                        });
                                gifHolder.leftProgress.setVisibility(View.GONE);

                            }
                        }
                    } else {
                        // There is no sticker for this text, so showText hides every image,
                        // spinner and fail icon and shows the raw text on the sender's side.
                        gifHolder.showText(isUserSelf, text);
                    }
                }
            } else {
                // Plain text rows. Outgoing text goes into failedText with red links, and incoming
                // text goes into timeText with the incoming link colour. Each has its own
                // long-press menu and its own pair of status views.
                holder.bindTextHolder(view);
                boolean isUserSelf = item.message.direction == MessageDirection.SEND_TO_SERVER;
                ChatTextHolder tHolder = holder.textHolder;
                tHolder.setFailedState(isUserSelf);
                bindTime(item, tHolder.messageText);

                if (isUserSelf) {
                    // Outgoing links are coloured with Color.RED; the incoming branch takes its
                    // colour from a resource instead.
                    setTextWithEmotion(tHolder.failedText, item.message.data0,
                            Color.RED);
                    // A long press opens a menu whose labels come from ChatUtils.getMenuLabels for
                    // the message type. Returning true consumes the press, so no click follows it.
                    tHolder.failedText
                            .setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View arg0) {
                                    final String[] menus = ChatUtils
                                            .getMenuLabels(item.message.type);

                                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                                            mContext);
                                    dialog.setTitle("消息操作");
                                    dialog.setItems(menus,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    // A negative index returns before the label array is
                                                    // read.
                                                    if (which < 0
                                                            || which > menus.length) {
                                                        return;
                                                    }
                                                    // The choice is matched by label text, not by
                                                    // position. The delete label removes the message
                                                    // through ChatMessageManager, the copy label puts
                                                    // data0 on the clipboard, and any other label does
                                                    // nothing.
                                                    String tempText = menus[which];
                                                    if (tempText
                                                            .equals("删除")) {
                                                        ChatMessageManager
                                                                .getInstance()
                                                                .deleteMessage(
                                                                        item.message);
                                                    } else if (tempText
                                                            .equals("复制")) {
                                                        ChatUtils.copyToClipboard(item.message.data0);
                                                    }

                                                }
                                            });
                                    dialog.create();
                                    dialog.show();
                                    return true;
                                }
                            });
                    // Same three status rules as the sticker rows, applied to failedProgress and
                    // failedIcon.
                    if (item.message.status == MessageStatus.SEND_ING) {
                        tHolder.failedProgress.setVisibility(View.VISIBLE);
                        tHolder.failedIcon.setVisibility(View.GONE);
                    } else if (item.message.status == MessageStatus.SEND_SUCCESS) {
                        tHolder.failedIcon.setVisibility(View.GONE);
                        tHolder.failedProgress.setVisibility(View.INVISIBLE);
                    } else if (item.message.status == MessageStatus.SEND_FAILED) {
                        tHolder.failedIcon.setVisibility(View.VISIBLE);
                        tHolder.failedIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                        mContext);
                                dialog.setMessage("是否重新发送?");
                                dialog.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        });
                                dialog.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                new ChatRetryMessageSendAction(
                                                        item.message.sessionId,
                                                        item.message, item)
                                                .send();
                                            }
                                        });
                                dialog.show();
                            }
                        });
                        tHolder.failedProgress.setVisibility(View.GONE);
                    }

                } else {

                    // The incoming link colour is looked up from resources on every bind.
                    int linkColor = mContext.getResources().getColor(
                            R.color.chat_link_incoming);
                    setTextWithEmotion(tHolder.timeText, item.message.data0,
                            linkColor);
                    // Incoming rows get the same long-press menu, attached to timeText because
                    // that view holds the message text here.
                    tHolder.timeText
                            .setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View arg0) {
                                    final String[] menus = ChatUtils
                                            .getMenuLabels(item.message.type);
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                                            mContext);
                                    dialog.setTitle("消息操作");
                                    dialog.setItems(menus,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    if (which < 0
                                                            || which > menus.length) {
                                                        return;
                                                    }
                                                    String tempText = menus[which];
                                                    if (tempText
                                                            .equals("删除")) {
                                                        ChatMessageManager
                                                                .getInstance()
                                                                .deleteMessage(
                                                                        item.message);
                                                    } else if (tempText
                                                            .equals("复制")) {
                                                        ChatUtils.copyToClipboard(item.message.data0);
                                                    }

                                                }
                                            });
                                    dialog.create();
                                    dialog.show();
                                    return true;
                                }
                            });
                    // Incoming status uses sendingProgress and sendingIcon with the same three-way
                    // rule.
                    if (item.message.status == MessageStatus.SEND_ING) {
                        tHolder.sendingProgress.setVisibility(View.VISIBLE);
                        tHolder.sendingIcon.setVisibility(View.GONE);
                    } else if (item.message.status == MessageStatus.SEND_SUCCESS) {
                        tHolder.sendingIcon.setVisibility(View.GONE);
                        tHolder.sendingProgress.setVisibility(View.INVISIBLE);
                    } else if (item.message.status == MessageStatus.SEND_FAILED) {
                        tHolder.sendingIcon.setVisibility(View.VISIBLE);
                        tHolder.sendingIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                        mContext);
                                dialog.setMessage("是否重新发送?");
                                dialog.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        });
                                dialog.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                new ChatRetryMessageSendAction(
                                                        item.message.sessionId,
                                                        item.message, item)
                                                .send();
                                            }
                                        });
                                dialog.show();
                            }
                        });
                        tHolder.sendingProgress.setVisibility(View.GONE);
                    }
                }
            }
        } else if (item.message.type == MessageType.IMAGE) {
            // Image rows: setSide picks the side, bindImage loads the photo into that side's main
            // view, and the status then decides the spinner and fail icon. The extra image is
            // hidden for sending, sent and failed messages alike.
            holder.bindImageHolder(view);
            boolean isUserSelf = item.message.direction == MessageDirection.SEND_TO_SERVER;
            ChatImageHolder imgHolder = holder.imageHolder;
            imgHolder.setSide(isUserSelf);
            bindTime(item, imgHolder.timeText);
            if (isUserSelf) {
                bindImage(item, imgHolder.rightImage);
                if (item.message.status == MessageStatus.SEND_ING) {
                    imgHolder.rightProgress.setVisibility(View.VISIBLE);
                    imgHolder.rightFailIcon.setVisibility(View.GONE);
                    imgHolder.rightExtraImage.setVisibility(View.GONE);
                } else if (item.message.status == MessageStatus.SEND_SUCCESS) {
                    imgHolder.rightFailIcon.setVisibility(View.GONE);
                    imgHolder.rightProgress.setVisibility(View.INVISIBLE);
                    imgHolder.rightExtraImage.setVisibility(View.GONE);
                } else if (item.message.status == MessageStatus.SEND_FAILED) {
                    imgHolder.rightFailIcon.setVisibility(View.VISIBLE);
                    // Same resend dialog as the text rows: cancel only closes it, and confirm
                    // sends a new retry action for this item.
                    imgHolder.rightFailIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                            dialog.setMessage("是否重新发送?");
                            dialog.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            dialog.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            new ChatRetryMessageSendAction(
                                                    item.message.sessionId,
                                                    item.message, item)
                                            .send();
                                        }
                                    });
                            dialog.show();
                        }
                    });
                    imgHolder.rightProgress.setVisibility(View.GONE);
                    imgHolder.rightExtraImage.setVisibility(View.GONE);
                }

            } else {
                // Incoming photos load into the left view and apply the same status rules to the
                // left-hand spinner, icon and extra image.
                bindImage(item, imgHolder.leftImage);
                if (item.message.status == MessageStatus.SEND_ING) {
                    imgHolder.leftProgress.setVisibility(View.VISIBLE);
                    imgHolder.leftFailIcon.setVisibility(View.GONE);
                    imgHolder.leftExtraImage.setVisibility(View.GONE);
                } else if (item.message.status == MessageStatus.SEND_SUCCESS) {
                    imgHolder.leftFailIcon.setVisibility(View.GONE);
                    imgHolder.leftProgress.setVisibility(View.INVISIBLE);
                    imgHolder.leftExtraImage.setVisibility(View.GONE);
                } else if (item.message.status == MessageStatus.SEND_FAILED) {
                    imgHolder.leftFailIcon.setVisibility(View.VISIBLE);
                    imgHolder.leftFailIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                            dialog.setMessage("是否重新发送?");
                            dialog.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    });
                            dialog.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            new ChatRetryMessageSendAction(
                                                    item.message.sessionId,
                                                    item.message, item)
                                            .send();
                                        }
                                    });
                            dialog.show();
                        }
                    });
                    imgHolder.leftProgress.setVisibility(View.GONE);
                    imgHolder.leftExtraImage.setVisibility(View.GONE);
                }
            }
        } else if (item.message.type == MessageType.INFO) {
            // Info rows show data0 as tip text and put the time into messageText, with no side,
            // status or listener handling.
            holder.bindTipHolder(view);
            ChatTipHolder tipHolder = holder.tipHolder;
            tipHolder.tipText.setText(item.message.data0);
            bindTime(item, tipHolder.messageText);
        }
    }

    /**
     * Inflates the layout ChatTemplate gives for the type, with no parent, and stores a
     * ChatItemHolder in the view's tag for bindView to read. Types 0 to 3 bind the text, image,
     * tip and sticker holders respectively. Any other type still returns a tagged view, but with
     * no holder bound.
     */
    public final View createView(int type) {
        ChatItemHolder holder = new ChatItemHolder();
        View view = null;
        view = LayoutInflater.from(mContext).inflate(
                ChatTemplate.getLayoutId(type), null);
        if (type == 0) {
            holder.bindTextHolder(view);
        } else if (type == 1) {
            holder.bindImageHolder(view);
        } else if (type == 2) {
            holder.bindTipHolder(view);
        } else if (type == 3) {
            holder.bindGifHolder(view);
        }
        view.setTag(holder);
        return view;
    }
}
