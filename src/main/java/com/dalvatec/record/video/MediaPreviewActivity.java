/*
 * Hosts the preview page for a recorded MediaObject and wires a PlayController's callbacks to
 * DalvaTecMediaPublicModel. onCreate releases PlayerHolder's current controller when the model
 * already holds a different one. It then creates a new controller, attaches the listeners and
 * hands it to the model. onCreateMainFragment takes the media object and page type from the launch
 * intent. onNewIntent forwards a picked song, topic and @-user to PublicVideoFragment. The
 * MediaObject is saved to and restored from instance state as a Serializable.
 */
package com.dalvatec.record.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.camera.PlayerHolder;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.record.video.model.MediaRecorderInterface;
import com.dalvatec.utils.ActivityUtils;
import com.zaltatro.common.player.coolshotplayer.PlayController;
import com.zaltatro.dalvatec.home.entity.SearchUser;

/**
 * Creates a fresh PlayController on each create and routes all its callbacks to
 * DalvaTecMediaPublicModel.
 */
public class MediaPreviewActivity extends BaseActivity {
    public final String tag = "MediaPreviewActivity";

    /**
     * Set only for preview_page 0. For any other type it stays null, and that null is returned as
     * the main fragment.
     */
    private BasePageFragment previewFragment;

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initViewOnAnimEnd(View decorView) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keep-screen-on and fullscreen flags are added before super.onCreate, so they are in
        // place before the base class sets anything up.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ActivityUtils.hideStatusBar(this);

        // Releases the holder's controller only when the model has a controller and it is not the
        // one the holder keeps. This avoids leaving two live controllers before a new one is
        // created.
        if (null != getModel(DalvaTecMediaPublicModel.class).getVideoController()) {
            if (getModel(DalvaTecMediaPublicModel.class).getVideoController() != PlayerHolder.getInstance().getPlayController()) {
                PlayerHolder.getInstance().releasePlayController();
            }
        }

        // A new controller is created on each onCreate and becomes the one the model hands out to
        // callers.
        PlayController create = PlayerHolder.getInstance().createPlayController(this);
        create.setOnInfoListener(infoListener);
        create.setOnErrorListener(errorListener);
        create.setOnCutVideoCompletionListener(cutVideoCompletionListener);
        create.setOnReverseCompletionListener(reverseCompletionListener);
        create.setOnMergeCompletionListener(mergeCompletionListener);
        create.setOnChangeVoipCompletionListener(voipCompletionListener);
        create.setOnCompressCompletionListener(compressCompletionListener);
        getModel(DalvaTecMediaPublicModel.class).setVideoController(create);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected BasePageFragment onCreateMainFragment(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        int type = 0;
        if (null != intent) {
            // The extra is read as a Parcelable here and may be null; the model is given whatever
            // comes back.
            MediaObject media = (MediaObject) intent.getParcelableExtra("media_object");
            getModel(DalvaTecMediaPublicModel.class).setVideo(media);
            type = intent.getIntExtra("preview_page", 0);
        }
        // Only type 0 (also the default when the extra is absent) builds a PublicVideoFragment.
        switch (type) {
            case 0:
                previewFragment = new PublicVideoFragment();
                break;
            default:
                break;
        }
        return previewFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A song picked elsewhere returns through a new intent and replaces the current song
            // only when the preview fragment is a PublicVideoFragment.
            SongInfoForRecord songInfo = intent.getParcelableExtra("songInfo");
            if (songInfo != null) {
                if (previewFragment instanceof PublicVideoFragment) {
                    ((PublicVideoFragment) previewFragment).changeSong(songInfo);
                }
            }
            // a topic or an @-mentioned user picked on the topic and friend pages comes back here
            if (previewFragment instanceof PublicVideoFragment) {
                ((PublicVideoFragment) previewFragment).setTopic((Topic) intent.getSerializableExtra("bundle_topic"));
                ((PublicVideoFragment) previewFragment).addAtUser((SearchUser) intent.getSerializableExtra("bundle_at"));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            // Restores the MediaObject written by onSaveInstanceState, which stores it as a
            // Serializable rather than the Parcelable the launch intent uses.
            MediaObject media = (MediaObject) savedInstanceState.getSerializable("media_object");
            getModel(DalvaTecMediaPublicModel.class).setVideo(media);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the model's current video so a recreated activity can restore it in
        // onRestoreInstanceState.
        outState.putSerializable("media_object", getModel(DalvaTecMediaPublicModel.class).getVideo());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes this activity when closeRecordPage is called on this callback, which is created
     * with the activity.
     */
    private MediaRecorderInterface.MediaRecorderCallback recorderCallback = new MediaRecorderInterface.MediaRecorderCallback(this) {
        @Override
        public void closeRecordPage() {
            MediaPreviewActivity.this.finish();
        }
    };


    /**
     * The model's caller must be a MediaRecorderInterface; any other type makes this cast throw.
     */
    private PlayController.OnInfoListener infoListener = new PlayController.OnInfoListener() {
        @Override
        public void onInfo(PlayController mediaPlayer, int what, int extra) {
            ((MediaRecorderInterface) getModel(DalvaTecMediaPublicModel.class).getCaller()).onInfo(mediaPlayer, what, extra);
        }
    };

    /**
     * Each listener from here on passes its event unchanged to the matching method of the model.
     * The model therefore handles errors, reverse, cut, merge, voip change and compress
     * completions.
     */
    private PlayController.OnErrorListener errorListener = new PlayController.OnErrorListener() {
        @Override
        public void onError(PlayController mediaPlayer, int what, int extra) {
            getModel(DalvaTecMediaPublicModel.class).onError(mediaPlayer, what, extra);
        }
    };

    private PlayController.OnReverseCompletionListener reverseCompletionListener = new PlayController.OnReverseCompletionListener() {
        @Override
        public void onCompletion(PlayController playController) {
            getModel(DalvaTecMediaPublicModel.class).onReverseCompletion(playController);
        }
    };

    private PlayController.OnCutVideoCompletionListener cutVideoCompletionListener = new PlayController.OnCutVideoCompletionListener() {
        @Override
        public void onCompletion(PlayController playController) {
            getModel(DalvaTecMediaPublicModel.class).onCutVideoCompletion(playController);
        }
    };

    private PlayController.OnMergeCompletionListener mergeCompletionListener = new PlayController.OnMergeCompletionListener() {
        @Override
        public void onCompletion(PlayController playController) {
            getModel(DalvaTecMediaPublicModel.class).onMergeCompletion(playController);
        }
    };

    /**
     * Unlike the other completion callbacks, this one carries no controller argument.
     */
    private PlayController.OnChangeVoipCompletionListener voipCompletionListener = new PlayController.OnChangeVoipCompletionListener() {
        @Override
        public void onCompletion() {
            getModel(DalvaTecMediaPublicModel.class).onChangeVoipCompletion();
        }
    };

    private PlayController.OnCompressCompletionListener compressCompletionListener = new PlayController.OnCompressCompletionListener() {
        @Override
        public void onCompletion(PlayController mediaPlayer) {
            getModel(DalvaTecMediaPublicModel.class).onCompressVideoCompletion(mediaPlayer);
        }
    };

}
