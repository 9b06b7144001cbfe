/*
 * Logs a phone number out by posting it as a form to the account logout endpoint. The returned
 * Observable runs the request on an IO thread and delivers Base<Logout> on the main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Logout;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class LogoutApi {

    public static Observable<Base<Logout>> logout(String phone) {
        FormBody body = new FormBody.Builder()
                .add("phone", phone)
                .build();
        return ApiClient.createService(LogoutService.class).postLogout(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface LogoutService {
        @POST("c1st/api/account?logout")
        Observable<Base<Logout>> postLogout(@Body RequestBody body);

    }
}
