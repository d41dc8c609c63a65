/*
 * Static helpers over PreferenceStore for update state: the latest UpdateInfo, stored as JSON
 * under "update_info", and a timestamp stored under its own key.
 */
package com.zaltatro.dalvatec.setting;

import android.text.TextUtils;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.JsonUtils;
import com.studio.autoupdate.UpdateInfo;

public class UpdatePrefs {

	public static UpdateInfo getUpdateInfo() {
		String json = PreferenceStore.getString("update_info", "");
		UpdateInfo info = null;
		// A missing or empty entry returns null, so callers must handle a null result.
		if (!TextUtils.isEmpty(json)) {
			info = JsonUtils.fromJson(json, UpdateInfo.class);
		}
		return info;
	}

	public static boolean isForceUpdate(int isforce) {
		return isforce == 1;
	}

	public static long getUpdateTime() {
		// Returns 0 if no time has been stored yet.
		return PreferenceStore.getLong("app_update_getupdatetime", 0L);
	}

	public static void setUpdateTime(long updateTime) {
		PreferenceStore.putLong("app_update_getupdatetime", updateTime);
	}

	public static void saveUpdateInfo(UpdateInfo info) {
		PreferenceStore.putString("update_info", JsonUtils.toJson(info));
	}
}
