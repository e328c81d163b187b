/*
 * Builds the settings screen: each row of fragment_settings gets a click handler that opens the
 * FAQ web page, password reset, feedback, account binding, an update check, the server address
 * screen, or a confirmation dialog for clearing caches or logging out. A single shared listener
 * dispatches the FAQ, password, feedback, bind and update rows by view id; cache clearing, logout
 * and the address row have their own listeners. onCreateView also fires
 * ServiceProvider.checkUpdate, whose reply posts a MyRunnable to the UI thread that writes the
 * version status into versionText.
 */
package com.meltavex.mimi.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.SettingBindActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.app.AppConfig;
import com.meltavex.mimi.android.data.dao.RRFriendDao;
import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppInfo;

public class SettingFragment extends Fragment {
    private RelativeLayout passwordItem;
    private RelativeLayout bindItem;
    private RelativeLayout feedbackItem;
    private RelativeLayout logoutItem;
    private TextView clearCacheItem;
    private View rootView;
    private RelativeLayout toggleItem;
    TextView versionText;
    /**
     * Kept from view creation and used by the cache-clear dialog as the context for RRFriendDao.
     */
    Activity mActivity;
    private TextView ipItem;
    private RelativeLayout faqItem;
    private ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Enables the options menu so onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
        final ActionBarActivity activity = ((ActionBarActivity) getActivity());
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setTitle(R.string.title_my_settings);
            actionBar.setIcon(R.drawable.mimi);
        }

        mActivity = getActivity();
        rootView = layoutInflater.inflate(R.layout.fragment_settings, null);
        clearCacheItem = (TextView) rootView.findViewById(R.id.item_cache_clear);
        faqItem = (RelativeLayout) rootView.findViewById(R.id.item_faq);
        feedbackItem = (RelativeLayout) rootView.findViewById(R.id.item_feedback);
        bindItem = (RelativeLayout) rootView.findViewById(R.id.item_bind);
        toggleItem = (RelativeLayout) rootView.findViewById(R.id.item_toggle);
        versionText = (TextView) rootView.findViewById(R.id.version_text);
        logoutItem = (RelativeLayout) rootView.findViewById(R.id.item_logout);
        ipItem = (TextView) rootView.findViewById(R.id.setting_ip);
        passwordItem = (RelativeLayout) rootView.findViewById(R.id.item_password);
        // The server address row is shown only when AppConfig.isDebug() is true, and is otherwise
        // removed from the layout.
        if (AppConfig.isDebug()) {
            ipItem.setVisibility(View.VISIBLE);
        } else {
            ipItem.setVisibility(View.GONE);
        }
        logoutItem.setClickable(true);
        // One listener for five rows, told apart by view id; ids missing from the switch are
        // ignored.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle;
                switch (view.getId()) {
                    case R.id.item_faq:
                        bundle = new Bundle();
                        bundle.putString("args_string_title", "常见问题");
                        // The FAQ URL is built from ServiceProvider.baseUrl at click time, so an
                        // address changed in SettingIP takes effect here.
                        bundle.putString("args_string_url", ServiceProvider.baseUrl + "/help/faq");
                        TerminalActivity.start(getActivity(), WebFragment.class, bundle);
                        break;

                    case R.id.item_password:
                        bundle = new Bundle();
                        // Reuses ResetPasswordFragment for changing the password, with isUpdate
                        // set in its arguments.
                        bundle.putBoolean("isUpdate", true);
                        Methods.navigateTo(getActivity(), ResetPasswordFragment.class, bundle, true);
                        break;
                    case R.id.item_feedback:
                        Methods.navigateTo(getActivity(), FeedbackFragment.class, null, true);
                        break;
                    case R.id.item_bind:
                        Intent intent = new Intent(getActivity(), SettingBindActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.item_toggle:
                        // The update row asks UserInfo to check for an update, using the current
                        // activity.
                        UserInfo.getInstance().checkForUpdate(getActivity(), true);
                        break;
                }
            }
        };
        // The switch matches only item_cache_clear, the single view this listener is set on.
        clearCacheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.item_cache_clear:

                        // 构造一个Builder
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.setting_clear_cache_confirm_message)
                               .setPositiveButton(R.string.setting_logout_confirm_ok, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       // Confirming clears four stores in turn: the news data, the
                                       // friend table, the ServiceProvider traces and the
                                       // rrfriends preferences file.
                                       NewsDataManager.getInstance().deleteAllNews();
                                       // 清除好友列表缓存
                                       RRFriendDao.clearAll(mActivity);
                                       ServiceProvider.clearTraces();
                                       SharedPreferences sp = getActivity().getSharedPreferences("rrfriends",
                                               Context.MODE_PRIVATE);
                                       // commit() finishes writing the cleared preferences before
                                       // it returns.
                                       sp.edit().clear().commit();
                                   }
                               }).setNeutralButton(R.string.setting_logout_confirm_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; nothing is cleared.
                                dialog.dismiss();
                            }
                        });
                        // 创建AlertDialog
                        AlertDialog alertDialog = builder.create();
                        // Neither the back key nor a touch outside closes the dialog, so it ends
                        // only through one of its two buttons.
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                        break;

                }

            }
        });
        faqItem.setOnClickListener(onClickListener);
        feedbackItem.setOnClickListener(onClickListener);
        bindItem.setOnClickListener(onClickListener);
        toggleItem.setOnClickListener(onClickListener);
        passwordItem.setOnClickListener(onClickListener);
        logoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.item_logout:
                        // 构造一个Builder
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.setting_logout_message)
                               .setPositiveButton(R.string.setting_logout_confirm_ok, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       // Logs out through UserInfo with the app-wide context from
                                       // AppInfo, then starts MainActivity.
                                       UserInfo.getInstance().logout(AppInfo.getContext());
                                       MainActivity.startMainActivity(getActivity(), true, null);
                                       return;
                                   }
                               }).setNeutralButton(R.string.setting_logout_confirm_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        // 创建AlertDialog
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                        break;

                }

            }
        });
        // Opens SettingIP, the screen that edits ServiceProvider.baseUrl, only while the fragment
        // still has an activity.
        ipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SettingIP.class);
                    startActivity(intent);
                }
            }
        });

        // Reads the update-check reply. With no error and code 0, type 0 means the app is current
        // and type 1 or 2 means a newer version. Any other type, a nonzero code or a reply that is
        // not a JsonObject leaves versionText unchanged.
        INetResponse checkUpdateResponseListener = new INetResponse() {
            @Override
            public final void onResponse(final INetRequest iNetRequest, JsonValue jsonValue) {

                if (jsonValue != null && jsonValue instanceof JsonObject) {
                    JsonObject jsonObject = (JsonObject) jsonValue;
                    boolean noError = ServiceError.handleResponseError(jsonObject, true);
                    if (noError && jsonObject.getNum("code") == 0) {
                        // 当前已是最新版本号
                        if (jsonObject.getNum("type") == 0) {
                            // The alive check guards getActivity(), since the reply may arrive
                            // after the fragment is gone.
                            if (Methods.isFragmentAlive(SettingFragment.this)) {
                                // MyRunnable carries the server's version string and runs on the
                                // UI thread, where versionText may be changed.
                                getActivity().runOnUiThread(
                                        new MyRunnable(true, jsonObject.getString("version")));
                            }
                        }
                        // 有新版本可供更新
                        if (jsonObject.getNum("type") == 1 || jsonObject.getNum("type") == 2) {
                            if (Methods.isFragmentAlive(SettingFragment.this)) {
                                getActivity().runOnUiThread(
                                        new MyRunnable(false, jsonObject.getString("version")));
                            }
                        }
                    }
                }
            }
        };
        // Every onCreateView fires a fresh update check.
        ServiceProvider.checkUpdate(checkUpdateResponseListener);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts like the back key instead of finishing the activity.
                getActivity().onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);

        }

        return ret;
    }

    /**
     * Writes the update result into versionText: latest gives 已是最新版本 followed by the version,
     * otherwise 发现新版本 followed by the version. For example, latest=false with version 2.1 shows
     * 发现新版本2.1.
     */
    class MyRunnable implements Runnable {

        private boolean latest;
        private String version;

        public MyRunnable(boolean latest, String version) {
            this.latest = latest;
            this.version = version;
        }

        @Override
        public void run() {
            if (latest) {
                versionText.setText("已是最新版本" + version);
            } else {
                versionText.setText("发现新版本" + version);
                // Only the new-version branch recolors the text, in mimi_orange; the
                // current-version branch keeps the layout's color.
                versionText.setTextColor(SettingFragment.this.getResources().getColor(R.color.mimi_orange));
            }
        }

    }
}
