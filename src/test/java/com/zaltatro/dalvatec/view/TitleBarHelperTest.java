/*
 * A test page whose whole view is a TitleBarView checks two things: that TitleBarHelper sets the
 * bar's title text, and that clicking the bar's left view pops the page. The page is pushed onto a
 * LoginActivity's page helper. The main looper is drained after the push and after the click so
 * that queued work runs before each lookup.
 */
package com.zaltatro.dalvatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BasePageFragment;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarHelperTest {

    public static class SettingsPage extends BasePageFragment {
        @Override
        public View onBaseCreateView(LayoutInflater inflater) {
            TitleBarView titleBar = new TitleBarView(inflater.getContext());
            // Given this id, the test can find the bar again through findViewById.
            titleBar.setId(R.id.titlebar);
            return titleBar;
        }

        @Override
        public void onBaseViewCreate(View view, Bundle savedInstanceState) {
            super.onBaseViewCreate(view, savedInstanceState);
            TitleBarHelper.with(this).setTitle("Settings");
        }

        /**
         * Left empty: the test needs nothing done after the enter animation.
         */
        @Override
        public void initViewOnAnimEnd(View view) {
        }
    }

    @Test
    public void titleShowsAndBackPopsThePage() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.getPageFragmentHelper().pushPage(new SettingsPage());
        // Drained so the pushed page is in place before findPageFragment looks it up.
        shadowOf(Looper.getMainLooper()).idle();

        SettingsPage page = activity.getPageFragmentHelper().findPageFragment(SettingsPage.class);
        TitleBarView titleBar = page.findViewById(R.id.titlebar);
        assertEquals("Settings", titleBar.getTitleView().getText().toString());

        // Expected to pop SettingsPage; the second idle lets that removal run before the null
        // check.
        titleBar.getLeftView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getPageFragmentHelper().findPageFragment(SettingsPage.class));
    }
}
