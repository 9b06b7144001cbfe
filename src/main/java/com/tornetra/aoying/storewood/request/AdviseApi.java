/*
 * Fetches the advise resource with a GET and returns it as an Observable that runs on an IO thread
 * and delivers the Advise result on the main thread. As with any Retrofit Observable, nothing is
 * sent until something subscribes.
 */
package com.tornetra.aoying.storewood.request;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Advise;

import retrofit2.http.GET;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class AdviseApi {

    public static Observable<Advise> fetchAdvise() {
        return ApiClient.createService(AdviseService.class).getAdvise()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface AdviseService {
        @GET("c1st/api/advise")
        Observable<Advise> getAdvise();
    }
}
