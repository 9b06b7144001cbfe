/*
 * Sends id, avatar, age, name and gender as one form POST and returns the server's reply as
 * Observable<Base<User>>. The request runs on the io scheduler and results arrive on the Android
 * main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.User;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class UserInfoUpdateApi {
    public static Observable<Base<User>> updateUserInfo(String id, String avatar, String age, String name, String gender) {
        // All five fields are always sent, and FormBody.Builder.add rejects null values. Callers
        // must pass a non-null string for each field, even one that is not changing.
        okhttp3.FormBody body = new okhttp3.FormBody.Builder()
                .add("id", id)
                .add("avatar", avatar)
                .add("age", age)
                .add("name", name)
                .add("gender", gender)
                .build();
        return ApiClient.createService(UserInfoUpdateService.class)
                .postUserInfo(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Reached only through updateUserInfo; the reply carries the updated user.
     */
    private interface UserInfoUpdateService {
        @POST("c1st/api/account?updateUserInfo")
        Observable<Base<User>> postUserInfo(@Body RequestBody body);
    }
}
