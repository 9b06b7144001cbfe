/*
 * Logs in by phone number alone, with no password field, by posting to the account loginplus
 * endpoint. The request runs on an IO thread and Base<Login> is delivered on the main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import android.text.TextUtils;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Login;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class LoginPlusApi {

    public static Observable<Base<Login>> loginPlus(String phone, String pushRegistrationId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", phone);

        // TextUtils.isEmpty treats null and empty alike, so in both cases no pushRegistrationId
        // field is sent.
        if (!TextUtils.isEmpty(pushRegistrationId)) {
            builder.add("pushRegistrationId", pushRegistrationId);
        }

        FormBody requestBody = builder.build();

        return ApiClient.createService(LoginPlusService.class).postLoginPlus(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface LoginPlusService {
        @POST("c1st/api/account?loginplus")
        Observable<Base<Login>> postLoginPlus(@Body RequestBody body);
    }
}
