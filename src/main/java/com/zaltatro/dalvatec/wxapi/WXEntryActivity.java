package com.zaltatro.dalvatec.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.b.b.h.a_2;
import com.tencent.b.b.h.b_2;
import com.tencent.b.b.h.d_2;
import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements b_2 {
    
    private a_2 api;
       
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = d_2.a(this, "", false);
		api.a(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.a(intent, this);
	}

	@Override
	public void a(com.tencent.b.b.d.a_2 request) {
		
		switch (request.a()) {	
        default:
            break;
		}
	}

	@Override
	public void a(com.tencent.b.b.d.b_2 response) {
		
		switch (response.a) {
        default:
            break;
		}
	}

}
