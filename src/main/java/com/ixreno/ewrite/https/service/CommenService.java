/*
 * Declares Retrofit endpoints for ad banners, version checks, feedback, the recycle bin and
 * agreement text, each a form-encoded POST under /Webbak that returns an RxJava Observable.
 * getVersion is decoded into BaseEntity<VersionBean> by the converter set on the Retrofit
 * instance. The rest hand back the raw ResponseBody for the caller to parse.
 */
package com.ixreno.ewrite.https.service;

import com.ixreno.ewrite.base.BaseEntity;
import com.ixreno.ewrite.bean.networkbean.VersionBean;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit generates the implementation, and each returned Observable is cold, so no request goes
 * out until it is subscribed. Calls that take a token send it as the token header; renew,
 * getVersion and getCompacts send none.
 */
public interface CommenService {
    /**
     * 广告Banner
     */
    @FormUrlEncoded
    @POST("/Webbak/Banner/advert")
    Observable<ResponseBody> getBanner(@Header("token") String token, @Field("site") String site);

    /**
     * 更新版本
     */
    @FormUrlEncoded
    @POST("/Webbak/Version/version")
    Observable<BaseEntity<VersionBean>> getVersion(@Field("type") String type, @Field("version") String version);

    /**
     * 意见与建议
     */
    @FormUrlEncoded
    @POST("/Webbak/Feedback/suggest")
    Observable<ResponseBody> suggest(@Header("token") String token, @Field("comment") String comment, @Field("type") String type);

    /**
     * 回收笔记列表
     */
    @FormUrlEncoded
    @POST("/Webbak/Recycle/recyclelist")
    Observable<ResponseBody> getRecycleList(@Header("token") String token, @Field("") String body);

    /**
     * 恢复回收笔记
     *
     * @param id 笔记id
     */
    @FormUrlEncoded
    @POST("/Webbak/Recycle/regain")
    Observable<ResponseBody> renew(@Field("id") String id);


    /**
     * 协议说明
     *
     * @param body none
     */
    @FormUrlEncoded
    @POST("/Webbak/Explain/compacts")
    Observable<ResponseBody> getCompacts(@Field("") String body);


}
