/*
 * Posts an amount and a free-text remark to the Alipay order endpoint used by FindWebViewActivity.
 * It returns an Observable that runs on an IO thread and delivers Base<AliPay> on the main thread.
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

public class AliPayRemarkApi {

    public static Observable<Base<AliPay>> aliPayWithRemark(String value, String remark) {
        // Field names are sent exactly as written, so the remark travels under the capitalised key
        // Remark, not remark.
        FormBody body = new FormBody.Builder()
                .add("value", value)
                .add("Remark", remark)
                .build();
        return ApiClient.createService(AliPayRemarkService.class).postAliPayRemark(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface AliPayRemarkService {
        @POST("storeBerryOrder/alipayPayController/alipayPay")
        Observable<Base<AliPay>> postAliPayRemark(@Body RequestBody body);
    }
}
