/*
 * Stand-in for JSMS's SmscheckListener (cn.jpush.sms.listener), which no registry serves: the
 * callback of SMSSDK.checkSmsCodeAsyn, with the two methods the app's screens override.
 */
package cn.jpush.sms.listener;

public interface SmscheckListener {

    void checkCodeSuccess(String code);

    void checkCodeFail(int errCode, String errMsg);
}
