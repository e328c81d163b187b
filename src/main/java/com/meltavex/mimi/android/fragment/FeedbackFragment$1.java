/*
 * Click handler for the FAQ text that opens a web page in TerminalActivity, hosted by WebFragment.
 */
package com.meltavex.mimi.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.service.ServiceProvider;

class FeedbackFragment$1
  implements View.OnClickListener
{
  private FeedbackFragment host;

  FeedbackFragment$1(FeedbackFragment fragment)
  {
    this.host = fragment;
  }

  @Override
  public void onClick(View view)
  {
    // The bundle carries the page title and a URL built from the service base URL plus the FAQ
    // path, under two string keys.
    Bundle bundle = new Bundle();
    bundle.putString("args_string_title", "常见问题");
    bundle.putString("args_string_url", ServiceProvider.baseUrl + "/help/faq");
    TerminalActivity.start(this.host.getActivity(), WebFragment.class, bundle);
  }
}
