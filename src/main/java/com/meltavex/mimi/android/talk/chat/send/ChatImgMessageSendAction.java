/*
 * Sends an image message. A new message keeps the local file path in data2, and send() uploads the
 * decoded image before the normal send, storing the returned URLs and large-image size in data0,
 * data1, num0 and num1. A message whose data1 is already set skips the upload and goes straight to
 * doSend(), so a resent image whose upload succeeded is not uploaded again. Upload success
 * continues in a further database request. Read or upload failures mark the message SEND_FAILED,
 * show a toast and report failure.
 */
package com.meltavex.mimi.android.talk.chat.send;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mimi.android.talk.chat.ChatMessageSendCallBack;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.utils.AppMethods;

public class ChatImgMessageSendAction extends BaseChatMessageSendAction
{
  /**
   * Local path of the image to upload; only the new-message constructor sets it.
   */
  private String imagePath;

  /**
   * Resend form: passes true as retry to the base class and keeps the given message, so
   * createMessage() returns it unchanged.
   */
  public ChatImgMessageSendAction(String sessionId, BiBiMessageHistory message, boolean retry, ChatMessageSendCallBack callBack)
  {
    super(sessionId, true, callBack);
    this.message = message;
  }

  public ChatImgMessageSendAction(String sessionId, String imagePath, ChatMessageSendCallBack callBack)
  {
    super(sessionId, callBack);
    this.imagePath = imagePath;
  }

  @Override
  public final BiBiMessageHistory createMessage()
  {
    // A preset message is returned as is; otherwise a new outgoing IMAGE message in SEND_ING state
    // is built from sessionId and imagePath.
    if (this.message != null)
      return this.message;
    BiBiMessageHistory msgHistory = new BiBiMessageHistory();
    msgHistory.sessionId = this.sessionId;
    msgHistory.stype = 1;
    msgHistory.type = MessageType.IMAGE;
    msgHistory.status = MessageStatus.SEND_ING;
    msgHistory.direction = MessageDirection.SEND_TO_SERVER;
    msgHistory.data2 = this.imagePath;
    return msgHistory;
  }

  @Override
  public final void send()
  {
    DBEvent.sendDbRequest(new NoArgDBRequest()
    {
      @Override
      public final void dbOperation()
      {
        ChatImgMessageSendAction.this.message = ChatImgMessageSendAction.this.createMessage();
        if (ChatImgMessageSendAction.this.message != null)
        {
          ChatImgMessageSendAction.this.message.save();
          ChatImgMessageSendAction.this.notifyStart(ChatImgMessageSendAction.this.message);
          // data1 receives the large-image URL once an upload succeeds, so a non-empty value means
          // the upload can be skipped.
          if (!TextUtils.isEmpty(ChatImgMessageSendAction.this.message.data1))
          {
            ChatImgMessageSendAction.this.doSend();
            return;
          }
          Bitmap bitmap = null;
          try
          {
            // The bitmap is held in a local declared outside the try, so the finally block can
            // recycle it on every path.
            bitmap = ImageUtil.decodeBitmap(ChatImgMessageSendAction.this.message.data2, 2048, 2048);
            byte[] content = ImageUtil.bitmapToBytes(bitmap);
            // A null byte array is handled as a read failure, with the failed status saved
            // directly on this database path.
            if (content != null)
            {
              // The reply arrives in this callback; the parsed values are copied into final locals
              // so the nested database request can use them.
              ServiceProvider.uploadImage(content, new INetResponse()
              {
                @Override
                public final void onResponse(INetRequest paramINetRequest, JsonValue paramJsonValue)
                {
                  ChatLog.e("uploadImage response = %s", paramJsonValue.toJsonString());
                  JsonObject object = (JsonObject)paramJsonValue;
                  // On success the results are written in a new database request that saves them
                  // and only then calls doSend(), so the message node is built from the updated
                  // fields.
                  if (ServiceError.noError(object))
                  {
                    String tinyUrl = object.getString("img_tiny");
                    String largeUrl = object.getString("img_large");
                    int largeWidth = (int)object.getNum("img_large_width");
                    int largeHeight = (int)object.getNum("img_large_height");
                    final String str1 = tinyUrl;
                    final String str2 = largeUrl;
                    final int num1 = largeWidth;
                    final int num2 = largeHeight;
                    DBEvent.sendDbRequest(new NoArgDBRequest()
                    {
                      @Override
                      public final void dbOperation()
                      {
                        ChatImgMessageSendAction.this.message.data0 = str1;
                        ChatImgMessageSendAction.this.message.data1 = str2;
                        ChatImgMessageSendAction.this.message.num0 = num1;
                        ChatImgMessageSendAction.this.message.num1 = num2;
                        ChatImgMessageSendAction.this.message.save();
                        ChatImgMessageSendAction.this.doSend();
                      }
                    });
                    return;
                  }
                  // The failed status is saved in a queued database request, while
                  // notifySendDone(false) is called right away rather than after that save.
                  AppMethods.showToast("上传图片失败");
                  DBEvent.sendDbRequest(new NoArgDBRequest()
                  {
                    @Override
                    public final void dbOperation()
                    {
                      ChatImgMessageSendAction.this.message.status = MessageStatus.SEND_FAILED;
                      ChatImgMessageSendAction.this.message.save();
                    }
                  });
                  ChatImgMessageSendAction.this.notifySendDone(false);
                }
              });
            }
            else
            {
              ChatImgMessageSendAction.this.message.status = MessageStatus.SEND_FAILED;
              ChatImgMessageSendAction.this.message.save();
              AppMethods.showToast("读取图片失败");
              ChatImgMessageSendAction.this.notifySendDone(false);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
            DBEvent.sendDbRequest(new NoArgDBRequest()
            {
              @Override
              public final void dbOperation()
              {
                ChatImgMessageSendAction.this.message.status = MessageStatus.SEND_FAILED;
                ChatImgMessageSendAction.this.message.save();
              }
            });
            AppMethods.showToast("读取图片失败");
            ChatImgMessageSendAction.this.notifySendDone(false);
          }
          finally
          {
            // Runs once the upload call has been made, not when its reply arrives; the byte array
            // already holds the image data by then.
            if (bitmap != null && !bitmap.isRecycled())
              bitmap.recycle();
          }
        }
      }
    });
  }
}
