/*
 * Implements VideoApi. Opening a published video copies the needed fields into the app's VideoInfo
 * and launches HomepageActivity with it, and uploading delegates to MediaPublicModel.publicVideo
 * with the same arguments.
 */
package com.zaltatro.dalvatec.record.api;

import android.app.Activity;
import android.content.Intent;

import com.dalvatec.api.ProgressCallback;
import com.dalvatec.api.VideoApi;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.record.music_library.TeachVideoState;
import com.dalvatec.record.model.RecordItem;
import com.dalvatec.record.video.entity.DalvatecVideoInfo;
import com.dalvatec.record.video.entity.UploadVideo;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.record.model.MediaPublicModel;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

public class PublishApiImpl implements VideoApi {
    @Override
    public void openVideoPage(Activity activity, DalvatecVideoInfo dalvatecVideoInfo) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.video_hash = dalvatecVideoInfo.video_hash;
        videoInfo.video_id = dalvatecVideoInfo.video_id;
        videoInfo.publisher_id = Integer.valueOf(dalvatecVideoInfo.publisher_id);
        videoInfo.cover_url = dalvatecVideoInfo.cover_url;

        Intent intent = new Intent(activity, HomepageActivity.class);
        intent.putExtra("jump_to_page", 2);
        intent.putExtra("bundle_video", videoInfo);
        // bundle_can_back is true exactly when TeachVideoState.enabled is false.
        intent.putExtra("bundle_can_back", !TeachVideoState.enabled);
        activity.startActivity(intent);
    }

    @Override
    public void uploadVideo(Activity ctx, UploadVideo uploadVideo, RecordItem recordItem, ProgressCallback<Long> callback) {
        MediaPublicModel mediaPublicModel = ModelManager.getManager().getModel(ctx, MediaPublicModel.class);
        // The activity is used only to look up the model, and progress goes straight to the given
        // callback.
        mediaPublicModel.publicVideo(uploadVideo, recordItem, callback);
    }
}
