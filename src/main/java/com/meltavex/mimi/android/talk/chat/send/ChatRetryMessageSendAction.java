/*
 * Resends an existing message. It resets the timestamp and status, then hands the message to the
 * text or image action with retry set, choosing by the message type; other types are not resent.
 */
package com.meltavex.mimi.android.talk.chat.send;

import com.meltavex.mimi.android.talk.chat.ChatMessageSendCallBack;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;

public class ChatRetryMessageSendAction extends BaseChatMessageSendAction
{
  public ChatRetryMessageSendAction(String sessionId, BiBiMessageHistory message, ChatMessageSendCallBack callBack)
  {
    super(sessionId, callBack);
    this.message = message;
  }

  @Override
  public final BiBiMessageHistory createMessage()
  {
    // Sets these on the passed object before dispatch; the delegate saves them, because its
    // createMessage() returns this same object.
    this.message.timeStamp = System.currentTimeMillis();
    this.message.status = MessageStatus.SEND_ING;
    return this.message;
  }

  @Override
  public final void send()
  {
    this.message = createMessage();
    if (this.message != null)
      switch (this.message.type)
      {
      case TEXT:
        new ChatTextMessageSendAction(this.sessionId, this.message, true, this.callBack).send();
        break;
      case IMAGE:
        new ChatImgMessageSendAction(this.sessionId, this.message, true, this.callBack).send();
        break;
      default:
        break;
      }
  }
}
