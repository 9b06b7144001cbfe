/*
 * Registers an account by posting the phone number and password to the bare account path, with the
 * password passed through Md5Utils.md5 first. The reply is typed as raw Base, so callers get no
 * typed data payload. It arrives on the main thread after the request runs on an IO thread.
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

public class RegisterApi {

    public static Observable<Base> register(String phone, String password) {
        FormBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("password", Md5Utils.md5(password))
                .build();
        return ApiClient.createService(RegisterService.class).postRegister(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }


    private interface RegisterService {
        @POST("c1st/api/account")
        Observable<Base> postRegister(@Body RequestBody body);
    }
}
