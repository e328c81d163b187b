/*
 * Builds and sends a text message: a new message stores the text in data0, while the resend
 * constructor keeps a given message and passes true as retry to the base class.
 */
package com.meltavex.mimi.android.talk.chat.send;

import com.meltavex.mimi.android.talk.chat.ChatMessageSendCallBack;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;

public class ChatTextMessageSendAction extends BaseChatMessageSendAction
{
  private String text;

  public ChatTextMessageSendAction(String sessionId, BiBiMessageHistory message, boolean retry, ChatMessageSendCallBack callBack)
  {
    super(sessionId, true, callBack);
    this.message = message;
  }

  /**
   * Text comes before sessionId here, the reverse of the resend constructor's leading sessionId.
   */
  public ChatTextMessageSendAction(String text, String sessionId, ChatMessageSendCallBack callBack)
  {
    super(sessionId, callBack);
    this.text = text;
  }

  @Override
  public final BiBiMessageHistory createMessage()
  {
    // Returning the preset message means a resend reuses its stored fields as given, including the
    // status set by the retry action.
    if (this.message != null)
      return this.message;
    BiBiMessageHistory msgHistory = new BiBiMessageHistory();
    msgHistory.sessionId = this.sessionId;
    msgHistory.stype = 1;
    msgHistory.type = MessageType.TEXT;
    msgHistory.status = MessageStatus.SEND_ING;
    msgHistory.direction = MessageDirection.SEND_TO_SERVER;
    msgHistory.data0 = this.text;
    return msgHistory;
  }
}
