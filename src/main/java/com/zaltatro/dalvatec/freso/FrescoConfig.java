package com.zaltatro.dalvatec.freso;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalvatec.app_framework.BaseApplication;
import com.facebook.b.b.c_2;
import com.facebook.common.d.k;
import com.facebook.imagepipeline.c.i;
import com.facebook.imagepipeline.c.s;
import com.facebook.imagepipeline.e.h;
import com.facebook.imagepipeline.g.d_2;
import com.facebook.imagepipeline.i.g;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.storage.AppDirectory;

import java.io.File;

public class FrescoConfig {

    private static final int maxMemoryBytes = (int) Runtime.getRuntime().maxMemory();

    public static h createConfig(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This is evaluated once, when the config is built. The supplier below returns this same
        // object on every call.
        final s memoryParams = new i(activityManager).a();

        k supplier = new k() {

            public s a() {
                return memoryParams;
            }

            @Override
            public Object b() {
                return a();
            }

        };

        // Both disk caches below use this one directory and are told apart only by their name
        // strings.
        File file = new File(AppDirectory.getManager().getCacheImageDir());

        //设置小图缓存
        c_2 smallImageCache = c_2.a(BaseApplication.getAppContext())
                .a(file)
                .a("freso_small_cache")
                .a(200 * 1024 * 1024)
                .b(10 * 1024 * 1024)
                .c(5 * 1024 * 1024)
                .a();

        //设置通用图片缓存
        c_2 cacheConfig = c_2.a(BaseApplication.getAppContext())
                .a(file)
                .a("freso_cache")
                .a(200 * 1024 * 1024)
                .b(30 * 1024 * 1024)
                .c(10 * 1024 * 1024)
                .a();

        //设置渐进式JPEG格式
        d_2 progressiveJpegConfig = new d_2() {

            @Override
            public int a(int scanNumber) {
                // The value is always two ahead of the scan, e.g. scan 1 gives 3.
                return scanNumber + 2;
            }

            //自定义的实现了ProgressiveJpegConfig的类必须实现的接口
            @Override
            public com.facebook.imagepipeline.i.h b(int scanNumber) {
                // The boolean is false for scans 0 to 4 and true from scan 5 onward.
                return g.a(
                        scanNumber,
                        scanNumber >= 5,
                        false);
            }

        };


        h.a_2 configBuilder = com.facebook.imagepipeline.a.a.a_2
                .a(context, DalvaTecHttpManager.getManager().getNormalHttpClient())
                .a(supplier)
                .a(cacheConfig)
                .a(progressiveJpegConfig)
                .b(smallImageCache)
                .a(Bitmap.Config.ARGB_8888);


        com.facebook.common.g.d_2 modifiersSet = com.facebook.common.g.d_2.a();
        modifiersSet.a(new com.facebook.common.g.b_2() {
        });

        return configBuilder.a(true).a();
    }
}
