/*
 * Shows a feedback form with a message field, a contact field and an FAQ link, and sends it from
 * an action bar submit item. onCreateView builds the views, the loading dialog and the action bar,
 * and onCreateOptionsMenu adds the submit item. onOptionsItemSelected checks the message and calls
 * ServiceProvider.sendFeedback with the shared response handler. That handler later closes the
 * dialog and, on success, the activity.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.R;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.mimi.android.login.CommonMethods;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mobile.android.utils.AppMethods;

public class FeedbackFragment extends Fragment
{
  private View rootView;
  private ActionBar mActionBar;
  Dialog loadingDialog = null;
  /**
   * One response handler serves every submission and reads loadingDialog from this fragment.
   */
  private INetResponse responseHandler = new FeedbackFragment$2(this);
  private EditText contactInput;
  private TextView faqText;
  private EditText feedbackInput;
  private MenuItem submitItem;

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // onOptionsItemSelected finds this item again by its title, so both strings must match.
    this.submitItem = menu.add("提交");
    MenuItemCompat.setShowAsAction(this.submitItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    this.submitItem.setEnabled(true);
    this.submitItem.setVisible(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    getActivity().getWindow().setSoftInputMode(16);
    this.rootView = inflater.inflate(R.layout.fragment_feedback, null);
    this.faqText = ((TextView)this.rootView.findViewById(R.id.feedback_faq));
    this.feedbackInput = ((EditText)this.rootView.findViewById(R.id.feedback_input));
    this.contactInput = ((EditText)this.rootView.findViewById(R.id.feedback_contact));
    this.loadingDialog = CommonMethods.createLoadingDialog(getActivity(), "");
    this.mActionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
    if (this.mActionBar != null)
    {
      // The options menu, and so the submit item, is enabled only when the activity has a support
      // action bar.
      setHasOptionsMenu(true);
      this.mActionBar.setHomeButtonEnabled(true);
      this.mActionBar.setDisplayUseLogoEnabled(true);
      this.mActionBar.setIcon(R.drawable.feedback_actionbar_icon);
      this.mActionBar.setDisplayHomeAsUpEnabled(true);
      this.mActionBar.setTitle(R.string.feedback_title);
    }
    this.faqText.setOnClickListener(new FeedbackFragment$1(this));
    return this.rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    if (item.getItemId() == android.R.id.home)
    {
      getActivity().onBackPressed();
    }
    else if (item.getTitle().equals("提交"))
    {
      if (Methods.isFragmentAlive(this))
      {
        // Both fields are trimmed, so a message of only spaces counts as empty; the contact field
        // may be left blank.
        String feedback = this.feedbackInput.getText().toString().trim();
        String contact = this.contactInput.getText().toString().trim();
        if (((feedback == null) | (feedback.length() == 0)))
        {
          AppMethods.showToast("你的意见还未填写哦！", true, true);
        }
        else
        {
          // The dialog is shown before sending and dismissed by the response handler when the
          // reply arrives.
          CommonMethods.showDialog(getActivity(), this.loadingDialog);
          ServiceProvider.sendFeedback(feedback, contact, this.responseHandler);
        }
      }
    }
    else
    {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }
}
