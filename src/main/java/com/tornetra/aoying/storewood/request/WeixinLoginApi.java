/*
 * Wraps steps 2 and 3 of a login flow as two form POSTs. Each returns an Observable that runs on
 * the io scheduler and delivers on the Android main thread. Step 2 sends the code with the push
 * registration id and yields WXLogin2. Step 3 sends phone, password, push registration id, token
 * and openid and yields WXLogin3.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.WXLogin2;
import com.tornetra.aoying.storewood.entity.WXLogin3;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class WeixinLoginApi {
    /**
     * The parameters arrive as (pushRegistrationId, code), but the form lists code first. Swapping
     * the arguments sends each value under the other's name without any error.
     */
    public static Observable<Base<WXLogin2>> weixinLoginStep2(String pushRegistrationId, String code) {
        okhttp3.FormBody body = new okhttp3.FormBody.Builder()
                .add("code", code)
                .add("pushRegistrationId", pushRegistrationId)
                .build();
        return ApiClient.createService(WeixinLoginStep2Service.class)
                .postLoginStep2(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Login step 3 sends phone, password, push registration id, token and openid in one body.
     */
    public static Observable<Base<WXLogin3>> weixinLoginStep3(String phone, String password, String pushRegistrationId, String token, String openid) {
        // Every field must be non-null, since FormBody.Builder.add rejects null values.
        okhttp3.FormBody body = new okhttp3.FormBody.Builder()
                .add("phone", phone)
                .add("password", password)
                .add("pushRegistrationId", pushRegistrationId)
                .add("token", token)
                .add("openid", openid)
                .build();
        return ApiClient.createService(WeixinLoginStep3Service.class)
                .postLoginStep3(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
    /**
     * Retrofit sends these paths exactly as spelled, so "setp2" and "setp3" must stay as they are
     * to reach the same routes.
     */
    private interface WeixinLoginStep2Service {
        @POST("c1st/api/weixinlogin/setp2")
        Observable<Base<WXLogin2>> postLoginStep2(@Body RequestBody body);
    }

    private interface WeixinLoginStep3Service {
        @POST("c1st/api/weixinlogin/setp3")
        Observable<Base<WXLogin3>> postLoginStep3(@Body RequestBody body);
    }
}
