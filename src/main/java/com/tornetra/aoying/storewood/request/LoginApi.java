/*
 * Logs in with a phone number and password by posting a form to the account login endpoint. The
 * returned Observable runs on an IO thread and delivers Base<Login> on the main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import android.text.TextUtils;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Login;
import com.tornetra.aoying.storewood.util.Md5Utils;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class LoginApi {

    public static Observable<Base<Login>> login(String phone, String password, String pushRegistrationId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", phone);
        // The password field carries the result of Md5Utils.md5(password), not the argument
        // itself.
        builder.add("password", Md5Utils.md5(password));

        // A null or empty push registration id leaves the field out of the form entirely.
        if (!TextUtils.isEmpty(pushRegistrationId)) {
            builder.add("pushRegistrationId", pushRegistrationId);
        }

        FormBody body = builder.build();

        return ApiClient.createService(LoginService.class).postLogin(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface LoginService {
        @POST("c1st/api/account?login")
        Observable<Base<Login>> postLogin(@Body RequestBody body);
    }
}
