/*
 * Privacy settings page with four toggle rows (hide distance, hide location, hide from contact
 * friends, auto-notify friends of new videos) whose on state is the view's selected flag, plus a
 * row that opens the block list. Initial states come from PreferenceStore, or from the server when
 * black_switch has never been cached (-1), in which case a loading dialog shows and listeners are
 * attached only after the response. A tap flips the toggle at once, sends the switch name and 1 or
 * 0, caches the returned values on success, and flips back with a toast on failure.
 */
package com.zaltatro.dalvatec.setting.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.FormatUtils;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.dalvatec.utils.SpanBuilder;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限设置
 */

public class PermissionSettingFragment extends BaseDalvatecPageFragment {

    /**
     * One listener serves all four toggles and picks the switch name by view identity; any view
     * other than the first three counts as the video-notify toggle and also logs that toggle's
     * statistics event.
     */
    private final View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The requested state is the opposite of the current selection, taken before the
            // optimistic setSelected below so the failure path can restore !result.
            final boolean result = !v.isSelected();

            final RequestMap map = new RequestMap();
            String name;
            if (v == blackListSwitch) {
                name = "black_switch";
            } else if (v == locationSwitch) {
                name = "location_switch";
            } else if (v == distanceSwitch) {
                name = "distance_switch";
            } else {
                name = "pass_all_push_switch";
                StatisticsUtils.onEvent(R.string.V110_settings_privacy_new_inform_click);
            }
            map.put("switch_name", name);
            map.put("on_off", result ? "1" : "0");
            map.buildToken_datelineParams();

            // The toggle changes before the request completes; quick repeated taps send one
            // request each, and each failure sets the view to the opposite of what that tap
            // requested.
            v.setSelected(result);

