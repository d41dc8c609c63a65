/*
 * Holds the media item and player controller for a video recording screen and forwards the results
 * of video operations to the caller attached to the model. The video and controller fields are
 * plain references: setters store them as given and getters return them unchanged, with no checks.
 * Each relay method passes its arguments straight to mCaller. If no caller is set, the event is
 * dropped without notice, so events that fire before a caller is attached are lost.
 */
package com.dalvatec.record.video.model;

import android.content.Context;

import com.dalvatec.app_framework.model.BaseModel;
import com.dalvatec.record.video.entity.MediaObject;
import com.zaltatro.common.player.coolshotplayer.PlayController;

public class DalvaTecMediaPublicModel extends BaseModel<MediaRecorderInterface> {
    /**
     * Null until setVideo is first called.
     */
    private MediaObject mMediaObject;
    /**
     * The relay methods below never read this field; they pass on the controller given to each
     * call.
     */
    private PlayController mController;

    public DalvaTecMediaPublicModel(Context context) {
        super(context);
    }

    public MediaObject getVideo() {
        return mMediaObject;
    }

    public PlayController getVideoController() {
        return mController;
    }

    public void setVideo(MediaObject mMediaObject) {
        this.mMediaObject = mMediaObject;
    }

    public void setVideoController(PlayController mController) {
        this.mController = mController;
    }

    /**
     * The same null check is repeated in every relay, so an event that arrives while no caller is
     * set does nothing.
     */
    public void onCompressVideoCompletion(PlayController controller) {
        if (mCaller != null) {
            mCaller.onCompressVideoCompletion(controller);
        }
    }


    /**
     * Unlike the other relays, this one carries no controller, matching its interface signature.
     */
    public void onChangeVoipCompletion() {
        if (mCaller != null) {
            mCaller.onChangeVoipCompletion();
        }
    }


    public void onReverseCompletion(PlayController mPlayController) {
        if (mCaller != null) {
            mCaller.onReverseCompletion(mPlayController);
        }
    }


    public void onCutVideoCompletion(PlayController mPlayController) {
        if (mCaller != null) {
            mCaller.onCutVideoCompletion(mPlayController);
        }
    }


    /**
     * The what and extra codes are passed on unchanged and are not interpreted here.
     */
    public void onError(PlayController mPlayController, int what, int extra) {
        if (mCaller != null) {
            mCaller.onError(mPlayController, what, extra);
        }
    }


    public void onInfo(PlayController mPlayController, int what, int extra) {
        if (mCaller != null) {
            mCaller.onInfo(mPlayController, what, extra);
        }
    }


    /**
     * Nothing in this model combines the inputs; it only reports the finished merge.
     */
    public void onMergeCompletion(PlayController controller) {
        if (mCaller != null) {
            mCaller.onMergeCompletion(controller);
        }
    }

}
