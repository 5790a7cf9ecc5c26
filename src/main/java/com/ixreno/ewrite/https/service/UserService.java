package com.ixreno.ewrite.https.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Account endpoints. None of them sends a token header except delAccount. The server's field names
 * differ from the Java names: userLogin sends the phone as "thirdnum", and findPassWord sends the
 * new password as "uewpass". loginOut is a plain GET with no form body or token. Every call waits
 * for subscription before sending a request.
 */
public interface UserService {
    /**
     * 注销账号
     * type 1: iOS 2:android
     */
    @FormUrlEncoded
    @POST("/Webbak/User/cancel")
    Observable<ResponseBody> delAccount(@Header("token") String token, @Field("type") String type);

    /**
     * 找回密码
     *
     * @param code     验证码
     * @param password 新密码
     * @param phone    电话号码
     * @return none
     */
    @FormUrlEncoded
    @POST("/Webbak/Login/retrieve")
    Observable<ResponseBody> findPassWord(@Field("code") String code, @Field("uewpass") String password, @Field("phone") String phone);

    /**
     * 登录
     *
     * @param phone    电话号码
     * @param password 密码
     * @return none
     */
    @FormUrlEncoded
    @POST("/Webbak/Login/login")
    Observable<ResponseBody> userLogin(@Field("type") String type, @Field("password") String password, @Field("thirdnum") String phone);


    /**
     * 获取验证码
     *
     * @param phone  电话
     * @param type   类型 1: 注册  2: 找回密码  3: 其他
     * @return none
     */
    @FormUrlEncoded
    @POST("/Webbak/login/send")
    Observable<ResponseBody> sendCode(@Field("phone") String phone, @Field("type") String type);


    /**
     * 注册
     * phone       电话
     * code：       验证码
     * uname        昵称
     * password     密码
     *
     * @return none
     */
    @FormUrlEncoded
    @POST("/Webbak/Login/register")
    Observable<ResponseBody> userRegister(@Field("phone") String phone, @Field("code") String code, @Field("uname") String uname, @Field("password") String pwd);

    /**
     * 退出登录
     *
     * @return none
     */
    @GET("/Webbak/Login/Logout")
    Observable<ResponseBody> loginOut();


}
