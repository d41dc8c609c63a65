/*
 * Checks that BaseDalvatecPageFragment's tips pages take the place of a list view and report their
 * clicks to an ErrorPageListener. ListPage builds a FrameLayout holding one plain View with the
 * recyclerview_template id, and gives "No videos yet" as its empty-state message. The test pushes
 * ListPage onto a LoginActivity's page helper and runs the looper. It then shows the no-data page,
 * hides it, and shows the service-error page, clicking each prompt on the way.
 */
package com.zaltatro.dalvatec.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvatec.record.video.widget.ErrorPageListener;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.login.LoginActivity;
import com.zaltatro.dalvatec.view.TitleBarHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsPageTest {

    public static class ListPage extends BaseDalvatecPageFragment {
        @Override
        public View onBaseCreateView(LayoutInflater inflater) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            // A plain View is enough here: the tips page only uses the list's id and its place in
            // the parent.
            View list = new View(inflater.getContext());
            list.setId(R.id.recyclerview_template);
            root.addView(list);
            return root;
        }

        @Override
        protected EmptyStateConfig getNoDataPromptInfo() {
            return new EmptyStateConfig() {
                @Override
                public String getMessage() {
                    return "No videos yet";
                }
            };
        }

        @Override
        public void initViewOnAnimEnd(View view) {
        }
    }

    @Test
    public void emptyAndErrorPagesShowOverTheListAndReportTheirClicks() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.getPageFragmentHelper().pushPage(new ListPage());
        // Runs queued main-looper work so that the pushed page exists before findPageFragment
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        ListPage page = activity.getPageFragmentHelper().findPageFragment(ListPage.class);
        final StringBuilder clicks = new StringBuilder();
        page.setErrorPageListener(new ErrorPageListener() {
            @Override
            public void onClickNoDataPage() {
                clicks.append("retry;");
            }

            @Override
            public void onClickServiceErrorPage() {
                clicks.append("server;");
            }
        });

        View list = page.findViewById(R.id.recyclerview_template);
        page.showNoDataPage(R.id.recyclerview_template);
        TextView prompt = page.findViewById(R.id.prompt_title);
        assertEquals("No videos yet", prompt.getText().toString());
        // The no-data page takes the list out of its parent; hideTipsPage must put it back, as the
        // next assertion checks.
        assertNull(list.getParent());
        ((View) prompt.getParent()).performClick();

        page.hideTipsPage();
        assertNotNull(list.getParent());

        page.showServiceErrorPage(R.id.recyclerview_template);
        ((View) page.findViewById(R.id.prompt_title).getParent()).performClick();
        // Each click must reach its own callback in order: the no-data prompt appends retry, then
        // the service-error prompt appends server.
        assertEquals("retry;server;", clicks.toString());
    }
}
