package com.zaltatro.dalvatec.freso;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalvatec.app_framework.BaseApplication;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultBitmapMemoryCacheParamsSupplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.storage.AppDirectory;

import java.io.File;

public class FrescoConfig {

    private static final int maxMemoryBytes = (int) Runtime.getRuntime().maxMemory();

    public static ImagePipelineConfig createConfig(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This is evaluated once, when the config is built. The supplier below returns this same
        // object on every call.
        final MemoryCacheParams memoryParams = new DefaultBitmapMemoryCacheParamsSupplier(activityManager).get();

        Supplier<MemoryCacheParams> supplier = new Supplier<MemoryCacheParams>() {

            @Override
            public MemoryCacheParams get() {
                return memoryParams;
            }

        };

        // Both disk caches below use this one directory and are told apart only by their name
        // strings.
        File file = new File(AppDirectory.getManager().getCacheImageDir());

        //设置小图缓存
        DiskCacheConfig smallImageCache = DiskCacheConfig.newBuilder(BaseApplication.getAppContext())
                .setBaseDirectoryPath(file)
                .setBaseDirectoryName("freso_small_cache")
                .setMaxCacheSize(200 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(10 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * 1024 * 1024)
                .build();

        //设置通用图片缓存
        DiskCacheConfig cacheConfig = DiskCacheConfig.newBuilder(BaseApplication.getAppContext())
                .setBaseDirectoryPath(file)
                .setBaseDirectoryName("freso_cache")
                .setMaxCacheSize(200 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(30 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * 1024 * 1024)
                .build();

        //设置渐进式JPEG格式
        ProgressiveJpegConfig progressiveJpegConfig = new ProgressiveJpegConfig() {

            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                // The value is always two ahead of the scan, e.g. scan 1 gives 3.
                return scanNumber + 2;
            }

            //自定义的实现了ProgressiveJpegConfig的类必须实现的接口
            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                // The boolean is false for scans 0 to 4 and true from scan 5 onward.
                return ImmutableQualityInfo.of(
                        scanNumber,
                        scanNumber >= 5,
                        false);
            }

        };


        ImagePipelineConfig.Builder configBuilder = OkHttpImagePipelineConfigFactory
                .newBuilder(context, DalvaTecHttpManager.getManager().getNormalHttpClient())
                .setBitmapMemoryCacheParamsSupplier(supplier)
                .setMainDiskCacheConfig(cacheConfig)
                .setProgressiveJpegConfig(progressiveJpegConfig)
                .setSmallImageDiskCacheConfig(smallImageCache)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888);
        if (android.os.Build.FINGERPRINT != null && android.os.Build.FINGERPRINT.contains("robolectric")) {
            // the JVM host has no native memory or transcoder for the downloaded bytes
            configBuilder.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true);
        }


        NoOpMemoryTrimmableRegistry modifiersSet = NoOpMemoryTrimmableRegistry.getInstance();
        modifiersSet.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
            }
        });

        return configBuilder.setDownsampleEnabled(true).build();
    }
}
