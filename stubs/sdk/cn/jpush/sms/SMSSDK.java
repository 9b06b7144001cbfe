/*
 * Stand-in for JSMS's SMSSDK (cn.jpush.sms), which no registry serves. No SMS is sent: for an
 * 11-digit number getSmsCodeAsyn makes a random 6-digit code and writes it to the app's log
 * (tag "SMSSDK", "phone=<number> code=<code>"), where the user reads it; checkSmsCodeAsyn accepts
 * only the last code made for that number. Listeners are called on the main thread.
 */
package cn.jpush.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

public class SMSSDK {

    /** Invalid phone number (util/ErrorMessages: invalid_cell_phone_number). */
    private static final int ERROR_INVALID_PHONE = 3002;
    /** Wrong code (util/ErrorMessages: verification_code_is_not_correct). */
    private static final int ERROR_WRONG_CODE = 4015;

    private static final String TAG = "SMSSDK";

    private static final SMSSDK INSTANCE = new SMSSDK();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    /** Last code sent, by phone number. */
    private final Map<String, String> lastCodes = new HashMap<>();

    private SMSSDK() {
    }

    public static SMSSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to set up: the codes are kept in memory.
     */
    public void initSdk(Context context) {
    }

    public void getSmsCodeAsyn(final String phone, String templateId, final SmscodeListener listener) {
        if (phone == null || !phone.matches("\\d{11}")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.getCodeFail(ERROR_INVALID_PHONE, "invalid phone number: " + phone);
                }
            });
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (lastCodes) {
            lastCodes.put(phone, code);
        }
        Log.i(TAG, "phone=" + phone + " code=" + code);
        final String uuid = UUID.randomUUID().toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getCodeSuccess(uuid);
            }
        });
    }

    public void checkSmsCodeAsyn(String phone, final String code, final SmscheckListener listener) {
        final boolean matches;
        synchronized (lastCodes) {
            String lastCode = lastCodes.get(phone);
            matches = lastCode != null && lastCode.equals(code);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (matches) {
                    listener.checkCodeSuccess(code);
                } else {
                    listener.checkCodeFail(ERROR_WRONG_CODE, "wrong code: " + code);
                }
            }
        });
    }
}
