/*
 * Process-wide singleton holding the app and logged-in user state for the talk module. initApp and
 * initUser fill in the Application and the identity fields, and the static helpers rely on that
 * stored Application to send broadcasts and read strings. reset clears the user state, removes the
 * registered actions and drops pending event messages, while the connection itself is driven
 * through ConnectionManager.
 */
package com.meltavex.mobile.android.network.talk;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.meltavex.mobile.android.network.talk.db.MessageSource;
import com.meltavex.mobile.android.network.talk.eventhandler.EventHandlerThread;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.ActionEvent;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.mobile.android.network.talk.utils.L;
import com.meltavex.mobile.android.network.talk.utils.T;

public enum TalkManager {
    INSTANCE(0);

    public static boolean loginTypeFlag = false;// 登录状态的关键

    private int appId;
    private int appType;
    private String appName;
    private int initState;
    private Application application;
    private String userName;
    private long userId;
    private String accessToken;

    TalkManager(int i) {
    }

    public static void handleInitialSynch(MessageSource source, long targetId) {
        switch (source) {
            case SINGLE:
                break;
            case GROUP:
                break;
            default:
                break;
        }
    }

    public static void queryUnknownUsers(String... uids) {
        Intent intent = new Intent("com.meltavex.mobile.android.talk.QUERY_UNKOWN_USER");
        // For example, uids "12" and "34" become the extra "12|34". This needs the application to
        // be set first, or the broadcast throws NullPointerException.
        intent.putExtra("uids", TextUtils.join("|", uids));//id以|分割
        INSTANCE.application.sendBroadcast(intent);
    }

    public static void startConnection() {
        ConnectionManager.start();
    }

    public static void stopConnection() {
        ConnectionManager.stop();
    }

    public static void clearConnection() {
        ConnectionManager.clearConnection();
    }

    public static String getLoginTypeParam() {
        // False gives " login_type='1' " and true gives " login_type='2' ", with spaces around it
        // for splicing into a larger string.
        return String.format(" login_type='%s' ", loginTypeFlag ? "2" : "1");
    }

    public static String getString(int resId, Object... formatArgs) {
        // Needs the application set by initApp, initUser or setApplication; otherwise it throws
        // NullPointerException.
        return INSTANCE.application.getString(resId, formatArgs);
    }

    /**
     * @param app
     * @param appId
     * @param appType
     * @param appName
     * @param initState
     *            初始化一些基本的东东
     */
    public final void initApp(Application app, int appId, int appType, String appName, int initState) {
        // A null app keeps whichever Application was stored before.
        if (null != app) {
            this.application = app;
        }
        this.appId = appId;
        this.appType = appType;
        this.appName = appName;
        this.initState = 1;
    }

    /**
     * @param app
     * @param userName
     * @param userId
     * @param accessToken
     * @param isLoginBySMS
     *             初始化用户
     */
    public final void initUser(Application app, String userName, long userId, String accessToken, boolean isLoginBySMS) {
        if (null != app) {
            application = app;
        }
        T.log();
        // A zero userId is only logged as an error, and the previous user's fields and login flag
        // are left as they were.
        if (0 == userId) {
            T.logError();
        } else {
            this.userId = userId;
            this.userName = userName;
            this.accessToken = accessToken;
            loginTypeFlag = false;
        }
    }

    /**
     * 通知对话有太多消息未读
     * 
     * @param id
     * @param source
     */
    public final void notifyTooManyUnread(String id, MessageSource source) {
        L.e("send too many unread sid:%s, source:%s", id, source);
        Intent intent = new Intent("com.meltavex.mobile.android.toomanyunread");
        intent.putExtra("session_id", id);
        intent.putExtra("session_source", source.name());
        // Uses the stored application, so it must be set before this call.
        application.sendBroadcast(intent);
    }

    public final void setApplication(Application app) {
        this.application = app;
    }

    public final Application getApplication() {
        return this.application;
    }

    public final int getAppId() {
        return appId;
    }

    public final int getAppType() {
        return appType;
    }

    public final String getAppName() {
        return appName;
    }

    public final int getInitState() {
        return initState;
    }

    public final long getUserId() {
        return userId;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final boolean isAccessTokenEmpty() {
        return TextUtils.isEmpty(accessToken);
    }

    public final void reset() {
        // The registered actions are removed first, so nodes that arrive afterwards match no
        // handler.
        ActionEvent.clearActions();
        appId = appType = 0;// 清空
        appName = "";
        userId = 0;
        userName = "";
        accessToken = "";
        // Removes every pending message and callback on the event thread, including queued action
        // dispatches. The application, initState and loginTypeFlag are not reset.
        EventHandlerThread.INSTANCE.mHandler.removeCallbacksAndMessages(null);
    }

    public final String getUserName() {
        return userName;
    }
}