            getModel(UserModel.class)
                    .getUserServer().setPermissionSwitch(map)
                    .enqueue(new OkHttpCallback<String>() {
                        @Override
                        protected void onResponseResult(OkHttpData<String> data) {
                            if (data.isSuccessful()) {
                                // On success only the cache is updated, not the views, so the
                                // toggles keep the tapped states even if the server returns
                                // different values.
                                cacheServerSettings(data);
                            } else {
                                ToastHelper.showText(data.getErrorText());
                                v.setSelected(!result);
                            }
                        }
                    });
        }
    };
    private TextView locationSwitch;
    private TextView distanceSwitch;
    private TextView blackListSwitch;
    private TextView videoNotifySwitch;

    private void bindSwitchListeners() {
        blackListSwitch.setOnClickListener(switchClickListener);
        locationSwitch.setOnClickListener(switchClickListener);
        distanceSwitch.setOnClickListener(switchClickListener);
        videoNotifySwitch.setOnClickListener(switchClickListener);
    }

    /**
     * Each int shows as selected only when it equals 1; 0 or the -1 default shows the toggle off.
     */
    private void applySwitchStates(int blackSwitch, int locationSwitch, int distanceSwitch, int videoNotifySwitch) {
        blackListSwitch.setSelected(blackSwitch == 1);
        this.locationSwitch.setSelected(locationSwitch == 1);
        this.distanceSwitch.setSelected(distanceSwitch == 1);
        this.videoNotifySwitch.setSelected(videoNotifySwitch == 1);
    }

    /**
     * Parses the body's data object, then writes all four ints to PreferenceStore and applies them
     * to the toggles. All four keys are read before anything is written, so a missing key or
     * malformed body throws JSONException, which is logged, and nothing is stored or applied.
     */
    private void applyServerSettings(OkHttpData<String> data) {
        try {
            JSONObject obj = new JSONObject(data.getBody());
            obj = obj.getJSONObject("data");
            int blackSwitch = obj.getInt("black_switch");
            int locationSwitch = obj.getInt("location_switch");
            int distanceSwitch = obj.getInt("distance_switch");
            int videoNotifySwitch = obj.getInt("pass_all_push_switch");

            PreferenceStore.putInt("black_switch", blackSwitch);
            PreferenceStore.putInt("distance_switch", distanceSwitch);
            PreferenceStore.putInt("location_switch", locationSwitch);
            PreferenceStore.putInt("pass_all_push_switch", videoNotifySwitch);

            applySwitchStates(blackSwitch, locationSwitch, distanceSwitch, videoNotifySwitch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing and caching as applyServerSettings but leaves the toggles alone, for use after
     * a tap when the views already show the new state.
     */
    private void cacheServerSettings(OkHttpData<String> data) {
        try {
            JSONObject obj = new JSONObject(data.getBody());
            obj = obj.getJSONObject("data");
            int blackSwitch = obj.getInt("black_switch");
            int locationSwitch = obj.getInt("location_switch");
            int distanceSwitch = obj.getInt("distance_switch");
            int videoNotifySwitch = obj.getInt("pass_all_push_switch");

            PreferenceStore.putInt("black_switch", blackSwitch);
            PreferenceStore.putInt("distance_switch", distanceSwitch);
            PreferenceStore.putInt("location_switch", locationSwitch);
            PreferenceStore.putInt("pass_all_push_switch", videoNotifySwitch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViewOnAnimEnd(View v) {
        TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
        distanceSwitch = (TextView) findViewById(R.id.distance);
        distanceSwitch.setText(SpanBuilder.create("对他人隐藏距离\n")
                .append("开启后，其他人看不到跟你的距离是多少")
                .setTextSize(FormatUtils.dpToPx(12.0F))
                .setColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary))
                .build());

        locationSwitch = (TextView) findViewById(R.id.location);
        locationSwitch.setText(SpanBuilder.create("隐藏所在地\n")
                .append("开启后，其他人不知道你来自什么地方")
                .setTextSize(FormatUtils.dpToPx(12.0F))
                .setColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary))
                .build());

        blackListSwitch = (TextView) findViewById(R.id.blackList);
        blackListSwitch.setText(SpanBuilder.create("视频对通讯录好友不可见\n")
                .append("设置通讯录好友能否在”挑“页面看到你")
                .setTextSize(FormatUtils.dpToPx(12.0F))
                .setColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary))
                .build());

        videoNotifySwitch = (TextView) findViewById(R.id.video_notify);
        videoNotifySwitch.setText(SpanBuilder.create("视频新增自动通知好友\n")
                .append("开启后，一旦你有新增视频内容，好友第一时间知道哦")
                .setTextSize(FormatUtils.dpToPx(12.0F))
                .setColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary))
                .build());

        // -1 means black_switch has never been cached. Both writers above store all four keys
        // together, so this one key decides whether the other three are read from the cache.
        int blackSwitch = PreferenceStore.getInt("black_switch", -1);
        if (blackSwitch == -1) {
            // The loading dialog covers the fetch, and listeners are attached in the callback on
            // both success and failure, so a toggle cannot send a change while its state is still
            // unknown.
            getPageHelper().showLoadingDialog(false, false);
            getModel(UserModel.class)
                    .getUserServer().getPermissionSwitch()
                    .enqueue(new OkHttpCallback<String>() {
                        @Override
                        protected void onResponseResult(OkHttpData<String> data) {
                            getPageHelper().hideLoading();
                            if (data.isSuccessful()) {
                                applyServerSettings(data);
                            } else {
                                ToastHelper.showText(data.getErrorText());
                            }
                            bindSwitchListeners();
                        }
                    });
        } else {
            applySwitchStates(blackSwitch,
                    PreferenceStore.getInt("location_switch", -1),
                    PreferenceStore.getInt("distance_switch", -1),
                    PreferenceStore.getInt("pass_all_push_switch", -1));
            bindSwitchListeners();
        }

        // The block-list row logs its click event and opens the block list through Navigator.
        findViewById(R.id.back_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(R.string.V120_settings_privacy_blaklist_click);
                Navigator.showBlackList(PermissionSettingFragment.this);
            }
        });
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_permission_setting, null);
    }

}
