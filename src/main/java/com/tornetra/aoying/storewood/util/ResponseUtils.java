/*
 * Checks a Base response, where success needs code 200 and a true success flag. handleResponse
 * also treats 401 as an expired login: it logs the session out, posts LoginExpiredEvent on the
 * default EventBus and returns false. Every other code returns false.
 */
package com.tornetra.aoying.storewood.util;

import com.tornetra.aoying.storewood.event.LoginExpiredEvent;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.entity.Base;

import org.greenrobot.eventbus.EventBus;

public class ResponseUtils {
    public static boolean isSuccessful(Base base) {
        return (base.getCode() == 200 && base.isSuccess());
    }

    public static boolean handleResponse(Base base) {
        boolean success = false;
        switch (base.getCode()) {
            case 200:
                success = base.isSuccess();
                break;
            case 401:
                UserSession.logout();
                EventBus.getDefault().post(new LoginExpiredEvent());
                break;
        }
        return success;
    }
}
