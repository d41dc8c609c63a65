/*
 * Two Robolectric tests open a photo page with its arguments, act on the view that shows the
 * photo, and then check that the activity's page helper no longer finds that page. The first test
 * gives the big-avatar page one URL. It checks that the photo view has an image controller, taps
 * it with a down and up pair, and idles the main looper before checking. The second test gives the
 * preview three URLs and a start position, checks which pager item is shown, and clicks the view
 * tagged with that URL.
 */
package com.zaltatro.dalvatec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.fragment.UserBigIconFragment;
import com.zaltatro.dalvatec.user.fragment.UserPhotoPreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Job 47: the big avatar and the photo preview, each closed by a tap on the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPhotoPagesTest extends SignedInPageHost {

    @Test
    public void bigAvatarShowsTheIconAndATapClosesIt() throws Exception {
        UserBigIconFragment page = new UserBigIconFragment();
        // The string key must be the one the page reads its arguments by, or the page gets no URL.
        FragmentArgsBuilder.of(page).withString("key_user_big_icon", "http://127.0.0.1/a.jpg").build();
        open(page);

        PhotoDraweeView photo = page.findViewById(R.id.user_big_icon);
        // Only checks that a controller exists, not which URL it loads.
        assertNotNull(photo.getController());
        // Both events share the same down time and point (10,10), 50 ms apart, so the view sees
        // them as one short tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Tap handling can run as posted main-looper messages, so the looper is advanced a full
        // second before the page is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(activity.getPageFragmentHelper().findPageFragment(UserBigIconFragment.class));
    }

    @Test
    public void photoPreviewOpensAtTheChosenPhotoAndATapClosesIt() throws Exception {
        UserPhotoPreviewFragment page = new UserPhotoPreviewFragment();
        // Position 1 is zero-based, so the second of the three URLs should be shown.
        FragmentArgsBuilder.of(page)
                .withStringList("previewUrl", new ArrayList<>(Arrays.asList("http://127.0.0.1/1.jpg",
                        "http://127.0.0.1/2.jpg", "http://127.0.0.1/3.jpg")))
                .withInt("previewUrlPostion", 1).build();
        open(page);

        ViewPager pager = page.findViewById(R.id.photo_list);
        assertEquals(1, pager.getCurrentItem());
        // Pager pages are looked up by a tag equal to their URL.
        View shown = pager.findViewWithTag("http://127.0.0.1/2.jpg");
        click(shown);
        // No looper idling follows here, so the page must already be gone when click returns.
        assertNull(activity.getPageFragmentHelper().findPageFragment(UserPhotoPreviewFragment.class));
    }
}
