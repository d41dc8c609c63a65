/*
 * onShare sends the page's url, bitmap and title, with the given platform, to one BaseShareAction
 * made in the constructor.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.dalvatec.basics.BaseShareAction;
import com.zaltatro.dalvatec.user.entity.WebShareInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WebShareDialog extends ShareBaseDialog {

    private final BaseShareAction shareAction;
    private final WebShareInfo shareInfo;

    public WebShareDialog(Context context, WebShareInfo shareInfo) {
        super(context);

        // The cast requires an Activity context; any other Context throws ClassCastException here.
        shareAction = new BaseShareAction((Activity) context);

        this.shareInfo = shareInfo;
    }

    @Override
    void onShare(SHARE_MEDIA type) {
        shareAction.shareWebPageWithBitmap(type, shareInfo.url, shareInfo.imgBtimap, shareInfo.title);
    }
}
