/*
 * Sends one chat message and reports its outcome. send() queues a database request that calls the
 * subclass's createMessage(), saves the result, reports the start and then calls doSend().
 * doSend() wraps the message node in a responsable message whose handlers update and save the
 * shared message field on server success, on failure or on a status change. The message field is
 * only assigned inside that request, so doSend() and the notify methods rely on send() having run
 * first. Subclasses supply the message and may override send() to add work, such as an upload,
 * before doSend().
 */
package com.meltavex.mimi.android.talk.chat.send;

import com.meltavex.mimi.android.talk.action.ChatSendReponseActionHandler;
import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager;
import com.meltavex.mimi.android.talk.chat.ChatMessageSendCallBack;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mobile.android.network.talk.actions.action.message.BiBiChatResponsableMessage;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.mobile.android.network.talk.utils.SystemService;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

public abstract class BaseChatMessageSendAction
{
  /**
   * May be null; each notify method checks for that before calling it.
   */
  protected ChatMessageSendCallBack callBack;
  /**
   * Built by createMessage() inside send(), or preset by a subclass constructor; the response
   * handlers then change and save this same object.
   */
  protected BiBiMessageHistory message;
  /**
   * Passed to getMessageNode() when the outgoing node is built; it stays false unless the
   * three-argument constructor sets it.
   */
  private boolean retry;
  protected String sessionId;

  public BaseChatMessageSendAction(String sessionId, ChatMessageSendCallBack callBack)
  {
    this.retry = false;
    this.sessionId = sessionId;
    this.callBack = callBack;
  }

  /**
   * Chains to the two-argument constructor first, so retry is set only after sessionId and
   * callBack are assigned.
   */
  public BaseChatMessageSendAction(String string, boolean retry, ChatMessageSendCallBack callBack)
  {
    this(string, callBack);
    this.retry = retry;
  }

  /**
   * Returns the message to save and send; a null return makes the base send() stop without any
   * callback.
   */
  public abstract BiBiMessageHistory createMessage();

