/*
 * Declares Retrofit endpoints for pen binding: checking a pen's link and usability, binding and
 * unbinding it, fetching its info, and listing bound pens. Each is a form-encoded POST under
 * /Webbak/Banding, and every call except the bound-pen list identifies the pen by its encoding
 * field.
 */
package com.ixreno.ewrite.https.service;

import com.ixreno.ewrite.base.BaseEntity;
import com.ixreno.ewrite.bean.networkbean.PenInfoBean;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * getPenInfo is the only call sent without the token header, and the only one whose body is
 * converted into BaseEntity<PenInfoBean>. The others return the raw ResponseBody, so parsing is
 * left to the caller.
 */
public interface PenService {


    /**
     * 查询笔接口
     */
    @FormUrlEncoded
    @POST("/Webbak/Banding/chacklink")
    Observable<ResponseBody> checkPenLink(@Header("token") String token, @Field("encoding") String encoding);

    /**
     * 查询笔的可用性
     */
    @FormUrlEncoded
    @POST("/Webbak/Banding/nature")
    Observable<ResponseBody> checkPenUsable(@Header("token") String token, @Field("encoding") String encoding);


    /**
     * 绑定笔
     */
    @FormUrlEncoded
    @POST("/Webbak/Banding/link")
    Observable<ResponseBody> bindPen(@Header("token") String token, @Field("encoding") String encoding, @Field("title") String title, @Field("address") String address);

    /**
     * 获取笔信息
     */
    @FormUrlEncoded
    @POST("/Webbak/Banding/peninfo")
    Observable<BaseEntity<PenInfoBean>> getPenInfo(@Field("encoding") String encoding);

    /**
     * 解绑笔
     */
    @FormUrlEncoded
    @POST("/Webbak/Banding/unlink")
    Observable<ResponseBody> unbindPen(@Header("token") String token, @Field("encoding") String encoding);

    /**
     * 已绑定笔列表
     */
    @FormUrlEncoded
    @POST("/Webbak/Banding/linklist")
    Observable<ResponseBody> getBindPenList(@Header("token") String token, @Field("") String body);


}
