/*
 * Hosts the music library fragment as its main page, and ties the shared music library API to this
 * activity's lifecycle. It releases the API on create, clears its cache on every resume, and on
 * pause calls stop if the activity is finishing and pause otherwise. The activity creates no
 * content view of its own.
 */
package com.dalvatec.record.music_library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.video.model.MediaRecorderInterface;

public class MusicLibraryActivity extends BaseActivity {

    @Override
    protected BasePageFragment onCreateMainFragment(Bundle bundle) {
        return new MusicLibraryFragment();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ApiProvider.getMusicLibraryApi().release();
    }

    @Override
    public void onResume() {
        super.onResume();
        ApiProvider.getMusicLibraryApi().clearCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A finishing pause reports stop in place of pause, so a pause only counts
        // as temporary when the page stays alive.
        if (this.isFinishing()) {
            ApiProvider.getMusicLibraryApi().stop();
        } else {
            ApiProvider.getMusicLibraryApi().pause();
        }
    }

    @Override
    public View onBaseCreateView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    public void initViewOnAnimEnd(View view) {

    }

    /**
     * Finishes this activity when closeRecordPage is called.
     */
    private final MediaRecorderInterface.MediaRecorderCallback recordCallback = new
            MediaRecorderInterface.MediaRecorderCallback(this) {
        @Override
        public void closeRecordPage() {
            MusicLibraryActivity.this.finish();
        }
    };
}
