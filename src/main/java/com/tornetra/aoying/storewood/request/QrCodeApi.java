/*
 * Exchanges an encrypted code for QR code data by posting it to the credential endpoint. The
 * request runs on an IO thread and Base<QrCode> is delivered on the main thread.
 */
package com.tornetra.aoying.storewood.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import rx.Observable;

import com.tornetra.aoying.storewood.api.ApiClient;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.QrCode;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class QrCodeApi {

    public static Observable<Base<QrCode>> getQrCode(String encryptCode) {
        // The form key is the lower-case encryptcode, and the value is passed through unchanged.
        FormBody body = new FormBody.Builder()
                .add("encryptcode", encryptCode)
                .build();
        return ApiClient.createService(QrCodeService.class).postQrCode(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    private interface QrCodeService {
        @POST("c1st/api/credential/getCode")
        Observable<Base<QrCode>> postQrCode(@Body RequestBody body);
    }
}
