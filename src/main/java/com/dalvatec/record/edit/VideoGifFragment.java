/*
 * Page for picking a cover frame from the current video. Once the views are bound, a background
 * task decodes ten evenly spaced frames and the duration for the thumbnail strip, and the frame at
 * 0 ms is shown at once. Releasing the strip's selector shows the frame at that time. Confirm
 * saves the shown bitmap as JPEG to the video's cover path on a model task, then leaves the page.
 * All decoding goes through one lazily made BitmapManager, guarded by the fragment's monitor and
 * released in onDestroy; the destroyed flag stops decoding after teardown.
 */
package com.dalvatec.record.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.R;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.utils.BitmapUtils;
import com.dalvatec.utils.VideoUtils;
import com.zaltatro.common.player.coolshotplayer.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class VideoGifFragment extends BasePageFragment implements View.OnClickListener {

    private VideoThumbnailView thumbnailView;
    private ImageView frameView;
    private View gifTipsView;
    private View loadingView;
    private Bitmap coverBitmap;
    private long videoDuration;
    private BitmapManager bitmapManager;
    /**
     * Volatile so the decoding thread sees the write from onDestroy without taking the lock.
     */
    private volatile boolean destroyed;
    private final int frameCount = 10;
    /**
     * frames and videoDuration are written in call on the worker thread and read in
     * runInForeground.
     */
    private SimpleModelTask framesTask = new SimpleModelTask() {
        List<Bitmap> frames;

        @Override
        public Object call() {
            return extractFrames();
        }

        public Boolean extractFrames() {
            try {
                // With no video in the model nothing is decoded, frames stays null and the page
                // stays in its loading state.
                if (getModel(DalvaTecMediaPublicModel.class).getVideo() != null) {
                    frames = decodeFrames(getModel(DalvaTecMediaPublicModel.class).getVideo().getInputVideoPath(), frameCount);
                    videoDuration = VideoUtils.getVideoDuration(getModel(DalvaTecMediaPublicModel.class).getVideo().getInputVideoPath());
                }
            } catch (Exception e) {
                // Errors are only printed; the task still returns true, and runInForeground draws
                // nothing if frames was never set.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void runInForeground() {
            if (frames != null) {
                // The strip's max is the duration, so its positions are milliseconds.
                thumbnailView.setMax(videoDuration);
                thumbnailView.setSelectWidth(1000);
                thumbnailView.addFrames(frames);
                thumbnailView.postInvalidate();
                gifTipsView.setVisibility(View.VISIBLE);
                // Hiding the loading view is what lets the confirm button save.
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    private void showFrameAt(long timeMs) {
        if (getModel(DalvaTecMediaPublicModel.class).getVideo() == null) {
            return;
        }
        // Decodes on the caller's thread; coverBitmap is the bitmap that coverTask later saves.
        coverBitmap = getFrameBitmap(getModel(DalvaTecMediaPublicModel.class).getVideo().getInputVideoPath(), timeMs);
        frameView.setImageBitmap(coverBitmap);
    }

    private SimpleModelTask coverTask = new SimpleModelTask() {
        @Override
        public Object call() {
            return saveCover();
        }

        public Boolean saveCover() {
            if (coverBitmap != null) {
                // Saves whatever is shown, including the default image when no frame could be
                // read.
                BitmapUtils.saveBitmap(coverBitmap, getModel(DalvaTecMediaPublicModel.class).getVideo().getCoverJpgPath(), Bitmap.CompressFormat.JPEG);
                getModel(DalvaTecMediaPublicModel.class).getVideo().needUpdateThumb = false;
            }
            return true;
        }

        @Override
        public void runInForeground() {
            // Toasts and leaves only if the fragment is still visible when the save ends.
            if (isVisible()) {
                Toast.makeText(getContext(), "封面设置成功", Toast.LENGTH_SHORT).show();
                popPageOrFinish();
            }
        }
    };

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        return true;
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return LayoutInflater.from(getContext()).inflate(R.layout.dalvatec_fragment_video_cover, null);
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        frameView = (ImageView) findViewById(R.id.frame_view);
        loadingView = findViewById(R.id.loading);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        gifTipsView = findViewById(R.id.gif_tips);
        thumbnailView = (VideoThumbnailView) findViewById(R.id.videothumbnail);
        thumbnailView.setOnVideoThumbnailChangeListener(new VideoThumbnailView.ThumbnailChangeListener() {
            @Override
            public void onProgressReleased(int progress) {
                showFrameAt(progress);
            }

            @Override
            public void onIndexChanged(int index) {

            }
        });
        getModelHandler().submitSimpleTask(framesTask);
        showFrameAt(0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.confirm) {
            // Saving is refused while the frame strip is still loading.
            if (loadingView.getVisibility() == View.VISIBLE) {
                Toast.makeText(getContext(), "正在加载中...", Toast.LENGTH_SHORT).show();
            } else {
                getModel(DalvaTecMediaPublicModel.class).getModelHandler().submitSimpleTask(coverTask);
            }
        } else if (i == R.id.back) {
            popPageOrFinish();
        }
    }

    public Bitmap getFrameBitmap(String path, long positionMs) {
        Bitmap coverBitmap = null;
        try {
            // Locked so a lookup from the UI thread and the decode loop never create or use the
            // manager at once, and onDestroy cannot release it mid-read.
            synchronized (this) {
                if (bitmapManager == null) {
                    // The first path given wins; later calls reuse this manager whatever path they
                    // pass.
                    bitmapManager = new BitmapManager(path);
                }
                coverBitmap = bitmapManager.getBitmap(positionMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (coverBitmap == null) {
            // Falls back to a default drawable when no frame could be read.
            coverBitmap = BitmapFactory.decodeResource(ApiProvider.getContext().getResources(), R.drawable.dalvatec_img_default_video);
        }
        return coverBitmap;
    }

    public List<Bitmap> decodeFrames(String path, int number) {
        List<Bitmap> frames = new ArrayList<>();
        synchronized (this) {
            // After teardown no manager is made, and the loop below breaks at its destroyed check
            // before touching it.
            if (bitmapManager == null && !destroyed) {
                bitmapManager = new BitmapManager(path);
            }
        }
        try {
            // Frames are taken at multiples of duration / number: a 10000 ms video with 10 frames
            // is sampled at 0, 1000, … 9000 ms.
            long gap = VideoUtils.getVideoDuration(path) / number;
            for (int i = 0; i < number; i++) {
                Bitmap temp;
                synchronized (this) {
                    // Checked inside the lock, so onDestroy cannot release the manager between
                    // this check and getBitmap.
                    if (destroyed) {
                        break;
                    }
                    temp = bitmapManager.getBitmap(i * gap);
                }
                // Null frames are dropped, so the list can be shorter than number.
                if (temp != null) frames.add(temp);
                if (destroyed) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frames;
    }

    @Override
    public void onDestroy() {
        // The flag is set before taking the lock, so a decode loop stops at its next check.
        destroyed = true;
        synchronized (this) {
            if (bitmapManager != null) bitmapManager.release();
        }
        super.onDestroy();
    }
}
