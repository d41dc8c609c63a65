/*
 * Receives WeChat SDK callbacks for the app. On creation, and again on each new intent, it hands
 * the intent to an IWXAPI, with this activity as the handler for requests and responses. Neither
 * handler acts on any request type or error code.
 */
package com.zaltatro.dalvatec.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    
    private IWXAPI api;
       
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() pointing at the latest delivery rather
		// than the one that started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq request) {
		
		switch (request.getType()) {	
        default:
            break;
		}
	}

	@Override
	public void onResp(BaseResp response) {
		
		switch (response.errCode) {
        default:
            break;
		}
	}

}
