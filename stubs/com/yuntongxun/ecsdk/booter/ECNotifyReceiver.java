// Stub, plain stand-in for the IM SDK, not in the tree: ECNotifyReceiver.
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/** Stand-in for the IM SDK broadcast receiver base (not in the tree): the app subclasses it to hear messages while its UI is not bound. */
public abstract class ECNotifyReceiver extends BroadcastReceiver {
    private static final int OPTION_CALL = 1;
    private static final int OPTION_MESSAGE = 2;
    private static final int MESSAGE_RECEIVED = 17;
    private static final int MESSAGE_GROUP_NOTICE = 19;
    private static final int MESSAGE_NOTIFY = 20;

    private Context context;

    public Context getContext() {
        return context;
    }

    /**
     * Turns the service's broadcast (sdk_notify_option_type, sdk_notify_message_type,
     * sdk_im_message) into the callback it stands for.
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
        this.context = ctx;
        int option = intent.getIntExtra("sdk_notify_option_type", -1);
        if (option == OPTION_CALL) {
            onCallArrived(ctx, intent);
            return;
        }
        if (option != OPTION_MESSAGE) {
            return;
        }
        switch (intent.getIntExtra("sdk_notify_message_type", -1)) {
            case MESSAGE_RECEIVED:
                onReceivedMessage(ctx, (ECMessage) intent.getParcelableExtra("sdk_im_message"));
                break;
            case MESSAGE_GROUP_NOTICE:
                onReceiveGroupNoticeMessage(ctx, (ECGroupNoticeMessage) intent.getParcelableExtra("sdk_im_message"));
                break;
            case MESSAGE_NOTIFY:
                onReceiveMessageNotify(ctx, (ECMessageNotify) intent.getParcelableExtra("sdk_im_message"));
                break;
            default:
                break;
        }
    }

    public abstract void onReceivedMessage(Context context, ECMessage message);

    public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

    public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

    public abstract void onCallArrived(Context context, Intent intent);

    public abstract void onNotificationClicked(Context context, int notifyType, String sender);

    public void onSoftVersion(Context context, String version, String downloadUrl, boolean force) {
    }
}
