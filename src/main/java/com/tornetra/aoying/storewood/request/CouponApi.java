/*
 * Fetches the user's coupons with a GET, running the request on an IO thread and delivering
 * Base<CouponIdBean> on the main thread once subscribed.
 */
package com.tornetra.aoying.storewood.request;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.CouponIdBean;

import retrofit2.http.GET;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class CouponApi {

    public static Observable<Base<CouponIdBean>> queryUserCoupon() {
        return ApiClient.createService(CouponService.class).getUserCoupon()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface CouponService {
        @GET("c1st/api/coupon/queryUserCoupon")
        Observable<Base<CouponIdBean>> getUserCoupon();
    }
}
