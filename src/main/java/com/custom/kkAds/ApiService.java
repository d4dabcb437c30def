package com.custom.kkAds;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 定义 API 服务方法，支持 GET 和 POST 方法
 */
public interface ApiService {

    /**
     * 使用 GET 方法发送请求
     *
     * @param queryParams Get 请求的查询参数 (Map 类型)
     * @return 响应数据的 Observable
     */
    @GET("get")
    Observable<String> getData(@QueryMap Map<String, String> queryParams);

    /**
     * 使用 POST 方法发送请求
     *
     * @param body POST 请求的 Body 参数 (Map 类型)
     * @return 响应数据的 Observable
     */
    @POST("post")
    Observable<String> postData(@Body Map<String, String> body);
}
