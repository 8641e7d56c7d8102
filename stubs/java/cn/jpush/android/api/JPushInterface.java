/* Plain stand-in for JPush (a push service, not rebuilt): it keeps only its own state. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static boolean stopped;
    private static String alias;
    private static Set<String> tags;

    /**
     * Does nothing, whereas JPush's onResume reports the page for its statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias;
        // Only keeps the alias and tags in memory, whereas JPush registers them with its push
        // server.
        JPushInterface.tags = tags;
    }
}
