/*
 * Stand-in for JShare's PlatActionListener (cn.jiguang.share.android.api), which no registry
 * serves: the outcome of JShareInterface.share, with the three methods the app overrides.
 */
package cn.jiguang.share.android.api;

import java.util.HashMap;

public interface PlatActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
