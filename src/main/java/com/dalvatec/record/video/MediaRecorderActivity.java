/*
 * Hosts the recording page. DalvatecMediaRecorderFragment receives the launch intent's extras as
 * its arguments. onCreate keeps the screen on, hides the status bar, shows a toast when the record
 * permission check fails and sends volume keys to the music stream. Permission results are passed
 * on to every non-null fragment. onDestroy unregisters the close callback, resets TeachVideoState
 * and releases PlayerHolder's controller.
 */
package com.dalvatec.record.video;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.camera.PlayerHolder;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.music_library.TeachVideoState;
import com.dalvatec.record.video.model.MediaRecorderInterface;
import com.dalvatec.utils.ActivityUtils;
import com.dalvatec.utils.AudioRecordConfig;
import com.dalvatec.utils.Logger;

import java.util.List;

public class MediaRecorderActivity extends BaseActivity implements MediaRecorderHost {
    public final String tag = "MediaRecorderActivity";

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initViewOnAnimEnd(View decorView) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApiProvider.isOffline();
        super.onCreate(savedInstanceState);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityUtils.hideStatusBar(this);
        // A failed permission check only shows a toast; creation goes on, and recording may then
        // capture no sound.
        if (!AudioRecordConfig.checkRecordPermission(this.getBaseContext())) {
            Toast.makeText(this, "亲，检查一下录音权限是否开启哦，否则无法正常录制声音~", Toast.LENGTH_SHORT).show();
        }
        // Volume keys on this page adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(this.tag, "onResume");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The result reaches each non-null attached fragment; a null fragment list ends the call
        // without forwarding.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) return;
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected BasePageFragment onCreateMainFragment(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        // With no launch intent the fragment gets null arguments.
        Bundle bundle = null;
        if (null != intent) {
            bundle = intent.getExtras();
        }
        DalvatecMediaRecorderFragment fragment = new DalvatecMediaRecorderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(this.tag, "onDestroy");
        super.onDestroy();
        // Unregisters the close callback after the base class has run onDestroy.
        recorderCallback.unregister();
        // Resets teach video state to -1 and disables it, so the next recording session starts
        // clear.
        TeachVideoState.setTeachVideoState(-1);
        TeachVideoState.enabled = false;
        // Releases whichever controller PlayerHolder holds, if any, through releaseSafe.
        if (null != PlayerHolder.getInstance().getPlayController()) {
            PlayerHolder.getInstance().getPlayController().releaseSafe();
        }
    }

    /**
     * Lets other components close this page by calling closeRecordPage, which finishes the
     * activity.
     */
    private final MediaRecorderInterface.MediaRecorderCallback recorderCallback = new MediaRecorderInterface.MediaRecorderCallback(this) {
        @Override
        public void closeRecordPage() {
            MediaRecorderActivity.this.finish();
        }
    };

}
