package com.zaltatro.dalvatec.dialog;

import com.zaltatro.dalvatec.dialog.builder.ConfirmDialogBuilder;
import com.zaltatro.dalvatec.dialog.builder.ListDialogBuilder;
import com.zaltatro.dalvatec.dialog.builder.MessageDialogBuilder;

/**
 * Each call returns a new builder: first for lists, second for messages, third for confirms.
 */
public class DialogFactory {
    public static ListDialogBuilder createFirstDialog(){
        return new ListDialogBuilder();
    }

    public static MessageDialogBuilder createSecondDialog(){
        return new MessageDialogBuilder();
    }

    public static ConfirmDialogBuilder createThirdDialog(){
        return new ConfirmDialogBuilder();
    }
}
