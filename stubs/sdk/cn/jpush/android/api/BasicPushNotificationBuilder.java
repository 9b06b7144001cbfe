/*
 * Stand-in for JPush's BasicPushNotificationBuilder (cn.jpush.android.api), which no registry
 * serves: holds the status bar icon that JPushManager sets; JPushInterface keeps it as the default
 * builder.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    /** Drawable resource id of the status bar icon. */
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
