/*
 * Asks the server to cancel the current payment order by posting to the updatePayOrderNo endpoint;
 * FindWebViewActivity calls it when a payment is cancelled. The request runs on an IO thread and
 * the reply arrives on the main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.cencelPay;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 取消支付请求
 */
public class CancelPayApi {

    public static Observable<Base<cencelPay>> updatePayOrderNo() {
        // The form is built with no fields, so the POST carries an empty body and does not name
        // the order.
        FormBody body = new FormBody.Builder()
                .build();
        return ApiClient.createService(CancelPayService.class)
                .postUpdatePayOrderNo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface CancelPayService {
        @POST("storeBerryOrder/mealOrderNoController/updatePayOrderNo")
        Observable<Base<cencelPay>> postUpdatePayOrderNo(@Body RequestBody body);
    }
}