  /**
   * Requires message to be non-null, since the first log line already reads its sessionId.
   */
  protected final void doSend()
  {
    ChatLog.e("BaseChatMessageSendAction sendMessage sid = %s", new Object[] {this.message.sessionId});
    // warn the user when the connection is down on an unsuitable mobile access point
    if (!ConnectionManager.isConnected() && 16 == ConnectionManager.getNetworkType(SystemService.getConnectivityManager().getNetworkInfo(0), SystemService.getConnectivityManager().getNetworkInfo(1), AppInfo.getContext()) && !AppInfo.isInBackground())
      AppMethods.showToast("\u5f53\u524d\u7f51\u7edc\u60c5\u51b5\u4e0d\u7a33\u5b9a\uff0c\u5f71\u54cd\u804a\u5929\u529f\u80fd\u7684\u4f7f\u7528\uff0c\u5efa\u8bae\u4fee\u6539\u624b\u673a\u7f51\u7edc\u63a5\u5165\u70b9\u4e3anet");
    BiBiChatResponsableMessage chatMsg = new BiBiChatResponsableMessage(this.message.getMessageNode(this.retry), new ChatSendReponseActionHandler()
    {
      @Override
      public final void handleSendResponse(Message responseMessage)
      {
        // Copies the server's time, message key, previous key and legal value onto the message and
        // saves it before the callback and the session manager see it.
        BaseChatMessageSendAction.this.message.timeStamp = Long.valueOf(responseMessage.time);
        BaseChatMessageSendAction.this.message.msgKey = Long.valueOf(responseMessage.msgkey);
        BaseChatMessageSendAction.this.message.lastMsgKey = Long.valueOf(responseMessage.lastMsgkey);
        BaseChatMessageSendAction.this.message.status = MessageStatus.SEND_SUCCESS;
        BaseChatMessageSendAction.this.message.legal = Integer.valueOf(responseMessage.legal);
        ChatLog.e("sendSuccess msd.id = %s", new Object[] { BaseChatMessageSendAction.this.message.getId() });
        BaseChatMessageSendAction.this.message.save();
        BaseChatMessageSendAction.this.notifySuccess(BaseChatMessageSendAction.this.message);
      }
      @Override
      public final void onSendResult(Message paramMessage, boolean paramBoolean)
      {
        // The failed status and the new legal value are set before the copy below is taken, so the
        // INFO copy carries both.
        BaseChatMessageSendAction.this.message.status = MessageStatus.SEND_FAILED;
        BaseChatMessageSendAction.this.message.legal = Integer.valueOf(paramMessage.legal);
        BaseChatMessageSendAction.this.message.save();
        BaseChatMessageSendAction.this.notifySendDone(false);
        // When legal is not 1 or the server returned an error, a copy of the message is saved as
        // an INFO entry with stype 2. The error value, when present, goes in data0, and the copy is delivered as
        // a received message so it appears in the conversation.
        if (BaseChatMessageSendAction.this.message.legal.intValue() != 1 || paramMessage.richBody.error != null)
        {
          BiBiMessageHistory messageHistory = BaseChatMessageSendAction.this.message.copy();
          messageHistory.type = MessageType.INFO;
          messageHistory.stype = 2;
          if (paramMessage.richBody.error != null)
            messageHistory.data0 = paramMessage.richBody.error.getValue();
          messageHistory.save();
          ChatMessageManager.getInstance().notifyMessageReceived(messageHistory);
        }
      }
    })
    {
      @Override
      public void onStatusChanged(int newStatus)
      {
        ChatLog.f("BaseChatMessageSendAction onStatusChanged newStatus = %d", new Object[] { Integer.valueOf(newStatus) });
        // Only statuses 5 and 3 fall out of the switch to the failure steps; every other value
        // returns without touching the message. For example newStatus 3 marks the message
        // SEND_FAILED, saves it and calls notifySendDone(true).
        switch (newStatus)
        {
        default:
          return;
        case 5:
        case 3:
        }
        BaseChatMessageSendAction.this.message.status = MessageStatus.SEND_FAILED;
        BaseChatMessageSendAction.this.message.save();
        BaseChatMessageSendAction.this.notifySendDone(true);
      }
    };
    chatMsg.send();
  }

  /**
   * Both the response handler's failure path (with false) and the status-change path (with true)
   * end here.
   */
  protected final void notifySendDone(boolean retry)
  {
    if (this.callBack != null)
      this.callBack.onSendFailure(this.message);
  }

  /**
   * Besides the callback, the message goes to the session manager's onRecvMessage; notifySuccess
   * does the same after the server reply.
   */
  protected final void notifyStart(BiBiMessageHistory message)
  {
    if (this.callBack != null)
      this.callBack.onSendStart(message);
    ChatSessionManager.getInstance().onRecvMessage(message);
  }

  protected final void notifySuccess(BiBiMessageHistory message)
  {
    if (this.callBack != null)
      this.callBack.onSendSuccess(message);
    ChatSessionManager.getInstance().onRecvMessage(message);
  }

  /**
   * All steps run inside a database request, so createMessage(), the save and doSend() happen on
   * that request's path rather than on the caller's.
   */
  public void send()
  {
    DBEvent.sendDbRequest(new NoArgDBRequest()
    {
      @Override
      public final void dbOperation()
      {
        BaseChatMessageSendAction.this.message = BaseChatMessageSendAction.this.createMessage();
        if (BaseChatMessageSendAction.this.message != null)
        {
          ChatLog.e("send befour save msd.id = %s", new Object[] { BaseChatMessageSendAction.this.message.getId() });
          // The save comes before notifyStart, and the two logs record getId() on each side of it.
          BaseChatMessageSendAction.this.message.save();
          ChatLog.e("send after save msd.id = %s", new Object[] { BaseChatMessageSendAction.this.message.getId() });
          BaseChatMessageSendAction.this.notifyStart(BaseChatMessageSendAction.this.message);
          BaseChatMessageSendAction.this.doSend();
        }
      }
    });
  }
}
