/*
 * Posts a form holding the user id to c1st/api/userOrder?unifiedUnpayOrder and returns the parsed
 * Base<UnpayOrderByUser> as an Observable. The request runs on the io scheduler and results arrive
 * on the Android main thread. Nothing is sent until the Observable is subscribed.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.UnpayOrderByUser;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class UnpayOrderApi {
    public static Observable<Base<UnpayOrderByUser>> fetchUnpayOrders(String userId) {
        okhttp3.FormBody body = new okhttp3.FormBody.Builder().add("userId", userId).build();
        return ApiClient.createService(UnpayOrderService.class)
                .unpayOrderRequest(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
    private interface UnpayOrderService {
        @POST("c1st/api/userOrder?unifiedUnpayOrder")
        Observable<Base<UnpayOrderByUser>> unpayOrderRequest(@Body RequestBody body);
    }
}
