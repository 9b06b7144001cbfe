/*
 * Fetches a user's past orders by posting the user id as a form to the userOrder history endpoint.
 * The request runs on an IO thread and Base<OrderItemBean> arrives on the main thread once
 * subscribed.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.OrderItemBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class OrderHistoryApi {

    public static Observable<Base<OrderItemBean>> getHistoryOrder(String userId) {
        FormBody body = new FormBody.Builder()
                .add("userId", userId)
                .build();
        return ApiClient.createService(OrderHistoryService.class).postHistoryOrder(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface OrderHistoryService {
        @POST("c1st/api/userOrder?getHistoryOrder")
        Observable<Base<OrderItemBean>> postHistoryOrder(@Body RequestBody body);
    }
}
