/*
 * Builds four dialogs from DialogFactory on a LoginActivity, all sharing one EventTracker that
 * appends a tagged entry for each callback to events. Each dialog is shown, its text checked or
 * entered, and one control clicked, after which the dialog must no longer be showing. The final
 * string checks which callback each click reached, and in what order.
 */
package com.zaltatro.dalvatec.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Test
    public void confirmListAndInputDialogsShowTheirTextAndReportTheChoice() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        final StringBuilder events = new StringBuilder();
        EventTracker tracker = new EventTracker() {
            @Override
            public void onConfirm() {
                events.append("confirm;");
            }

            @Override
            public void onItemSelected(String item, int index) {
                // The item text and index are joined with no separator, so Block at index 1 is
                // recorded as item:Block1.
                events.append("item:").append(item).append(index).append(';');
            }

            @Override
            public void onCancel() {
                events.append("cancel;");
            }

            @Override
            public void onTextEntered(String text) {
                events.append("input:").append(text).append(';');
            }
        };

        Dialog confirm = DialogFactory.createMessageDialog().setTitle("Delete").setSubtitle("Delete this video?")
                .setPositiveButton("OK").setTracker(tracker).create(activity);
        confirm.show();
        assertEquals("Delete", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Delete this video?", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(confirm.isShowing());

        Dialog input = DialogFactory.createInputDialog().setTitle("Remark").setFooter("name").setTracker(tracker).create(activity);
        input.show();
        ((EditText) input.findViewById(R.id.dialog_content)).setText("Ann");
        input.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(input.isShowing());

        Dialog list = DialogFactory.createListDialog().setItems(new String[]{"Report", "Block"})
                .setTracker(tracker).create(activity);
        list.show();
        // List rows are looked up by a view id equal to their index, so id 1 is the second item,
        // Block.
        assertEquals("Block", ((TextView) list.findViewById(1)).getText().toString());
        list.findViewById(1).performClick();
        assertFalse(list.isShowing());

        // Built without setPositiveButton, this dialog's dialog_cancel button is clicked and must
        // report onCancel.
        Dialog cancelled = DialogFactory.createMessageDialog().setSubtitle("Leave?").setTracker(tracker).create(activity);
        cancelled.show();
        cancelled.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(cancelled.isShowing());

        // One entry per dialog, in the order they were clicked: confirm, input, list item, then
        // cancel.
        assertEquals("confirm;input:Ann;item:Block1;cancel;", events.toString());
    }
}
