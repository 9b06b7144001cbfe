/*
 * Posts value and a remark to storeBerryOrder/weChatPayController/weChatPay, a path outside the
 * c1st/api prefix the other request classes use. The reply comes back as
 * Observable<Base<WechatPay>>.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.WechatPay;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class WechatPayRemarkApi {
    public static Observable<Base<WechatPay>> weChatPayWithRemark(String value, String remark) {
        okhttp3.FormBody body = new okhttp3.FormBody.Builder()
                .add("value", value)
                .add("Remark", remark)
                .build();
        // Scheduled like the other request classes: io for the call, main thread for results.
        return ApiClient.createService(WechatPayRemarkService.class)
                .weChatPay(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    private interface WechatPayRemarkService {
        @POST("storeBerryOrder/weChatPayController/weChatPay")
        Observable<Base<WechatPay>> weChatPay(@Body RequestBody body);
    }
}
