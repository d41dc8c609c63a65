package com.zaltatro.dalvatec.record.api;

import com.dalvatec.api.StatusApi;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

/**
 * 统计上报
 */
public class ToastApiImpl implements StatusApi {
    /**
     * Despite the class name, both methods report statistics events and show no toast.
     */
    @Override
    public void setStatus(int status) {
        StatisticsUtils.onEvent(status);
    }

    @Override
    public void showStatus(int status, String s) {
        StatisticsUtils.onEvent(status, s);
    }
}
