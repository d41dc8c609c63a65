/*
 * Host side of the recording module's HostApi. It hands out the other API implementations,
 * creating each on first request and reusing it after that, returns fixed timing values, and
 * decides whether recording may start. refresh fetches the licence switch, downloads a changed
 * licence file in the background, and requests the video_enable status. isOffline returns true
 * only when that status is 1 and initSdkAuth succeeds. videoStatus and errorMessage are shared
 * between the network callback that writes them and isOffline, which reads them.
 */
package com.zaltatro.dalvatec.record.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dalvatec.api.HostApi;
import com.dalvatec.api.DalvatecMusicLibraryApi;
import com.dalvatec.api.DialogApi;
import com.dalvatec.api.FaceApi;
import com.dalvatec.api.GifApi;
import com.dalvatec.api.ModuleInfoApi;
import com.dalvatec.api.StatusApi;
import com.dalvatec.api.VideoApi;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.music_library.apiimplement.IDalvatecMusicLibraryApi;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.utils.FileUtils;
import com.tencent.ttpic.util.FilterUtils;
import com.tencent.ttpic.util.VideoGlobalContext;
import com.tencent.ytcommon.util.YTCommonInterface;

import org.json.JSONObject;

public class RecordApiImpl implements HostApi {

    private ModuleInfoApi providerApi;
    private VideoApi publishApi;
    private DalvatecMusicLibraryApi musicApi;
    private StatusApi statisticsApi;
    private DialogApi dialogApi;
    private GifApi gifApi;
    private FaceApi faceApi;

    /**
     * Starts at 1, so recording is allowed before any status response arrives; a successful
     * response replaces it.
     */
    private int videoStatus = 1;
    /**
     * Default text for the disabled-recording toasts, replaced by the server description whenever
     * a fetched status is not 1.
     */
    private String errorMessage = "非常抱歉，录制功能维护中，请稍后再来试试吧。";

    @Override
    public Context getContext() {
        return DalvaTecApplication.getContext();
    }

    @Override
    public DialogApi getDialogApi() {
        // Each getter creates its implementation on first use and returns that same instance
        // afterwards.
        if (dialogApi == null) {
            dialogApi = new DialogApiImpl();
        }
        return dialogApi;
    }

    @Override
    public GifApi getGifApi() {
        if (gifApi == null) {
            gifApi = new GifApiImpl();
        }
        return gifApi;
    }

    @Override
    public FaceApi getFaceApi() {
        if (faceApi == null) {
            faceApi = new FaceApiImpl();
        }
        return faceApi;
    }

    @Override
    public ModuleInfoApi getAccountApi() {
        if (providerApi == null) {
            providerApi = new ProviderApiImpl();
        }
        return providerApi;
    }

    @Override
    public VideoApi getPublishApi() {
        if (publishApi == null) {
            publishApi = new PublishApiImpl();
        }
        return publishApi;
    }

    @Override
    public DalvatecMusicLibraryApi getMusicLibraryApi() {
        if (musicApi == null) {
            musicApi = new IDalvatecMusicLibraryApi();
        }
        return musicApi;
    }

    @Override
    public StatusApi getStatisticsApi() {
        if (statisticsApi == null) {
            statisticsApi = new ToastApiImpl();
        }
        return statisticsApi;
    }

    //录制时最长时间
    @Override
    public int getVideoWidth() {
        // All four timing values are in milliseconds, for example 30 * 1000 = 30000 here.
        return 30 * 1000;
    }

    //滑动以后等待时间
    @Override
    public int getBitRate() {
        return 5 * 1000;
    }

    //滑动时间设置
    @Override
    public int getFrameRate() {
        return 2 * 1000;
    }

    //位移效果时间设置
    @Override
    public int getVideoHeight() {
        return 6 * 1000;
    }

