/*
 * Retrofit endpoint declarations for login and for device registration and checks. Each method
 * returns an unexecuted Call whose reply is parsed into ApiResult.
 */
package com.allenia.lync.BusinessLayer.Interfaces;

import com.allenia.lync.BusinessLayer.DTOs.ApiResult;
import com.allenia.lync.BusinessLayer.DTOs.DeviceRequest;
import com.allenia.lync.BusinessLayer.DTOs.LoginRequest;
import com.allenia.lync.BusinessLayer.DTOs.RegisterDeviceRequest;
import com.allenia.lync.BusinessLayer.DTOs.UserModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * register and validate use the raw ApiResult, so getModel returns an untyped Object that
     * callers must cast.
     */
    @Headers("Content-Type: application/json")
    @POST("user/registerDevice")
    Call<ApiResult> register(
            @Body RegisterDeviceRequest request
            , @Header("Authorization") String authorization);

    /**
     * login sends no Authorization header, unlike the other three calls.
     */
    @POST("account/login")
    @Headers("Content-Type: application/json")
    Call<ApiResult<UserModel>> login(@Body LoginRequest request);

    /**
     * verify reads the reply model as a String.
     */
    @POST("user/validateDevice")
    @Headers("Content-Type: application/json")
    Call<ApiResult<String>> verify(@Body DeviceRequest request, @Header("Authorization") String authorization);

    @POST("user/validate")
    @Headers("Content-Type: application/json")
    Call<ApiResult> validate(@Body DeviceRequest request, @Header("Authorization") String authorization);

}
