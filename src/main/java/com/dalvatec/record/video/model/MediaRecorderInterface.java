/*
 * Declares the events that a video recording model reports to its caller, covering compress,
 * reverse, cut, voice change, merge, error, info, thumbnail and page closing. The nested
 * MediaRecorderCallback adapter ties the callback to a LifecycleOwner through BaseCallback and
 * overrides all nine methods with empty bodies. A screen can therefore subclass the adapter and
 * override just the events it needs, while every other event is ignored.
 */
package com.dalvatec.record.video.model;

import android.arch.lifecycle.LifecycleOwner;
import android.graphics.Bitmap;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.zaltatro.common.player.coolshotplayer.PlayController;

public interface MediaRecorderInterface extends BaseCallback.CallbackContract {
    public static class MediaRecorderCallback extends BaseCallback implements MediaRecorderInterface {
        /**
         * The lifecycle owner is passed straight to BaseCallback; this adapter keeps no state of
         * its own.
         */
        public MediaRecorderCallback(LifecycleOwner lifecycle) {
            super(lifecycle);
        }

        @Override
        public void onCompressVideoCompletion(PlayController controller) {

        }

        @Override
        public void onReverseCompletion(PlayController mPlayController) {

        }

        @Override
        public void onCutVideoCompletion(PlayController mPlayController) {

        }

        @Override
        public void onChangeVoipCompletion() {

        }

        @Override
        public void onError(PlayController mPlayController, int what, int extra) {

        }

        @Override
        public void onInfo(PlayController mPlayController, int what, int extra) {

        }

        @Override
        public void closeRecordPage() {

        }

        @Override
        public void onVideoThumbnailResult(Bitmap bitmap) {

        }

        @Override
        public void onMergeCompletion(PlayController controller) {

        }
    }

    /**
     * Each completion event receives the controller that the reporting model was given for that
     * operation.
     */
    void onCompressVideoCompletion(PlayController controller);

    void onReverseCompletion(PlayController mPlayController);

    void onCutVideoCompletion(PlayController mPlayController);

    void onChangeVoipCompletion();

    /**
     * The what and extra codes reach the receiver exactly as the model received them.
     */
    void onError(PlayController mPlayController, int what, int extra);

    void onInfo(PlayController mPlayController, int what, int extra);

    /**
     * DalvaTecMediaPublicModel relays neither this nor onVideoThumbnailResult.
     */
    void closeRecordPage();

    /**
     * The adapter ignores this bitmap, so a subclass must override this method to use the
     * thumbnail.
     */
    void onVideoThumbnailResult(Bitmap bitmap);

    void onMergeCompletion(PlayController controller);
}
