/*
 * Builds a vertical layout with an EmojiconEditText above an EmojiconsView in a plain activity and
 * wires the panel's click listener to insert each emoji at the cursor. It fills the panel with
 * emojis of type 1, lays it out at 480 by 800, clicks the first two cells of the first grid page
 * and checks the text and the page count.
 */
package com.dalvatec.emojicon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvatec.emojicon.emoji.Emojicon;
import com.dalvatec.emojicon.emoji.EmojiconGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiconsViewTest {

    @Test
    public void emojiPanelInsertsEmojiIntoEditText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final EmojiconEditText input = new EmojiconEditText(activity);
        EmojiconsView panel = new EmojiconsView(activity);
        root.addView(input);
        // -1 is MATCH_PARENT, so the panel fills the width at a fixed 600 px height.
        root.addView(panel, new LinearLayout.LayoutParams(-1, 600));
        activity.setContentView(root);

        // as the chat page does: the emoji goes in at the cursor
        panel.setOnEmojiconClickedListener(new EmojiconGridFragment.EmojiconClickListener() {
            @Override
            public void onEmojiconClick(Emojicon emojicon) {
                input.getText().insert(input.getSelectionStart(), emojicon.getUnicode());
            }
        });
        panel.setPages(new EmojiconGroup(Emojicon.emojiconsOfType(1)));
        shadowOf(Looper.getMainLooper()).idle();
        // Measured and laid out by hand so the pager and its first grid have children to click.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        EmojiconGridView firstPage = (EmojiconGridView) panel.pager.getChildAt(0);
        firstPage.performItemClick(firstPage.getChildAt(0), 0, 0);
        // The second emoji goes in at the cursor after the first, so the text holds the two in
        // click order.
        firstPage.performItemClick(firstPage.getChildAt(1), 1, 1);

        assertEquals("\uD83D\uDE00\uD83D\uDE01", input.getText().toString());
        // 80 emojis make 4 pages of 23 and a delete key
        assertEquals(4, panel.pager.getAdapter().getCount());
    }
}
