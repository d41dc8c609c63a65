/*
 * Looks up its own package's version name through the package manager and shows it with a "V"
 * prefix under the About title.
 */
package com.zaltatro.dalvatec.setting.fragment;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.view.TitleBarHelper;

/**
 * 设置 --> 关于我们: the app's name and the installed version.
 */
public class SettingAboutUsFragment extends BaseDalvatecPageFragment {

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_setting_about_us, null);
    }

    @Override
    public void initViewOnAnimEnd(View v) {
        TitleBarHelper.with(this).setTitle(R.string.settings_about_us);
        String versionName;
        try {
            versionName = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup throws, the label reads just "V".
            versionName = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText("V" + versionName);
    }
}
