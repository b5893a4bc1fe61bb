// Stand-in for the JPush SDK (an outside push service): keeps the alias it is given and reports the
// operation to the app's JPushMessageReceiver, as the SDK does; sends nothing out.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    private static boolean initialized;
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The action on which the SDK reports operation results to the app's JPushMessageReceiver. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_ALIAS_ERROR_CODE = "cn.jpush.android.ALIAS_ERROR_CODE";

    /**
     * Always reports error code 0 at once. The SDK reports the server's result later.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                    .addCategory(context.getPackageName()).putExtra(EXTRA_ALIAS_ERROR_CODE, 0));
        }
    }

    public static String getAlias() {
        return alias;
    }
}
