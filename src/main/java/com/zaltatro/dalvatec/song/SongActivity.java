/*
 * Hosts the song pages: it opens a work page for one song when the launching intent carries an
 * audio_id, and the main song page otherwise. The request tag kept in the SongTaskManager
 * singleton is saved into the instance state and restored from it, so it survives the activity
 * being recreated. A recorder callback finishes the activity when the record page asks to close.
 */
package com.zaltatro.dalvatec.song;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.record.video.model.MediaRecorderInterface;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.song.fragment.SongMainFragment;
import com.zaltatro.dalvatec.song.fragment.SongWorkFragment;

public class SongActivity extends BaseDalvatecActivity {

    /**
     * Closing the record page ends this whole activity; the callback is unregistered in onDestroy.
     */
    private final MediaRecorderInterface.MediaRecorderCallback recordCallback = new MediaRecorderInterface.MediaRecorderCallback(this) {

        @Override
        public void closeRecordPage() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordCallback.unregister();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the tag saved under "from"; a bundle without that key sets 0.
        SongTaskManager.getInstance().setRequestTag(savedInstanceState.getInt("from", 0));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("from", SongTaskManager.getInstance().getRequestTag());
    }

    @Override
    protected BasePageFragment onCreateMainFragment(Bundle savedInstanceState) {
        BaseDalvatecPageFragment fragment;
        Intent intent = getIntent();
        if (intent != null) {
            // -100 marks a missing extra, so any real id, including 0 and negative ids other than
            // -100, opens the work page.
            int audio_id = intent.getIntExtra("audio_id", -100);
            if (audio_id != -100) {
                fragment = new SongWorkFragment();
                FragmentArgsBuilder.of(fragment).withInt("audio_id", audio_id).build();
                // show_type defaults to 2 when the intent has none.
                FragmentArgsBuilder.of(fragment).withInt("show_type", intent.getIntExtra("show_type", 2)).build();
                return fragment;
            }
        }
        fragment = new SongMainFragment();
        return fragment;
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
    }
}
