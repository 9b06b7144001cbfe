package com.tornetra.aoying.storewood.request;

import a.ab;

import c.e_2;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.WXLogin2;
import com.tornetra.aoying.storewood.entity.WXLogin3;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class WeixinLoginApi {
    /**
     * Login step 2 sends the code and the push registration id; the parameter order differs from
     * the order the keys are added.
     */
    public static e_2<Base<WXLogin2>> weixinLoginStep2(String pushRegistrationId, String code) {
        a.q body = new a.q.a_2()
                .b("code", code)
                .b("pushRegistrationId", pushRegistrationId)
                .a();
        return ApiClient.createService(WeixinLoginStep2Service.class)
                .setupStep2(body)
                .b(c.g.a_2.c())
                .a(c.a.b.a_2.a());
    }

    /**
     * Login step 3 sends phone, push registration id, token and openid in one body.
     */
    public static e_2<Base<WXLogin3>> weixinLoginStep3(String phone, String extra, String pushRegistrationId, String token, String openid) {
        a.q body = new a.q.a_2()
                .b("phone", phone)
                .b("pushRegistrationId", pushRegistrationId)
                .b("token", token)
                .b("openid", openid)
                .a();
        return ApiClient.createService(WeixinLoginStep3Service.class)
                .setupStep3(body)
                .b(c.g.a_2.c())
                .a(c.a.b.a_2.a());
    }
    /**
     * Each step has its own interface; the two paths differ only in their last segment.
     */
    private interface WeixinLoginStep2Service {
        @POST("c1st/api/weixinlogin/setp2")
        e_2<Base<WXLogin2>> setupStep2(@Body ab body);
    }

    private interface WeixinLoginStep3Service {
        @POST("c1st/api/weixinlogin/setp3")
        e_2<Base<WXLogin3>> setupStep3(@Body ab body);
    }
}
