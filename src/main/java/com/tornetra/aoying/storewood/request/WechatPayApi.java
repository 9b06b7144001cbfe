/*
 * Posts value, orderNo and couponId as a form to c1st/api/weixinpay/userPay. The reply is parsed
 * into Base<WechatPay>. The request runs on the io scheduler and results arrive on the Android
 * main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.WechatPay;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class WechatPayApi {
    public static Observable<Base<WechatPay>> wechatPay(String value, String orderNo,String couponId) {
        // couponId is always included, so every caller must supply a non-null string for it
        // because FormBody.Builder.add rejects null.
        okhttp3.FormBody body = new okhttp3.FormBody.Builder()
                .add("value", value)
                .add("orderNo",orderNo)
                .add("couponId",couponId)
                .build();
        return ApiClient.createService(WechatPayService.class)
                .userPay(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    private interface WechatPayService {
        @POST("c1st/api/weixinpay/userPay")
        Observable<Base<WechatPay>> userPay(@Body RequestBody body);
    }
}
