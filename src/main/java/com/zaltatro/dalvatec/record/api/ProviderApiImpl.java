/*
 * Answers the recording module's account queries from UserSession: the user id as text, whether a
 * session exists, and the video count.
 */
package com.zaltatro.dalvatec.record.api;

import android.app.Activity;

import com.dalvatec.api.ModuleInfoApi;
import com.zaltatro.dalvatec.provider.UserSession;

public class ProviderApiImpl implements ModuleInfoApi {

    @Override
    public String getUserId() {
        return UserSession.peekUserId() + "";
    }

    @Override
    public boolean checkLogin(Activity activity) {
        // The activity is ignored, which lets RecordApiImpl.isLoggedIn pass null.
        return UserSession.hasSession();
    }

    @Override
    public int getVideoCount() {
        return UserSession.getVideoCount();
    }
}
