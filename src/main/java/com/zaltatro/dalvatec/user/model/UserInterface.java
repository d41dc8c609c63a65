/*
 * Declares the callbacks through which user-related requests hand back their results, mostly as
 * OkHttpData-wrapped responses, plus a few plain values. UserCallback implements every hook with
 * an empty body and passes a LifecycleOwner to BaseCallback. A caller can therefore subclass it
 * and override only the events it needs.
 */
package com.zaltatro.dalvatec.user.model;

import android.arch.lifecycle.LifecycleOwner;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.zaltatro.dalvatec.home.entity.SimpleResult;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.user.entity.AllLabelList;
import com.zaltatro.dalvatec.user.entity.BindThirdAccountInfo;
import com.zaltatro.dalvatec.user.entity.FansFocusInfo;
import com.zaltatro.dalvatec.user.entity.MyAccountBindInfoV130;
import com.zaltatro.dalvatec.user.entity.NewFanNum;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.SimpleUserInfo;
import com.zaltatro.dalvatec.user.entity.UnbindThirdAccountInfo;
import com.zaltatro.dalvatec.user.entity.VideoStatus;

public interface UserInterface extends BaseCallback.CallbackContract {
    void onUserInfoLoaded(OkHttpData<ResultUserInfo> data);
    /**
     * Receives the new collected flag together with an int key rather than a response wrapper, so
     * no network envelope reaches the implementation here.
     */
    void onCollectStateChanged(boolean collected, int emotionKey);
    void onNewFanCount(NewFanNum num);
    void onLabelListLoaded(AllLabelList list);
    void onUnbindPhoneResult(OkHttpData<Boolean> data);
    void onPrivacyChanged(int value);
    void onUserInfoUpdated(OkHttpData<ResultUserInfo> data);
    void onBooleanResult(OkHttpData<Boolean> data);
    void onFansFocusLoaded(OkHttpData<FansFocusInfo> data);
    void onUserInfoEdited(OkHttpData<ResultJson<SimpleUserInfo>> data);
    /**
     * The two leading ints arrive beside the response, so one implementation can serve several
     * request kinds and read which one answered from requestCode.
     */
    void onSimpleResult(int requestCode, int payload, OkHttpData<SimpleResult> data);
    /**
     * Takes three ints alongside the status response, so an implementation receives the call type,
     * list position and video id together with the result.
     */
    void onVideoStatusLoaded(int callType, int position, int videoId, OkHttpData<VideoStatus> data);
    void onAccountBindInfoLoaded(OkHttpData<MyAccountBindInfoV130> data);
    void onThirdAccountBound(OkHttpData<BindThirdAccountInfo> data);
    void onThirdAccountUnbound(OkHttpData<UnbindThirdAccountInfo> data);
    void onOwnUserInfoLoaded(OkHttpData<ResultUserInfo> data);

    /**
     * Every override below is empty, so an event a subclass does not override is dropped without
     * any effect. Adding a method to UserInterface needs a matching empty override here, or every
     * existing subclass stops compiling.
     */
    class UserCallback extends BaseCallback implements UserInterface {

        /**
         * The lifecycle owner is only handed to BaseCallback; this class keeps no reference of its
         * own.
         */
        public UserCallback(LifecycleOwner lifecycle) {
            super(lifecycle);
        }

        @Override
        public void onUserInfoLoaded(OkHttpData<ResultUserInfo> data) {
        }

        @Override
        public void onCollectStateChanged(boolean collected, int emotionKey) {

        }

        @Override
        public void onNewFanCount(NewFanNum num) {
        }

        @Override
        public void onLabelListLoaded(AllLabelList list) {
        }

        @Override
        public void onUnbindPhoneResult(OkHttpData<Boolean> data) {
        }

        @Override
        public void onPrivacyChanged(int value) {
        }

        @Override
        public void onUserInfoUpdated(OkHttpData<ResultUserInfo> data) {

        }

        @Override
        public void onBooleanResult(OkHttpData<Boolean> data) {

        }

        @Override
        public void onFansFocusLoaded(OkHttpData<FansFocusInfo> data) {

        }

        @Override
        public void onUserInfoEdited(OkHttpData<ResultJson<SimpleUserInfo>> data) {

        }

        @Override
        public void onSimpleResult(int requestCode, int payload, OkHttpData<SimpleResult> data) {

        }

        @Override
        public void onVideoStatusLoaded(int callType, int position, int videoId, OkHttpData<VideoStatus> data) {

        }

        @Override
        public void onAccountBindInfoLoaded(OkHttpData<MyAccountBindInfoV130> data) {

        }

        @Override
        public void onThirdAccountBound(OkHttpData<BindThirdAccountInfo> data) {

        }

        @Override
        public void onThirdAccountUnbound(OkHttpData<UnbindThirdAccountInfo> data) {

        }

        @Override
        public void onOwnUserInfoLoaded(OkHttpData<ResultUserInfo> data) {

        }
    }
}
