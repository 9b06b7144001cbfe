/*
 * Asks the server whether an account exists for a phone number, posting the number as a form. The
 * request runs on an IO thread and the Base<CheckUserExist> reply arrives on the main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.CheckUserExist;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class CheckUserApi {

    public static Observable<Base<CheckUserExist>> checkUserExist(String phone) {
        FormBody requestBody = new FormBody.Builder()
                .add("phone", phone)
                .build();
        return ApiClient.createService(CheckUserService.class).postCheckUser(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface CheckUserService {
        /**
         * The query string is part of the path; login, logout and register use the same account
         * path with different query strings.
         */
        @POST("c1st/api/account?checkUser")
        Observable<Base<CheckUserExist>> postCheckUser(@Body RequestBody body);
    }
}
