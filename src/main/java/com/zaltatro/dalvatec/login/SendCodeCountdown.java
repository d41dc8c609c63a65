package com.zaltatro.dalvatec.login;

import android.widget.TextView;

/**
 * Counts the resend wait down on the send-code button once a second, posted on the button itself;
 * at zero the button can send again.
 */
public class SendCodeCountdown implements Runnable {

    public static final int SECONDS = 60;

    private final TextView button;
    private int remaining = SECONDS;

    public SendCodeCountdown(TextView button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (remaining > 0) {
            button.setEnabled(false);
            button.setText(remaining + "s后重发");
            remaining--;
            button.postDelayed(this, 1000);
        } else {
            button.setEnabled(true);
            button.setText("重新发送");
        }
    }
}
