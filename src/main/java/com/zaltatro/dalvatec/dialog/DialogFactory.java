package com.zaltatro.dalvatec.dialog;

import com.zaltatro.dalvatec.dialog.builder.ConfirmDialogBuilder;
import com.zaltatro.dalvatec.dialog.builder.ListDialogBuilder;
import com.zaltatro.dalvatec.dialog.builder.MessageDialogBuilder;

/**
 * Each call returns a new builder: for a list, for a message, or for a text input.
 */
public class DialogFactory {
    public static ListDialogBuilder createListDialog(){
        return new ListDialogBuilder();
    }

    public static MessageDialogBuilder createMessageDialog(){
        return new MessageDialogBuilder();
    }

    public static ConfirmDialogBuilder createInputDialog(){
        return new ConfirmDialogBuilder();
    }
}
