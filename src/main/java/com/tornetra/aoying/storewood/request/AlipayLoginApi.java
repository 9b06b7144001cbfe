/*
 * Wraps the three Alipay login steps as separate Retrofit services, each returning an Observable
 * that runs its request on an IO thread and delivers on the main thread. Step 1 is a plain GET.
 * Step 2 posts a push registration id and a code. Step 3 posts the phone, password, push id, token
 * and openid. The class keeps no state between steps and enforces no order, so callers must run
 * them in sequence and carry any values from earlier replies into later calls.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.AlipayLogin1;
import com.tornetra.aoying.storewood.entity.AlipayLogin2;
import com.tornetra.aoying.storewood.entity.AlipayLogin3;
import com.tornetra.aoying.storewood.entity.Base;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class AlipayLoginApi {

    public static Observable<Base<AlipayLogin1>> getLoginStep1() {
        return ApiClient.createService(AlipayLoginStep1Service.class)
                .getLoginStep1Data()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private interface AlipayLoginStep1Service {
        @GET("c1st/api/alipaylogin/setp1")
        Observable<Base<AlipayLogin1>> getLoginStep1Data();

    }

    /**
     * Both fields are always added, so callers decide what to send when no push registration id is
     * available; unlike LoginApi, nothing here leaves out an empty one.
     */
    public static Observable<Base<AlipayLogin2>> submitLoginStep2(String pushRegistrationId, String code) {
        FormBody body = new FormBody.Builder()
                .add("pushRegistrationId", pushRegistrationId)
                .add("code", code)
                .build();
        return ApiClient.createService(AlipayLoginStep2Service.class)
                .postLoginStep2(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private interface AlipayLoginStep2Service {
        @POST("c1st/api/alipaylogin/setp2")
        Observable<Base<AlipayLogin2>> postLoginStep2(@Body RequestBody body);
    }

    public static Observable<Base<AlipayLogin3>> submitLoginStep3(String phone, String password, String pushRegistrationId,
                                                                  String token, String openid) {
        // The password is sent exactly as passed in, whereas LoginApi, RegisterApi and
        // ResetPasswordApi pass theirs through Md5Utils.md5 first.
        FormBody requestBody = new FormBody.Builder()
                .add("phone", phone)
                .add("password", password)
                .add("pushRegistrationId", pushRegistrationId)
                .add("token", token)
                .add("openid", openid)
                .build();
        return ApiClient.createService(AlipayLoginStep3Service.class)
                .postLoginStep3(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private interface AlipayLoginStep3Service {
        @POST("c1st/api/alipaylogin/setp3")
        Observable<Base<AlipayLogin3>> postLoginStep3(@Body RequestBody body);
    }


}
