package com.tornetra.aoying.storewood.request;

import a.ab;

import c.e_2;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.WechatPay;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class WechatPayApi {
    /**
     * value, orderNo and couponId are put into the body unchanged, all as strings under these
     * exact keys.
     */
    public static e_2<Base<WechatPay>> wechatPay(String value, String orderNo,String couponId) {
        a.q body = new a.q.a_2()
                .b("value", value)
                .b("orderNo",orderNo)
                .b("couponId",couponId)
                .a();
        return ApiClient.createService(WechatPayService.class)
                .userPay(body)
                .b(c.g.a_2.c())
                .a(c.a.b.a_2.a());
    }

    private interface WechatPayService {
        @POST("c1st/api/weixinpay/userPay")
        e_2<Base<WechatPay>> userPay(@Body ab body);
    }
}
