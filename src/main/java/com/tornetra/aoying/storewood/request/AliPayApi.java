/*
 * Starts an Alipay payment by posting value, orderNo and couponId as a URL-encoded form. The
 * returned Observable runs the request on an IO thread and delivers the Base<AliPay> reply on the
 * main thread once subscribed.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.AliPay;
import com.tornetra.aoying.storewood.entity.Base;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 阿里支付
 */
public class AliPayApi {

    public static Observable<Base<AliPay>> aliPayUser(String value, String orderNo, String couponId) {
        // All three fields are always added, even when a caller has no coupon to pass.
        FormBody body = new FormBody.Builder()
                .add("value", value)
                .add("orderNo", orderNo)
                .add("couponId", couponId)
                .build();
        return ApiClient.createService(AliPayService.class).userPay(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface AliPayService {
        @POST("c1st/api/alipay/userpay")
        Observable<Base<AliPay>> userPay(@Body RequestBody body);
    }
}
