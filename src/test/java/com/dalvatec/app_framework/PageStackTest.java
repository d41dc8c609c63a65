/*
 * Robolectric tests of pages pushed onto a BaseActivity through its page helper. A pushed page
 * must become findable, top-level and resumed, and must show its view inside its container. A back
 * press must pop it without finishing the activity. A second test pushes two pages without
 * arguments and checks that their argument bundles are separate.
 */
package com.dalvatec.app_framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class PageStackTest {

    public static class HostActivity extends BaseActivity {
        @Override
        public View onBaseCreateView(LayoutInflater inflater) {
            TextView view = new TextView(this);
            view.setText("home");
            return view;
        }

        @Override
        public void initViewOnAnimEnd(View view) {
        }
    }

    public static class DetailPage extends BasePageFragment {
        View created;

        @Override
        public View onBaseCreateView(LayoutInflater inflater) {
            TextView view = new TextView(getActivity());
            view.setText("detail");
            return view;
        }

        @Override
        public void initViewOnAnimEnd(View view) {
            created = view;
        }
    }

    @Test
    public void pushedPageShowsAndBackPopsIt() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        DetailPage page = new DetailPage();

        activity.getPageFragmentHelper().pushPage(page);
        // Idling the paused main looper runs what the push posted, so the checks below see the
        // page in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(page, activity.getPageFragmentHelper().findPageFragment(DetailPage.class));
        assertTrue(page.isTopLevel());
        // the page's own lifecycle moves with it, so callbacks it owns get registered
        assertEquals(Lifecycle.State.RESUMED, page.getLifecycle().getCurrentState());
        // The page's created view is the first child of the container the base fragment holds it
        // in.
        assertEquals("detail", ((TextView) page.getContainer().getChildAt(0)).getText().toString());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the page's back-stack entry rather than finishing the activity, leaving the
        // stack empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Either state passes, since the fragment may still be mid-removal or already detached at
        // this point.
        assertTrue(page.isRemoving() || !page.isAdded());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void pagesPushedWithoutArgumentsEachGetTheirOwnBundle() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        DetailPage first = new DetailPage();
        DetailPage second = new DetailPage();

        activity.getPageFragmentHelper().pushPage(first);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getPageFragmentHelper().pushPage(second);
        shadowOf(Looper.getMainLooper()).idle();

        // what one page keeps in its arguments stays its own
        first.getArguments().putString("draft", "first page's");
        // Both pages must have non-null arguments for this line to run, so pushPage has to give
        // each its own bundle; a shared bundle would make the key appear here.
        assertFalse(second.getArguments().containsKey("draft"));
    }
}
