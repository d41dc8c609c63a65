/*
 * Static entry points that each get the NativeSigner instance for the context from
 * ApiProvider.getContext() and forward the passed object to the matching call. They return its
 * result unchanged and let any exception pass to the caller.
 */
package com.zaltatro.common.player.kugouplayer;

import com.dalvatec.draft.ApiProvider;

public class NativeParams {
    public static int setT1(Object context) throws Exception {
        return NativeSigner.getInstance(ApiProvider.getContext()).setT1(context);
    }

    public static String getT1(Object context) throws Exception {
        return NativeSigner.getInstance(ApiProvider.getContext()).getT1(context);
    }

    public static String getT2(Object context) throws Exception {
        return NativeSigner.getInstance(ApiProvider.getContext()).getT2(context);
    }

    public static String getP2(Object context) throws Exception {
        return NativeSigner.getInstance(ApiProvider.getContext()).getP2(context);
    }

    public static String getTimeStamp(Object context) throws Exception {
        return NativeSigner.getInstance(ApiProvider.getContext()).getTimeStamp(context);
    }
}
