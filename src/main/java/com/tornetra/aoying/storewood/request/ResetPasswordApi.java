/*
 * Resets the login password for a phone number by posting the phone number and the Md5Utils.md5
 * form of the new password. The request runs on an IO thread and the raw Base reply is delivered
 * on the main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.util.Md5Utils;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class ResetPasswordApi {

    public static Observable<Base> resetLoginPassword(String phone, String password) {
        FormBody requestBody = new FormBody.Builder()
                .add("phone", phone)
                .add("password", Md5Utils.md5(password))
                .build();
        return ApiClient.createService(ResetPasswordService.class).postResetPassword(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface ResetPasswordService {
        /**
         * Unlike the other account calls, this path has a slash before the query string, and it is
         * sent as written.
         */
        @POST("c1st/api/account/?resetLoginPassword")
        Observable<Base> postResetPassword(@Body RequestBody body);
    }
}
