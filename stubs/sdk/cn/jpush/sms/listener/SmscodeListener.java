/*
 * Stand-in for JSMS's SmscodeListener (cn.jpush.sms.listener), which no registry serves: the
 * callback of SMSSDK.getSmsCodeAsyn, with the two methods the app's screens override.
 */
package cn.jpush.sms.listener;

public interface SmscodeListener {

    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errMsg);
}
