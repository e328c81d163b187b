/*
 * Fragment for an invite screen with share buttons for several services plus an entry into the
 * contact-invite list. onCreateView inflates the layout, sets up the action bar and registers this
 * fragment as every button's click listener. It also obtains wxApi from WXAPIFactory and qqAuth
 * from QQAuth, and greys out buttons whose client is missing. onClick dispatches on the view id,
 * mostly to ShareUtil after a network check, or opens another screen through TerminalActivity.
 * onClick uses wxApi and qqAuth, so it depends on onCreateView having run first.
 */
package com.meltavex.mimi.android.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.BindActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppMethods;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class InvitedFriendActivity extends Fragment implements View.OnClickListener {

    private View mView;
    private Activity mActivity;
    private ActionBar mActionBar;
    private Button renrenShareButton;
    private Button wechatFriendButton;
    private Button renrenFriendsButton;
    private Button wechatTimelineButton;
    private Button smsButton;
    private Button inviteFriendsButton;
    /**
     * Set in onCreateView; it decides the look and focusability of both WeChat buttons in the
     * first pass.
     */
    private boolean wxInstalled;
    /**
     * Starts false and becomes true only when the value read from wxApi reaches the fixed
     * threshold in onCreateView. It decides the friend button's final look.
     */
    private boolean wxSupportsTimeline;
    private Button qqFriendButton;
    private Button qqZoneButton;
    /**
     * Built in onCreateView from ShareUtil.qqAppId and passed to both QQ share calls.
     */
    private QQAuth qqAuth;
    private ProgressDialog progressDialog;

    /**
     * The argument is a package name, not a URI. getPackageInfo throws NameNotFoundException for a
     * package that is not installed, and that case becomes false.
     */
    public static boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onClick(View v) {
    	// Every click puts isFriend=true in the bundle, but only the invite-friend case passes the
    	// bundle on.
    	Bundle bundle;
    	bundle = new Bundle();
        bundle.putBoolean("isFriend", true);
        switch (v.getId()) {
            case R.id.btn_renren_share:
                // Shares that need the network first check AppMethods.isNetworkAvailable(); with
                // no network, only a toast is shown.
                if (AppMethods.isNetworkAvailable()) {
                    ShareUtil.getInstance().shareViaRenren(mActivity, false, null, null, true);
                } else {
                    AppMethods.showToast(R.string.net_state_tips);
                }
                break;
            case R.id.btn_renren_friends:
                // Three outcomes: if the package com.meltavex.mobile.android is installed, it
                // shares through ShareUtil.shareViaRenren. If not, and the user has no Renren id,
                // it also shares. Otherwise, with a Renren id present, it opens
                // RenRenFriendsFragment.
                boolean install3rdRenren = false;
                install3rdRenren = isAppInstalled("com.meltavex.mobile.android", getActivity());
                if (install3rdRenren) {
                    ShareUtil.getInstance().shareViaRenren(mActivity, true, null, null, false);
                } else if (!install3rdRenren && !UserInfo.getInstance().hasRenrenId()) {
                    ShareUtil.getInstance().shareViaRenren(mActivity, true, null, null, false);
                } else if (UserInfo.getInstance().hasRenrenId()) {
                    TerminalActivity.start(mActivity,
                            RenRenFriendsFragment.class, null);
                } else {
                    Intent intent = new Intent(mActivity, BindActivity.class);
                    intent.putExtra("isFriend", true);
                    startActivity(intent);
                }
                break;
            case R.id.btn_wechat_friend:
                if (AppMethods.isNetworkAvailable()) {
                    ShareUtil.getInstance().shareViaWeixin(mActivity, false, wxApi, null, null);
                } else {
                    AppMethods.showToast(R.string.net_state_tips);
                }
                break;
            case R.id.btn_wechat_timeline:
                if (AppMethods.isNetworkAvailable()) {
                    ShareUtil.getInstance().shareViaWeixin(mActivity, true, wxApi, null, null);
                } else {
                    AppMethods.showToast(R.string.net_state_tips);
                }
                break;
            case R.id.btn_sms:
                if (AppMethods.isNetworkAvailable()) {
                    ShareUtil.getInstance().startShareActivity(mActivity, null, null);
                } else {
                    AppMethods.showToast(R.string.net_state_tips);
                }
                break;
            case R.id.btn_invite_friend:
                // Keeps the keyboard hidden and lets the layout resize before the invite list
                // opens. If an update is required, only the prompt is shown and the list does not
                // open.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (UserInfo.getInstance().isUpdateRequired()) {
                    UserInfo.getInstance().promptRequiredUpdate(getActivity());
                    return;
                }
                // Clears the static flag that FriendsAdapter reads, so the named-invite button
                // shows, and passes share=false in the bundle as well.
                InviteFriendsFragment.isShare = false;
                bundle.putBoolean("share", false);
                TerminalActivity.start(mActivity,
                		InviteFriendsFragment.class,
                        bundle);
                break;
            case R.id.btn_qq:
                if (AppMethods.isNetworkAvailable()) {
                    // Both QQ paths also require external storage to be mounted; otherwise a toast
                    // asks for an SD card.
                    boolean extStorageAvail = ShareUtil.isExternalStorageMounted();
                    if (extStorageAvail) {
                        ShareUtil.getInstance().shareViaQQ(mActivity, null, null, qqAuth, false);
                    } else {
                        AppMethods.showToastText("请先安装SD卡");
                    }
                } else {
                    AppMethods.showToast(R.string.net_state_tips);
                }
                break;
            case R.id.btn_qq_zone:
                if (AppMethods.isNetworkAvailable()) {
                    boolean extStorageAvail = ShareUtil.isExternalStorageMounted();
                    if (extStorageAvail) {
                        ShareUtil.getInstance().shareViaQZone(mActivity, null, null, qqAuth, false);
                    } else {
                        AppMethods.showToastText("请先安装SD卡");
                    }

                } else {
                    AppMethods.showToast(R.string.net_state_tips);
                }
                break;
        }
    }

    /**
     * Assigned in onCreateView and passed to ShareUtil by both WeChat buttons.
     */
    private IWXAPI wxApi;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The options menu is enabled so that the home arrow reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        mView = inflater.inflate(R.layout.fragment_invite, null);
        mActivity = getActivity();
        // The host activity must be an ActionBarActivity, or this cast throws.
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setIcon(R.drawable.ic_launcher);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setTitle("好友邀请");
        }

        renrenShareButton = (Button) mView.findViewById(R.id.btn_renren_share);
        wechatFriendButton = (Button) mView.findViewById(R.id.btn_wechat_friend);
        renrenFriendsButton = (Button) mView.findViewById(R.id.btn_renren_friends);
        wechatTimelineButton = (Button) mView.findViewById(R.id.btn_wechat_timeline);
        smsButton = (Button) mView.findViewById(R.id.btn_sms);
        inviteFriendsButton = (Button) mView.findViewById(R.id.btn_invite_friend);
        qqFriendButton = (Button) mView.findViewById(R.id.btn_qq);
        qqZoneButton = (Button) mView.findViewById(R.id.btn_qq_zone);
        
        renrenShareButton.setOnClickListener(this);
        wechatFriendButton.setOnClickListener(this);
        renrenFriendsButton.setOnClickListener(this);
        wechatTimelineButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        inviteFriendsButton.setOnClickListener(this);
        qqFriendButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);

        wxApi = WXAPIFactory.b(mActivity, "YOUR_WECHAT_APP_ID", false);
        wxApi.bw("YOUR_WECHAT_APP_ID");
        wxInstalled = wxApi.iJ();
        if (wxApi.iK() >= 553779201) {
            wxSupportsTimeline = true;
        }
        // This first pass sets both WeChat buttons to their normal or unsupported look and
        // focusability according to wxInstalled.
        if (wxInstalled) {
            wechatTimelineButton.setBackgroundResource(R.drawable.sharebox_wechat_timeline_selector);
            wechatFriendButton.setBackgroundResource(R.drawable.sharebox_wechat_friend_selector);
            wechatTimelineButton.setFocusable(true);
            wechatFriendButton.setFocusable(true);
        } else {
            wechatTimelineButton.setBackgroundResource(R.drawable.sharebox_wechat_timeline_unsupported);
            wechatFriendButton.setBackgroundResource(R.drawable.sharebox_wechat_friend_unsupported);
            wechatTimelineButton.setFocusable(false);
            wechatFriendButton.setFocusable(false);
        }
        // This block runs after the previous one and resets the friend button, so its final state
        // follows wxSupportsTimeline alone, while the timeline button keeps the state set from
        // wxInstalled.
        if (!wxSupportsTimeline) {
            wechatFriendButton.setBackgroundResource(R.drawable.sharebox_wechat_friend_unsupported);
            wechatFriendButton.setFocusable(false);
        } else {
            wechatFriendButton.setBackgroundResource(R.drawable.sharebox_wechat_friend_selector);
            wechatFriendButton.setFocusable(true);
        }

        
        qqAuth = QQAuth.c(ShareUtil.qqAppId, 
                mActivity.getApplicationContext());
        // 没安装QQ客户端, 则按钮置灰
        boolean installed = isAppInstalled("com.tencent.mobileqq", getActivity());
        // The QQ buttons are made unclickable, not just unfocusable as the WeChat buttons are.
        if (!installed) {
            qqFriendButton.setBackgroundResource(R.drawable.sharebox_qqfriend_unsupported);
            qqZoneButton.setBackgroundResource(R.drawable.sharebox_qqzone_unsupported);
            qqFriendButton.setClickable(false);
            qqZoneButton.setClickable(false);
        } else {
            qqFriendButton.setBackgroundResource(R.drawable.sharebox_qqfriend_selector);
            qqZoneButton.setBackgroundResource(R.drawable.sharebox_qqzone_selector);
            qqFriendButton.setClickable(true);
            qqZoneButton.setClickable(true);
        }
        
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        
        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The home arrow acts like Back. super is still called, and its result is returned.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared ShareUtil.wxSent flag each time the fragment pauses.
        ShareUtil.wxSent = false;
    }

}
