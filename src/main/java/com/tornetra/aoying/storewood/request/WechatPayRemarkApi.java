package com.tornetra.aoying.storewood.request;

import a.ab;

import c.e_2;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.WechatPay;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class WechatPayRemarkApi {
    /**
     * The remark key is written "Remark" with a capital R, unlike the lower-case keys used
     * elsewhere.
     */
    public static e_2<Base<WechatPay>> weChatPayWithRemark(String value, String remark) {
        a.q body = new a.q.a_2()
                .b("value", value)
                .b("Remark", remark)
                .a();
        return ApiClient.createService(WechatPayRemarkService.class)
                .weChatPay(body)
                .b(c.g.a_2.c())
                .a(c.a.b.a_2.a());
    }

    private interface WechatPayRemarkService {
        /**
         * Unlike the other request classes, this path does not start with c1st/api.
         */
        @POST("storeBerryOrder/weChatPayController/weChatPay")
        e_2<Base<WechatPay>> weChatPay(@Body ab body);
    }
}
