/*
 * Activity that receives share results from the WeChat and Sina Weibo SDKs. onCreate hands its
 * launching intent to each SDK, with this activity as the handler. The matching callback shows a
 * toast and then finishes the activity.
 */
package com.meltavex.mimi.android.wxapi;

import android.os.Bundle;

import com.meltavex.mimi.android.activity.base.BaseActivity;
import com.meltavex.mimi.android.friends.ShareUtil;
import com.meltavex.mobile.android.utils.AppMethods;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信实现分享回调接口
 *
 */
public class WXEntryActivity extends BaseActivity implements IWeiboHandler.Response , IWXAPIEventHandler{
    
    private IWXAPI api;
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Required override with an empty body.
     */
    @Override
    public final void dK() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //微信分享
        api = WXAPIFactory.createWXAPI(
                WXEntryActivity.this, ShareUtil.APP_ID, false);
        // WeChat results carried in the intent are dispatched to onResp on this activity.
        api.handleIntent(getIntent(), WXEntryActivity.this);
        
        //新浪微博分享
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, ShareUtil.weiboAppKey);
        if (mWeiboShareAPI.ho()) {
            mWeiboShareAPI.hp();
        }
        // Weibo results carried in the same intent are dispatched to onResponse.
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }

    @Override
    public final void onResp(BaseResp resp) {

        // Only errCode 0 shows a message; every other WeChat code finishes silently.
        switch (resp.errCode) {
            case 0:
            	AppMethods.showToast("分享成功");
                break;
            default:
                break;
        }
        // Cleared on every WeChat response, whether it succeeded or not.
        ShareUtil.wxSent = false;
        finish();
    }
    
    

	@Override
	public final void onResponse(BaseResponse response) {
		// Code 0 reports success, code 2 shows a retry-later failure toast, and any other code
		// shows nothing.
		switch (response.errCode) {
        case 0:
        	AppMethods.showToast("分享成功");
            break;
        case 2:
        	AppMethods.showToast("分享失败,请稍后再试");
            break;
        default:
            break;
    }
		 finish();
	}

}