    @Override
    public void refresh() {
        LoginModel loginModel = ModelManager.getManager().getModel(getContext(), LoginModel.class);
        loginModel.getLoginServer().achieveSwitchInfo("ptu_licence").enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(final OkHttpData<String> data) {
                try {
                    if (data.isSuccessful()) {
                        String jsonStr = data.getBody();
                        JSONObject info = new JSONObject(jsonStr);
                        // A missing data or ptu_licence object throws, and the catch below only
                        // logs it, so nothing is downloaded.
                        final String licenceUrl = info.getJSONObject("data").getJSONObject("ptu_licence").optString("link_url");
                        // The download starts only when the link differs from the one stored under
                        // licence_url.
                        if (!PreferenceStore.getString("licence_url", "").equals(licenceUrl)) {
                            // The blocking download runs on a separate thread instead of the
                            // callback's thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("RecordApi", "writeFileFromNetwork");
                                    FileUtils.downloadFile(licenceUrl, AppDirectory.getManager().getAppDir() + "/" + "licence");
                                    // The link is stored once downloadFile returns, so later
                                    // refreshes with the same link skip the download.
                                    PreferenceStore.putString("licence_url", licenceUrl);
                                }
                            }).start();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
        // Runs right after the licence request is enqueued, without waiting for its response.
        requestVideoEnableStatus();
    }

    /**
     * Tries the licence named in the first initAuth call; if that returns nonzero, it retries with
     * the Base64 text of the licence file that refresh downloaded. It returns true only when an
     * attempt returns 0, and only then does FilterUtils.checkLibraryInit run.
     */
    public boolean initSdkAuth() {
        boolean sdkValue = true;
        int ret = YTCommonInterface.initAuth(VideoGlobalContext.getContext(), "dev_babubabu_20180731.lic", 0, true);
        if (ret != 0) {
            byte[] sLicenseBytes = FileUtils.readFileBytesByPath(AppDirectory.getManager().getAppDir() + "/" + "licence");
            // A missing or empty file ends here with a toast and false, without the error report
            // below.
            if (sLicenseBytes != null && sLicenseBytes.length > 0) {
                byte[] encoded = Base64.encode(sLicenseBytes, Base64.NO_WRAP);
                ret = YTCommonInterface.initAuth(VideoGlobalContext.getContext(), new String(encoded), 1, true);
            } else {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (ret != 0) {
            // The code is negated for the report, so ret -3 is sent as "RET 3".
            ModelManager.getManager().getModel(getContext(), HomeModel.class).reportError("PituSdkAuth", "RET " + ret * -1, 2);
            sdkValue = false;
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            FilterUtils.checkLibraryInit();
        }
        return sdkValue;
    }

    @Override
    public boolean isOffline() {
        boolean flag = false;
        // For any other status the call shows a toast and requests a fresh status, but it still
        // returns false because that request is asynchronous; only a later call can see the new
        // value.
        if (videoStatus == 1) {
            flag = initSdkAuth();
        } else {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            requestVideoEnableStatus();
        }
        return flag;
    }

    @Override
    public boolean isLoggedIn() {
        // checkLogin ignores its activity, so null is passed.
        return getAccountApi().checkLogin(null);
    }

    /*
    * 获取录制状态，判断是否可以录制
    * */
    public void requestVideoEnableStatus() {

        LoginModel loginModel = ModelManager.getManager().getModel(getContext(), LoginModel.class);
        loginModel.getLoginServer().achieveSwitchInfo("video_enable").enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResultSuccess(OkHttpData<String> data) {
                try {
                    // optInt returns 0 when status is missing, and 0 counts as disabled; a failed
                    // request leaves the previous value because only the success hook is
                    // overridden.
                    videoStatus = new JSONObject(data.getBody()).getJSONObject("data").getJSONObject("video_enable").optInt("status");
                    if (videoStatus != 1) {
                        // errorMessage changes only when recording is disabled, so an enabled
                        // response keeps the last description.
                        errorMessage = new JSONObject(data.getBody()).getJSONObject("data").getJSONObject("video_enable").optString("description");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
