/*
 * Fetches user info with a parameterless GET to c1st/api/account?getUserInfo and returns an
 * Observable of Base<User>. It is subscribed on the io scheduler and observed on the Android main
 * thread.
 */
package com.tornetra.aoying.storewood.request;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.User;

import retrofit2.http.GET;

public class UserInfoApi {
    public static Observable<Base<User>> getUserInfo() {
        return ApiClient.createService(UserInfoService.class)
                .requestUserInfo()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
    /**
     * Private, so getUserInfo is the only entry point and fixes the threading for every caller.
     */
    private interface UserInfoService {
        @GET("c1st/api/account?getUserInfo")
        Observable<Base<User>> requestUserInfo();
    }
}
