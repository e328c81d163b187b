/*
 * Handles the server reply to a feedback submission: it closes the loading dialog and, on success,
 * thanks the user and closes the screen.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.login.CommonMethods;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppMethods;

class FeedbackFragment$2
  implements INetResponse
{
  private FeedbackFragment host;

  FeedbackFragment$2(FeedbackFragment fragment)
  {
    this.host = fragment;
  }

  @Override
  public final void onResponse(INetRequest request, JsonValue value)
  {
    // Dismissed before any check, so the dialog closes even for a null or non-object reply.
    CommonMethods.dismissDialog(this.host.getActivity(), this.host.loadingDialog);
    if ((value != null) && ((value instanceof JsonObject)))
    {
      JsonObject object = (JsonObject)value;
      // Success needs both the shared error check to pass and a code of zero; any other reply
      // leaves the form open as typed.
      if ((ServiceError.handleResponseError(object, true)) && (object.getNum("code") == 0L))
      {
        AppMethods.showToast("您的意见已收到，谢谢！", true, true);
        // The reply can arrive after the user has left, so finish runs only while the fragment is
        // still alive.
        if (Methods.isFragmentAlive(this.host))
          this.host.getActivity().finish();
      }
    }
  }
}
