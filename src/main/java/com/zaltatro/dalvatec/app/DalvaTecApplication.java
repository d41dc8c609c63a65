package com.zaltatro.dalvatec.app;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

import com.dalvatec.app_framework.BaseApplication;
import com.dalvatec.app_framework.content.SharePreferencesProvider;
import com.dalvatec.app_framework.model.ModelHandler;
import com.dalvatec.draft.ApiProvider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zaltatro.dalvatec.freso.FrescoConfig;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.provider.DataBaseProvider;
import com.zaltatro.dalvatec.record.api.RecordApiImpl;
import com.zaltatro.dalvatec.utils.ContextHolder;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's Application: sets up the shared context, the content providers, images, the HTTP
 * layer, the record module's host and the third-party SDKs, and keeps the app-wide values.
 */
public class DalvaTecApplication extends BaseApplication {

    /**
     * How long a page waits after its enter animation before it refreshes.
     */
    public static long refreshDelay = 500;

    private static DalvaTecApplication instance;

    private final Map<PlatformCredentials.PlatformType, PlatformCredentials> credentials =
            new EnumMap<>(PlatformCredentials.PlatformType.class);
    private long lastCheckTime;

    public static DalvaTecApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void onMainProcessCreate() {
        instance = this;
        ContextHolder.init(this);
        // PreferenceStore fixes its URI from the preference provider's authority when its class
        // loads, and DataBaseProvider reads PreferenceStore: both are made to exist in that order
        // before anything else runs.
        ensureProvider(SharePreferencesProvider.class);
        ensureProvider(DataBaseProvider.class);
        initCredentials();
        DalvaTecHttpManager.getManager();
        if (Build.FINGERPRINT != null && Build.FINGERPRINT.contains("robolectric")) {
            // the JVM host has no native image pipeline
            SoLoader.setInTestMode();
        }
        Fresco.initialize(this, FrescoConfig.createConfig(this));
        ApiProvider.init(new RecordApiImpl(), true);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        TCAgent.init(this);
    }

    @Override
    protected void onOtherProcessCreate(String processName) {
        instance = this;
        ContextHolder.init(this);
    }

    private void ensureProvider(Class<?> providerClass) {
        try {
            ProviderInfo info = getPackageManager().getProviderInfo(new ComponentName(this, providerClass), 0);
            ContentProviderClient client = getContentResolver().acquireContentProviderClient(info.authority);
            if (client != null) {
                client.release();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(providerClass.getName() + " is not declared in the manifest", e);
        }
    }

    private void initCredentials() {
        credentials.put(PlatformCredentials.PlatformType.QQ_LOGIN,
                new PlatformCredentials(getString(R.string.qq_login_app_id), getString(R.string.qq_login_app_key)));
        credentials.put(PlatformCredentials.PlatformType.QQ_SHARE,
                new PlatformCredentials(getString(R.string.qq_share_app_id), getString(R.string.qq_share_app_key)));
        credentials.put(PlatformCredentials.PlatformType.WECHAT_OLD,
                new PlatformCredentials(getString(R.string.wechat_old_app_id), getString(R.string.wechat_old_app_secret)));
        credentials.put(PlatformCredentials.PlatformType.WECHAT_NEW,
                new PlatformCredentials(getString(R.string.wechat_new_app_id), getString(R.string.wechat_new_app_secret)));
    }

    /**
     * The id and key the app holds for a third-party platform.
     */
    public PlatformCredentials getCredentials(PlatformCredentials.PlatformType type) {
        return credentials.get(type);
    }

    /**
     * The app-wide ModelHandler, for work that outlives any page.
     */
    public ModelHandler getGlobalModelHandler() {
        return getAppContext().getModelHandler();
    }

    /**
     * When the once-a-day check last ran (0: not yet in this run).
     */
    public long getLastCheckTime() {
        return lastCheckTime;
    }
}
