/*
 * Builds and starts the Intent for ValidateRelationPhoneActivity in two chained calls: the
 * constructor takes the source activity and login type, and withCredentials stores phone, token
 * and openId and returns a LaunchAction whose launch sends them.
 */
package com.tornetra.aoying.storewood.ui.login;

import android.app.Activity;
import android.content.Intent;

public class ValidateRelationPhoneLauncher {
    private Activity activity;
    private int loginType;
    private String phone;
    private String token;
    private String openId;

    ValidateRelationPhoneLauncher(Activity activity, int loginType) {
        this.activity = activity;
        this.loginType = loginType;
    }

    LaunchAction withCredentials(String phone, String token, String openId) {
        this.phone = phone;
        this.token = token;
        this.openId = openId;
        return new LaunchAction();
    }

    public class LaunchAction {

        void launch() {

            Intent intent = new Intent(activity, ValidateRelationPhoneActivity.class);
            intent.putExtra("login_type", loginType);
            intent.putExtra("phone", phone);
            intent.putExtra("token", token);
            // These keys must match the ones read in ValidateRelationPhoneActivity.onCreate, which
            // closes at once if login_type is absent or any of the three strings is empty.
            intent.putExtra("opne_id", openId);
            activity.startActivity(intent);

        }
    }
}
