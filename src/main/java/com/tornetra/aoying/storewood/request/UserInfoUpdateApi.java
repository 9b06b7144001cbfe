package com.tornetra.aoying.storewood.request;

import a.ab;

import c.e_2;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class UserInfoUpdateApi {
    /**
     * All five values go into one body, each under its own key; age is sent as a string like the
     * rest.
     */
    public static e_2<Base> updateUserInfo(String id, String avatar, String age, String name, String gender) {
        a.q body = new a.q.a_2()
                .b("id", id)
                .b("avatar", avatar)
                .b("age", age)
                .b("name", name)
                .b("gender", gender)
                .a();
        return ApiClient.createService(UserInfoUpdateService.class)
                .postUserInfo(body)
                .b(c.g.a_2.c())
                .a(c.a.b.a_2.a());
    }

    /**
     * Reached only through updateUserInfo; the response type has no payload type argument.
     */
    private interface UserInfoUpdateService {
        @POST("c1st/api/account?updateUserInfo")
        e_2<Base> postUserInfo(@Body ab body);
    }
}
