/*
 * Forwards both forms of StatusApi event, with or without a value, to StatisticsUtils;
 * RecordApiImpl hands it out as the statistics API.
 */
package com.zaltatro.dalvatec.record.api;

import com.dalvatec.api.StatusApi;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

/**
 * 统计上报
 */
public class ToastApiImpl implements StatusApi {
    @Override
    public void onEvent(int eventId) {
        StatisticsUtils.onEvent(eventId);
    }

    @Override
    public void onEvent(int eventId, String value) {
        StatisticsUtils.onEvent(eventId, value);
    }
}
