package com.tornetra.aoying.storewood.request;

import c.e_2;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.User;

import retrofit2.http.GET;

public class UserInfoApi {
    /**
     * Takes no arguments: nothing is added to the request beyond the fixed path and its query.
     */
    public static e_2<Base<User>> getUserInfo() {
        return ApiClient.createService(UserInfoService.class)
                .requestUserInfo()
                .b(c.g.a_2.c())
                .a(c.a.b.a_2.a());
    }
    private interface UserInfoService {
        @GET("c1st/api/account?getUserInfo")
        e_2<Base<User>> requestUserInfo();
    }
}
