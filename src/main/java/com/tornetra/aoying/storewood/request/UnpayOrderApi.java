package com.tornetra.aoying.storewood.request;

import a.ab;

import c.e_2;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.UnpayOrderByUser;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class UnpayOrderApi {
    /**
     * Sends the single body field "userId" to the unifiedUnpayOrder endpoint.
     */
    public static e_2<Base<UnpayOrderByUser>> fetchUnpayOrders(String userId) {
        a.q body = new a.q.a_2().b("userId", userId).a();
        return ApiClient.createService(UnpayOrderService.class)
                .unpayOrderRequest(body)
                .b(c.g.a_2.c())
                .a(c.a.b.a_2.a());
    }
    /**
     * Private, so callers reach the endpoint only through fetchUnpayOrders.
     */
    private interface UnpayOrderService {
        @POST("c1st/api/userOrder?unifiedUnpayOrder")
        e_2<Base<UnpayOrderByUser>> unpayOrderRequest(@Body ab body);
    }
}
