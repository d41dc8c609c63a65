/*
 * Previews a recorded GIF by reading raw frames from a file into FrameAnimView, and lets the user
 * add a caption, switch playback speed and then save, share or complete the GIF. Every action goes
 * through submit. A changed GIF is first exported on the model handler and then uploaded, unless
 * it is only being saved after an earlier upload. An unchanged GIF reuses the stored upload result
 * or starts a fresh upload. The upload callback stores the result in uploadedGif, sets the
 * uploaded flag and runs the requested action; gifObject comes from the arguments or saved state
 * and is shared by all these steps.
 */
package com.dalvatec.record.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvatec.api.ProgressCallback;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.R;
import com.dalvatec.record.model.RecordItem;
import com.dalvatec.record.gif.entity.GifObject;
import com.dalvatec.record.gif.entity.UploadGif;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.record.video.model.MediaRecorderInterface;
import com.dalvatec.utils.DialogUtils;
import com.dalvatec.utils.FileUtils;
import com.dalvatec.utils.Logger;
import com.zaltatro.dalvatec.dialog.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DalvatecGifPreviewFragment extends BasePageFragment {
    private final String TAG="DalvatecGifPreviewFragment";
    private FrameAnimView frameAnimView;
    /**
     * Opened read-only in initFrames and closed in onDestroy; the frame provider reads from it on
     * each animation tick.
     */
    private RandomAccessFile frameFile;
    /**
     * Bytes per raw frame, width × height × 4 for ARGB_8888; with the 500 × 500 config that is
     * 1,000,000.
     */
    private int frameDataSize;
    private GifObject gifObject;
    EditText contentEdit;
    /**
     * Frame delay in milliseconds used for both export and preview; the speed switch halves it.
     */
    private final int defaultDelay=200;
    CheckBox speedSwitch;
    private TextView backView;
    private TextView saveView;
    private TextView shareView;
    private TextView completeView;
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if(id==R.id.dalvatec_tv_back){
                popPageOrFinish();
            }else if(id==R.id.dalvatec_tv_save){
                submit(SAVE);
            }else if(id==R.id.dalvatec_tv_share){
                submit(SHARE);
            }else if(id==R.id.dalvatec_tv_complete){
                submit(COMPLETE);
            }
        }
    };
    /**
     * Reads frame index as one fixed-size block at offset index × frameDataSize, so with the
     * default size frame 3 starts at byte 3,000,000. It returns null while no file is open, and
     * FrameAnimView then keeps the previous frame's pixels.
     */
    FrameAnimView.FrameProvider frameProvider=new FrameAnimView.FrameProvider() {
        @Override
        public byte[] getFrame(int index) {
            byte[] bytes=null;
            if(frameFile!=null){
                try {
                    bytes=new byte[frameDataSize];
                    frameFile.seek(frameDataSize*index);
                    frameFile.read(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bytes;
        }
    };

    private void initViews() {
        frameAnimView = (FrameAnimView) findViewById(R.id.dalvatec_frame_anim);
        backView= (TextView) findViewById(R.id.dalvatec_tv_back);
        saveView= (TextView) findViewById(R.id.dalvatec_tv_save);
        shareView= (TextView) findViewById(R.id.dalvatec_tv_share);
        completeView= (TextView) findViewById(R.id.dalvatec_tv_complete);
        backView.setOnClickListener(clickListener);
        saveView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        completeView.setOnClickListener(clickListener);

        contentEdit= (EditText) findViewById(R.id.dalvatec_gif_content);
        // The caption font is loaded from the app assets.
        contentEdit.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"gif_text.ttf"));
        speedSwitch= (CheckBox) findViewById(R.id.dalvatec_speed_switch);
        speedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked gives 100 ms per frame and unchecked 200 ms; the GIF's delay and the
                // preview speed are set together so they stay in step.
                if (isChecked) {
                    gifObject.setDelay(defaultDelay /2);
                    frameAnimView.setDuration(defaultDelay/2);
                } else {
                    gifObject.setDelay(defaultDelay);
                    frameAnimView.setDuration(defaultDelay);
                }
            }
        });
    }

    private void initFrames() {
        // The frame count is the whole number of frames in the file, so a trailing partial frame
        // is ignored; for example, 5,500,000 bytes gives 5 frames.
        File file=new File(gifObject.getSrcPath());
        long flen=file.length();
        try {
            frameFile =new RandomAccessFile(file,"r");
            frameDataSize =GifConfig.WIDTH*GifConfig.HEIGHT*4;
            int numFrames= (int) (flen/ frameDataSize);
            Logger.debug("dev","numFrames="+numFrames);
            frameAnimView.setNumberOfFrames(numFrames);
            // The bitmap must exist before start, because drawing a frame copies bytes into it
            // without a null check.
            frameAnimView.createFrameBitmap(GifConfig.WIDTH,GifConfig.HEIGHT);
            frameAnimView.setOneShot(false);
            frameAnimView.setDuration(gifObject.getDelay());
            frameAnimView.setFrameAnimtion(frameProvider);
            if(frameAnimView!=null&&!frameAnimView.isRunning()){
                frameAnimView.start();
            }
        } catch ( FileNotFoundException e) {
            e.printStackTrace();
            // A missing data file shows this toast and then leaves the page.
            Toast.makeText(getContext(),"gif数据文件不存在!",Toast.LENGTH_SHORT).show();
            popPageOrFinish();
        }
    }
    private void saveToAlbum(){
        // Posted to the root view so the copy, the toast and the restart all run on the UI thread;
        // the restart resumes the preview that submit stopped.
        getView().post(new Runnable() {
            @Override
            public void run() {
                //从 getBuildPath 拷贝到相册
                boolean saved = FileUtils.copyToCameraDir(gifObject.getBuildPath());
                Toast.makeText(getContext(),saved ? "保存成功到 DCIM/Camera" : "保存失败",Toast.LENGTH_SHORT).show();
                frameAnimView.start();
            }
        });
    }
    private static final int SAVE=0;
    private static final int SHARE=1;
    private static final int COMPLETE=2;
    /**
     * Set once an upload succeeds; submit uses it to skip a second upload when only saving.
     */
    private boolean uploaded=false;
    private UploadGif uploadedGif;
    private LoadingDialog progressDialog;
    /**
     * pp is passed to the upload call together with the progress dialog, and type is 1 only for
     * COMPLETE and 0 for save or share. On success the result takes the GIF's face resource hash,
     * the GIF is marked uploaded, and then the requested action runs.
     */
    public void uploadGif(float pp, final int action) {
        RecordItem item = new RecordItem();
        item.value = gifObject.getBuildPath();
        item.description=gifObject.getBase64PicPath();
        int type=0;
        if(action==COMPLETE) type=1;
        ApiProvider.getGifApi().uploadGif(getActivity(), item, pp, type,new ProgressCallback<UploadGif>(progressDialog) {
            @Override
            public void onResult(UploadGif result) {
                super.onResult(result);
                uploadedGif = result;
                uploadedGif.face_resource_hash=gifObject.getFace_resource_hash();
                gifObject.uploaded();
                uploaded = true;
                switch (action) {
                    case SAVE:
                        saveToAlbum();
                        break;
                    case SHARE:
                        ApiProvider.getDialogApi().showEmotionShare(getActivity(), uploadedGif.hash_str, uploadedGif.url, 0);
                        break;
                    case COMPLETE:
                        uploadWithName();
                        break;
                }
            }
        });
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);
        // When state was saved, the GIF stored by onSaveInstanceState is restored here.
        if (null != savedInstanceState) {
            gifObject = (GifObject) savedInstanceState.getSerializable(GifObject.class.getSimpleName());
        }
    }

    @Override
    protected boolean isArgumentsValid(final Bundle arguments) {
        boolean valid = true;
        // A missing GIF makes the arguments invalid and shows a toast.
        gifObject = (GifObject) arguments.getParcelable(GifObject.class.getSimpleName());
        if (gifObject == null) {
            valid = false;
            Toast.makeText(getContext(), "拍摄gif数据为空!", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    public void submit(final int action){
        // The current caption is written to the GIF before the change check and is also passed to
        // the exporter.
        final String text = contentEdit.getText().toString();
        gifObject.setText(text);

        if(gifObject.hasChange()){
            frameAnimView.stop();
            progressDialog= DialogUtils.obtainDialog(getActivity());
            progressDialog.show();
            // pp stays 1 when the export is the only step, which is saving after an earlier
            // upload, and becomes 0.5 when an upload follows; uploadGif then also gets 0.5, while
            // an upload with no export gets 1.
            float pp=1;
            switch (action){
                case SAVE:
                    if(uploaded) break;
                    // not uploaded yet: falls through
                default:
                    pp=0.5f;
                    break;
            }
            final float pp2=pp;

            // The export runs as a model task; it gets the logo bitmap and caption, and its
            // progress updates go to the dialog.
            getModelHandler().post(new ModelTask.PostTask() {
                @Override
                public void run() {
                    Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.dalvatec_emojipage_gif_img_logo);
                    GifExporter.createGif(gifObject,bitmap,text,new GifExporter.ProgressListener() {
                        @Override
                        public void onProgress(int p) {
                            progressDialog.setProgress(p);
                        }

                        @Override
                        public void onComplete() {
                            // Clearing the change flag lets a later submit with no new edits skip
                            // the export and reuse the upload.
                            gifObject.setHasChange(false);
                            switch (action){
                                case SAVE:{
                                    if(uploaded){
                                        progressDialog.dismiss();
                                        saveToAlbum();//直接保存到相册
                                    }else {
                                        uploadGif(0.5f,SAVE);//先上传，上传完成后保存到相册
                                    }
                                    break;}
                                case SHARE:
                                case COMPLETE:
                                    uploadGif(0.5f,action);
                                    break;
                            }

                        }
                    },pp2,getContext());
                }
            });
        }else{
            // An earlier upload is reused only when the GIF carries its upload mark and this
            // fragment still holds the result, since only gifObject goes into saved state.
            if(gifObject.hasUpload()&&uploadedGif!=null){
                switch (action){
                    case SAVE:
                        saveToAlbum();
                        break;
                    case SHARE:
                        ApiProvider.getDialogApi().showEmotionShare(getActivity(), uploadedGif.hash_str, uploadedGif.url, 0);
                        break;
                    case COMPLETE:
                        uploadWithName();
                        break;
                }
            }else{
                // The unchanged GIF is uploaded as the only step, so pp is 1 here.
                progressDialog= DialogUtils.obtainDialog(getActivity());
                progressDialog.show();
                uploadGif(1,action);
            }
        }
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        Logger.info(TAG, "initViewOnCreate");
        // The views must exist before initFrames, which configures and starts frameAnimView.
        initViews();
        initFrames();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return LayoutInflater.from(getContext()).inflate(R.layout.dalvatec_fragment_gif_preview_main,null);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // The animation is stopped before the frame file is closed, so no queued tick reads from
        // it afterwards.
        if(frameAnimView!=null&&frameAnimView.isRunning()){
            frameAnimView.stop();
        }
        if(frameFile !=null){
            try {
                frameFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        // Playback pauses with the page, and onResume starts it again from the first frame because
        // start always shows frame 0.
        if(frameAnimView!=null&&frameAnimView.isRunning()){
            frameAnimView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        if(frameAnimView!=null&&!frameAnimView.isRunning()){
            frameAnimView.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the class simple name, the same key onBaseViewCreate reads back.
        outState.putSerializable(GifObject.class.getSimpleName(),gifObject);
    }
    public void uploadWithName(){
        // Needs uploadedGif, which is set on every path that reaches here. The caption becomes the
        // upload's name; on success the record page is closed through the model's caller and the
        // activity is finished.
        uploadedGif.name=contentEdit.getText().toString();
        ApiProvider.getGifApi().submitGif(getActivity(), uploadedGif, new ProgressCallback() {
            @Override
            public void onResult(Object result) {
                ((MediaRecorderInterface) DalvatecGifPreviewFragment.this.getModel(DalvaTecMediaPublicModel.class)
                        .getCaller()).closeRecordPage();
                DalvatecGifPreviewFragment.this.finishActivity();
            }
        });
    }
}
