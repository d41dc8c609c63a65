/*
 * Posts, tracks and cancels system notifications for incoming push messages, and broadcasts each
 * handled message to the app. b(Context, message) gathers the message's fields into a string map
 * and asks a builder for a Notification. It then attaches a content PendingIntent, sets flags and
 * defaults, posts the notification under an id derived by a(String, int), and hands the same map
 * to the private broadcast method. Posted ids may be handed to d_2.a(int), and the cancel helpers
 * take ids back from d_2.a() until it yields 0 or a count runs out. Keys, actions and log text all
 * come from table z, filled once in the static initializer.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.c.f;
import cn.jpush.android.data.h;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.ui.PopWinActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.Adler32;

public final class c_2 {
    /**
     * Table of decoded strings, read by index throughout; z[7] is the first argument of every f
     * call here.
     */
    private static final String[] z;

    static {
        // Encoded string table, decoded once when the class is loaded
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // The first character is always processed, even for an empty entry
            do {
                int key;
                // Each character is XORed with one of five keys picked by its position modulo 5,
                // so the key sequence repeats every five characters.
                switch (position % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            } while (position < chars.length);
            // Interning lets equal decoded entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        z = decoded;
    }

    /**
     * For -1 the icon comes from the app's own resources by reflection; 0, 2 and 3 pick fixed
     * platform drawables, and 1 or any other value keeps ic_menu_share.
     */
    public static int a(int iconType) {
        int notificationIconId = android.R.drawable.ic_menu_share;

        switch (iconType) {
            case -1:
                HashMap<String, Integer> smallIconMap =
                        a(z[41], new String[]{z[42]});
                try {
                    // If the map has no entry for the key, unboxing the null throws, the catch
                    // sets 0, and the check below then falls back to star_big_on.
                    notificationIconId = smallIconMap.get(z[42]);
                } catch (Exception e) {
                    f.i(z[7], z[43]);
                    notificationIconId = 0;
                }
                if (notificationIconId <= 0) {
                    notificationIconId = android.R.drawable.star_big_on;
                }
                break;
            case 0:
                notificationIconId = android.R.drawable.sym_action_email;
                break;
            case 2:
                notificationIconId = android.R.drawable.star_big_on;
                break;
            case 3:
                notificationIconId = android.R.drawable.ic_menu_gallery;
                break;
            default:
                break;
        }
        return notificationIconId;
    }

    /**
     * Reads one static int from the first nested class, of the class named by the package name
     * plus z[38], whose name contains res. The map holds at most that one entry. It is empty when
     * nothing matches or any reflection step throws, and a null or empty res throws
     * NullPointerException.
     */
    private static HashMap<String, Integer> a(String res, String[] fieldsName) {
        if (TextUtils.isEmpty(res)) {
            throw new NullPointerException(z[40]);
        }
        HashMap<String, Integer> result = new HashMap<String, Integer>();

        try {
            Class<?>[] clas = Class.forName(cn.jpush.android.d_2.e.getPackageName() + z[38])
                    .getDeclaredClasses();
            for (Class<?> clazz : clas) {
                if (clazz.getName().contains(res)) {
                    // Only the first requested field is read
                    Field field = clazz.getDeclaredField(fieldsName[0]);
                    // For a static field, Field.getInt ignores its object argument, so the name
                    // string passed here has no effect on the value read.
                    result.put(fieldsName[0], field.getInt(fieldsName[0]));
                    return result;
                }
            }

        } catch (Exception e) {
            f.b(z[7], z[39], e);
        }
        return result;
    }

    /**
     * The id comes from d when d is non-empty, otherwise from c, so a set d overrides c for
     * posting and cancelling.
     */
    private static int a(cn.jpush.android.data.c_2 notificationMessage, int mode) {
        int result = 0;
        String notificationId = notificationMessage.c;
        String localNotificationId = notificationMessage.d;

        if (TextUtils.isEmpty(localNotificationId)) {
            result = a(notificationId, mode);
        } else {
            result = a(localNotificationId, mode);
        }

        return result;
    }

    /**
     * Derives a notification id: a decimal string parses directly and ignores mode, an empty
     * string gives 0, and any other text is hashed with Adler32 and offset by mode.
     */
    private static int a(String notificationId, int mode) {
        int result = 0;
        if (TextUtils.isEmpty(notificationId)) {
            f.c(z[7], z[46]);
        } else {
            try {
                // For example "123" yields 123 for both mode 0 and mode 1, so both cancel calls in
                // a(Context, String) hit the same id.
                result = Integer.valueOf(notificationId).intValue();
            } catch (Exception e) {
                f.g(z[7], z[45]);
                Adler32 adler = new Adler32();
                // getBytes uses the platform default charset, so the checksum of non-ASCII ids
                // depends on it.
                adler.update(notificationId.getBytes());

                // The cast keeps the low 32 bits, so a checksum of 2^31 or more turns negative and
                // abs flips it back.
                int initId = (int) adler.getValue();
                if (initId < 0) {
                    initId = Math.abs(initId);
                }

                // Worked example: "abc" has Adler32 38600999, giving 38600999 for mode 0 and
                // 38600999 + 13889152 = 52490151 for mode 1. The sum can wrap past
                // Integer.MAX_VALUE, which the abs below flips.
                result = initId + 13889152 * mode;
                if (result < 0) {
                    result = Math.abs(result);
                }
            }
        }

        return result;
    }

    /**
     * Cancels up to notificationCount ids taken from d_2.a(); a 0 is skipped without ending the
     * loop, so fewer may be cancelled, and a count of zero or less does nothing.
     */
    public static void a(Context context, int notificationCount) {
        if (notificationCount > 0) {
            for (int i = 0; i < notificationCount; i++) {
                Integer notificationId = cn.jpush.android.a.d_2.a();
                if (notificationId.intValue() != 0) {
                    b(context, notificationId.intValue());
                }
            }
        }
    }

    /**
     * With force, or when direct calls are allowed, ids are taken and cancelled until d_2.a()
     * returns 0. Otherwise the request goes out through sendAction as a bundle instead.
     */
    public static void a(Context context, boolean force) {
        if (force || JCoreInterface.canCallDirect()) {
            while (true) {
                Integer notificationId = cn.jpush.android.a.d_2.a();
                if (notificationId.intValue() != 0) {
                    b(context, notificationId.intValue());
                } else {
                    break;
                }
            }
        } else {
            Bundle p = new Bundle();
            p.putString(z[13], z[12]);
            p.putInt(z[14], 10);
            JCoreInterface.sendAction(context, cn.jpush.android.d_2.a, p);
        }
    }

    public static void a(Context context, cn.jpush.android.data.c_2 notificationMessage) {
        f.e(z[7], z[36]);
        // Work runs on a new thread, so this returns before the runnable finishes and gives no
        // ordering against later calls.
        new Thread(new d_2(context, notificationMessage)).start();
    }

    public static void a(Context context,
                         cn.jpush.android.data.c_2 notificationMessage, int mode) {
        f.c(z[7], z[11]
                + notificationMessage.c);

        Context localContext = context;

        // A null context falls back to the shared context cn.jpush.android.d_2.e, as in the other
        // cancel methods.
        if (localContext == null) {
            localContext = cn.jpush.android.d_2.e;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) localContext.getSystemService(z[10]);
        // Cancels the mode 0 id, the same id b(Context, message) posts under.
        mNotificationManager.cancel(a(notificationMessage, 0));
    }

    public static void a(Context context, String notificationId) {
        f.c(z[7], z[35]
                + notificationId);

        Context localContext = context;

        if (localContext == null) {
            localContext = cn.jpush.android.d_2.e;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) localContext.getSystemService(z[10]);
        // Both modes are cancelled because a non-numeric id maps to different ints for mode 0 and
        // mode 1.
        mNotificationManager.cancel(a(notificationId, 0));
        mNotificationManager.cancel(a(notificationId, 1));
    }

    public static void b(Context context, int notificationId) {
        f.c(z[7], z[44] + notificationId);

        Context localContext = context;

        if (localContext == null) {
            localContext = cn.jpush.android.d_2.e;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) localContext.getSystemService(z[10]);
        mNotificationManager.cancel(notificationId);
    }

    /**
     * Builds and posts the notification for one message. When title is empty it posts nothing and
     * only broadcasts. It needs a non-null context, because context is dereferenced with no
     * fallback.
     */
    public static void b(Context context, cn.jpush.android.data.c_2 notificationMessage) {
        f.a(z[7], z[22]);

        boolean buildInfoIsSet = false;

        int notificationId = a(notificationMessage, 0);

        // Nothing happens unless both h and e are true on the message.
        if (notificationMessage.h && notificationMessage.e) {
            buildInfoIsSet = true;
        }

        if (!buildInfoIsSet) {
            return;
        } else {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(z[10]);

            String title = "";
            String content = "";
            int contentType = 0;

            // Only messages that are instances of h are handled; any other type returns without
            // posting or broadcasting.
            if (notificationMessage instanceof h) {
                title = ((h) notificationMessage).t;
                content = ((h) notificationMessage).s;
                contentType = ((h) notificationMessage).u;

                int badgeNum = ((h) notificationMessage).y;
                String msgJson = ((h) notificationMessage).v;
                String bigTextJson = ((h) notificationMessage).w;
                String bigPicJson = ((h) notificationMessage).x;
                String rich = ((h) notificationMessage).z;
                String voice = ((h) notificationMessage).l;

                String remoteIntent = null;

                remoteIntent = notificationMessage.m;
                if (TextUtils.isEmpty(remoteIntent)) {
                    // When m is empty the app's own package name is used; this value later becomes
                    // the broadcast category and the prefix of the broadcast permission.
                    remoteIntent = context.getPackageName();
                }

                Map<String, String> buildResult = new HashMap<String, String>();
                buildResult.put(z[25], notificationMessage.c);
                buildResult.put(z[28], title);
                if (!TextUtils.isEmpty(content)) {
                    buildResult.put(z[21], content);
                }

                if (!TextUtils.isEmpty(voice)) {
                    buildResult.put(z[30], voice);
                }

                // At most one of the three JSON payloads is added, chosen by contentType 1, 2 or
                // 3, and only when that payload is non-empty.
                if (contentType == 1 && !TextUtils.isEmpty(msgJson)) {
                    buildResult.put(z[15], msgJson);
                } else if (contentType == 2 && !TextUtils.isEmpty(bigPicJson)) {
                    buildResult.put(z[24], bigPicJson);
                } else if (contentType == 3 && !TextUtils.isEmpty(bigTextJson)) {
                    buildResult.put(z[17], bigTextJson);
                }

                // A badge of 0 is left out; any other value is stored as its decimal string.
                if (badgeNum != 0) {
                    buildResult.put(z[33], "" + badgeNum);
                }

                if (!TextUtils.isEmpty(rich)) {
                    buildResult.put(z[19], rich);
                }
                if (TextUtils.isEmpty(title)) {
                    // An empty title posts nothing; the broadcast gets id 0, so the helper adds no
                    // id extra, and an empty developerArg0, so no developer extra.
                    a(context, buildResult, 0, "",
                            remoteIntent, notificationMessage);
                } else {
                    PushNotificationBuilder pushNotificationBuilder;

                    pushNotificationBuilder = JPushInterface
                            .b(notificationMessage.f_3);

                    String developerArg0 = pushNotificationBuilder.getDeveloperArg0();

                    Notification mNotification = pushNotificationBuilder.buildNotification(buildResult);

                    if (mNotification != null && !TextUtils.isEmpty(title)) {
                        if (notificationMessage.a()) {
                            f.e(z[7], z[34]
                                    + ((h) notificationMessage).J);
                            // J of 2 uses the two-argument a_2.a; J of 0, 3, 4 or any other value
                            // uses the three-argument form with false. FLAG_UPDATE_CURRENT
                            // replaces extras of an existing PendingIntent with the same request
                            // code.
                            mNotification.contentIntent =
                                    PendingIntent.getActivity(context, notificationId,
                                            3 == ((h) notificationMessage).J ||
                                                    4 == ((h) notificationMessage).J ||
                                                    ((h) notificationMessage).J == 0 ?
                                                    cn.jpush.android.c.a_2.a(context, notificationMessage, false)
                                                    : ((2 == ((h) notificationMessage).J) ? cn.jpush.android.c.a_2.a(context, notificationMessage)
                                                    : cn.jpush.android.c.a_2.a(context, notificationMessage, false)),
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            f.d(z[7], z[27]
                                    + JCoreInterface.getRuningFlag());

                            Intent intent;
                            if (cn.jpush.android.c.a_2.c(context, PushReceiver.class.getCanonicalName())) {
                                // A random UUID in the action makes each intent distinct under
                                // Intent.filterEquals, so PendingIntents for separate
                                // notifications do not merge.
                                intent = new Intent(z[29] + UUID.randomUUID().toString());
                                intent.putExtra(z[32], notificationMessage.g + "");
                                if (JCoreInterface.getRuningFlag()) {
                                    intent.setClass(context, PopWinActivity.class);
                                    intent.putExtra(z[23], true);
                                } else {
                                    intent.setClass(context, PushReceiver.class);
                                }
                            } else {
                                f.e(z[7], z[16]);
                                intent = new Intent(z[26]);
                                intent.addCategory(remoteIntent);
                            }
                            intent.putExtra(z[31], cn.jpush.android.d_2.a);
                            a(intent, buildResult, notificationId);
                            intent.putExtra(z[20], remoteIntent);

                            if (!TextUtils.isEmpty(developerArg0)) {
                                intent.putExtra(z[4], developerArg0);
                            }
                            // FLAG_ONE_SHOT lets the intent fire once. The running flag picks
                            // getActivity or getBroadcast, matching PopWinActivity or PushReceiver
                            // as set above; the implicit-intent branch follows the same flag.
                            mNotification.contentIntent = JCoreInterface.getRuningFlag() ?
                                    PendingIntent.getActivity(context, notificationId, intent,
                                            PendingIntent.FLAG_ONE_SHOT) :
                                    PendingIntent.getBroadcast(context, notificationId, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                        }

                        if (!JPushInterface.a(notificationMessage.f_3)) {
                            // A g of 1 forces r to 1, which changes the message object itself.
                            if (1 == notificationMessage.g) {
                                notificationMessage.r = 1;
                            }

                            // Assigning flags replaces any flags the builder set; r values outside
                            // 0 to 2 fall back to show-lights.
                            switch (notificationMessage.r) {
                                case 0:
                                    mNotification.flags = Notification.FLAG_SHOW_LIGHTS;
                                    break;
                                case 1:
                                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                    break;
                                case 2:
                                    mNotification.flags = Notification.FLAG_NO_CLEAR;
                                    break;
                                default:
                                    mNotification.flags = Notification.FLAG_SHOW_LIGHTS;
                                    break;
                            }

                            // Sound and vibration are added only when the builder left defaults at
                            // 0.
                            if (0 == mNotification.defaults) {
                                mNotification.defaults = Notification.DEFAULT_SOUND
                                        | Notification.DEFAULT_VIBRATE;
                            }
                        }

                        // This check runs after the defaults above, so when a_2.d accepts the
                        // context it clears them, including ones the builder set.
                        if (cn.jpush.android.c.a_2.d(context)) {
                            mNotification.defaults = 0;
                        }

                        if (mNotification != null) {
                            mNotificationManager.notify(notificationId, mNotification);
                        }

                        // Messages with g equal to 1 are neither recorded through d_2 nor passed
                        // to b_2.a.
                        if (1 != notificationMessage.g) {

                            if (!cn.jpush.android.a.d_2.b(notificationId)) {
                                cn.jpush.android.a.d_2.a(notificationId);
                            }

                            // When d_2.b() exceeds e_2.a(context), one id from d_2.a() is
                            // cancelled for this posting, so each call drops at most one older
                            // notification.
                            if (cn.jpush.android.a.d_2.b() > cn.jpush.android.e_2.a(context)) {
                                Integer notificationIdFlag = cn.jpush.android.a.d_2.a();
                                if (notificationIdFlag.intValue() != 0) {
                                    b(context, notificationIdFlag.intValue());
                                }
                            }

                            cn.jpush.android.a.b_2.a(notificationMessage.c,
                                    1018, context);
                        }

                        // The broadcast goes out only after notify, so listeners see the message
                        // after it is shown.
                        a(context, buildResult, notificationId, developerArg0,
                                remoteIntent, notificationMessage);
                    } else {
                        f.h(z[7], z[18]);
                    }
                }
            }
        }
    }

    /**
     * Broadcasts the built fields to the app and stops every Throwable, so a failed broadcast
     * never breaks posting.
     */
    private static void a(Context context,
                          Map<String, String> buildResult,
                          int notificationId,
                          String developerArg0,
                          String remoteIntent,
                          cn.jpush.android.data.c_2 notificationMessage) {
        try {
            f.d(z[7], z[1]);
            Intent notificationIntent = new Intent(z[6]);
            a(notificationIntent, buildResult, notificationId);

            if (!TextUtils.isEmpty(developerArg0)) {
                notificationIntent.putExtra(z[4], developerArg0);
            }

            if (notificationMessage.a() && notificationMessage instanceof h) {
                // Extra data is added only when a() is true, the message is an h, and J is neither
                // 0 nor 4.
                if (((h) notificationMessage).J != 0 &&
                        ((h) notificationMessage).J != 4) {
                    if (((h) notificationMessage).O != null &&
                            ((h) notificationMessage).O.startsWith(z[3])) {
                        ((h) notificationMessage).O = ((h) notificationMessage).O.replaceFirst(z[3], "");
                        notificationIntent.putExtra(z[9], ((h) notificationMessage).O);
                    }
                    if (((h) notificationMessage).L != null
                            && ((h) notificationMessage).L.size() > 0) {
                        StringBuilder str = new StringBuilder();
                        String pluginSPStr = cn.jpush.android.c.c_2.b(context, notificationMessage.c);

                        for (String s : ((h) notificationMessage).L) {
                            if (s.startsWith(z[5])) {
                                s = cn.jpush.android.c.c_2.a(s);
                            }
                            if (TextUtils.isEmpty(str.toString())) {
                                str.append(pluginSPStr).append(s);
                            } else {
                                // Appending "" adds nothing, so each item follows pluginSPStr
                                // directly; for pluginSPStr "P" and L ["x", "y"] the extra is
                                // "PxPy".
                                str.append("").append(pluginSPStr).append(s);
                            }
                        }
                        notificationIntent.putExtra(z[0], str.toString());
                    }
                }
            }

            notificationIntent.addCategory(remoteIntent);
            // Only receivers holding the permission named by remoteIntent plus z[8] get this
            // broadcast.
            context.sendBroadcast(notificationIntent, remoteIntent + z[8]);
        } catch (Throwable localThrowable) {
            f.h(z[7], z[2]
                    + localThrowable.getMessage());
        }
    }

    /**
     * Copies every map entry as a string extra; a later key with the same name as an existing
     * extra replaces it.
     */
    private static void a(Intent i, Map<String, String> buildResult,
                          int notificationId) {

        Set<String> keys = buildResult.keySet();
        for (String key : keys) {
            i.putExtra(key, buildResult.get(key));
        }

        // An id of 0 adds no id extra, so receivers can tell the empty-title path apart by its
        // absence.
        if (notificationId != 0) {
            i.putExtra(z[37], notificationId);
        }
    }
}
