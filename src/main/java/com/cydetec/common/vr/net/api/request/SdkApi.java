package com.cydetec.common.vr.net.api.request;

import com.cydetec.common.vr.net.api.response.SdkConfig;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The SDK's config API. The Authorization value signs the three query parameters, so the app id
 * travels outside the query, as a header.
 */
public interface SdkApi {

    @GET("sdk/startup/cold.json")
    Observable<SdkConfig> fetchConfig(@Header("User-Agent") String userAgent,
                                      @Header("Authorization") String authorization,
                                      @Query("app_scheme") String appScheme,
                                      @Query("vrsdk_version") String vrsdkVersion,
                                      @Query("os_platform") String osPlatform,
                                      @Header("App-Id") String appId);
}
