package com.ixreno.ewrite.https.service;

import com.ixreno.ewrite.base.BaseEntity;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface NoteService {
    /**
     * 创建标签
     *
     * @param key  登陆后获取的token
     * @param name 创建标签名称
     */
    @FormUrlEncoded
    @POST("/Webbak/Label/createlabel")
    Observable<ResponseBody> createLabel(@Header("token") String key, @Field("name") String name);


    /**
     * 标签列表
     *
     * @param key 登陆后获取的token
     * @param yid 笔记本id
     */
    @FormUrlEncoded
    @POST("/Webbak/Label/allabel")
    Observable<ResponseBody> getNoteLabel(@Header("token") String key, @Field("yid") String yid);


    /**
     * 重命名标签名称
     *
     * @param key  登陆后获取的token
     * @param id   标签id
     * @param name 重命名后的标签名称
     */
    @FormUrlEncoded
    @POST("/Webbak/Label/labelname")
    Observable<ResponseBody> renameLabel(@Header("token") String key, @Field("id") String id, @Field("name") String name);


    /**
     * 删除标签
     *
     * @param key 登陆后获取的token
     * @param id  标签id
     */
    @FormUrlEncoded
    @POST("/Webbak/Label/delabel")
    Observable<ResponseBody> deleteLabel(@Header("token") String key, @Field("id") String id);


    /**
     * 笔记标记
     *
     * @param yid     笔记id
     * @param labelid 用逗号隔开
     */
    @FormUrlEncoded
    @POST("/Webbak/Label/choice")
    Observable<ResponseBody> chooseLabel(@Field("yid") String yid, @Field("labelid") String labelid);

    /**
     * 笔记标记
     *
     * @param key     登陆后获取的token
     * @param yid     笔记id
     * @param labelid 用逗号隔开
     */
    @FormUrlEncoded
    @POST("/Webbak/Label/newchoice")
    Observable<ResponseBody> noteChooseFlag(@Header("token") String key, @Field("yid") String yid, @Field("labelid") String labelid);


    /**
     * 标签笔记列表
     *
     * @param key     登陆后获取的token
     * @param labelid 标签id
     */
    @FormUrlEncoded
    @POST("/Webbak/Label/labeldetails")
    Observable<ResponseBody> getNotesListFromLabel(@Header("token") String key, @Field("labelid") String labelid);

    /**
     * 标签笔记数量
     *
     * @param body none
     */
    @FormUrlEncoded
    @POST("/Webbak/Label/allabelnum")
    Observable<ResponseBody> getNoteLabelNum(@Header("token") String key, @Field("") String body);

    /**
     * 笔记本列表
     *
     * @param body none
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/notebooklist")
    Observable<ResponseBody> getNoteBookList(@Header("token") String key, @Field("") String body);

    /**
     * 修改笔记本名称
     *
     * @param id    笔记本id
     * @param title 笔记本名称
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/newnotetitle")
    Observable<ResponseBody> renameNoteBook(@Header("token") String key, @Field("title") String title, @Field("id") String id);

    /**
     * 创建笔记本
     *
     * @param bookcoding 笔记本编码
     * @param physics    密码 非加密状态传值"0"
     * @param title      笔记本的名称
     * @param unpload    是否上传云端 0只存本地 1本地+云端
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/createnotebook")
    Observable<ResponseBody> createNoteBook(@Header("token") String key, @Field("title") String title,
                                            @Field("physics") String physics,
                                            @Field("bookcoding") String bookcoding,
                                            @Field("unpload") String unpload,
                                            @Field("switch") String switchnum);


    /**
     * 删除笔记本
     *
     * @param fileid 笔记本id
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/delnotebook")
    Observable<ResponseBody> deleteNoteBook(@Header("token") String key, @Field("fileid") String fileid);


    /**
     * 关闭笔记本
     *
     * @param id         笔记本id
     * @param bookcoding 笔记本编号
     * @param switchNum  开关
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/onoff")
    Observable<ResponseBody> closeNoteBook(@Header("token") String key, @Field("id") String id,
                                           @Field("switch") String switchNum,
                                           @Field("bookcoding") String bookcoding);


    /**
     * 设置笔记本的上传开关
     *
     * @param id     笔记本id
     * @param unpload 0只存本地  1本地+云端
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/onoffunpload")
    Observable<ResponseBody> changeNoteBookUpload(@Header("token") String key, @Field("id") String id,
                                           @Field("unpload") String unpload);

    /**
     * 搜索笔记本内笔记
     * key        登陆后获取的token
     * title      笔记的名称
     * fileid     笔记本id
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/searchnotes")
    Observable<ResponseBody> getSearchNotesList(@Header("token") String key, @Field("title") String title, @Field("fileid") String fileid);

    /**
     * 笔记背景列表
     *
     * @param body none
     */
    @FormUrlEncoded
    @POST("/Webbak/Backdrop/backdroplist")
    Observable<ResponseBody> getNoteBackGroudList(@Header("token") String key, @Field("") String body);

    /**
     * 切换笔记背景
     *
     * @param key        登陆后获取的token
     * @param pageCode   当前点阵编码
     * @param backdropId 选中的背景id
     */
    @FormUrlEncoded
    @POST("/Webbak/Backdrop/backdropadd")
    Observable<ResponseBody> changeNoteBackGroud(@Header("token") String key,
                                                 @Field("backdropid") String backdropId,
                                                 @Field("pagecode") String pageCode);

    /**
     * 根据笔记本ID获取笔记列表
     * key        登陆后获取的token
     * fileid 笔记本ID
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/allnotes")
    Observable<ResponseBody> getNotesFromNoteBook(@Header("token") String key, @Field("fileid") String fileid);

    /**
     * 创建笔记
     *
     * @param backdropid 背景图片
     * @param bookcoding 笔记本编码
     * @param fileid     笔记本id
     * @param pagecode   当前编码
     * @param thumburl   笔记缩略图
     * @param title      笔记名称
     * @param type       笔记类型 1 普通笔记
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/createnotes")
    Observable<ResponseBody> createNote(@Header("token") String key,
                                        @Field("pagecode") String pagecode,
                                        @Field("title") String title,
                                        @Field("fileid") String fileid,
                                        @Field("bookcoding") String bookcoding,
                                        @Field("thumburl") String thumburl,
                                        @Field("backdropid") String backdropid,
                                        @Field("shrink") String shrink,
                                        @Field("type") String type);

    /**
     * 笔记详情页
     *
     * @param key 登陆后获取的token
     * @param id  笔记id
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/contentnotes")
    Observable<ResponseBody> getNoteDetail(@Header("token") String key, @Field("id") String id);

    /**
     * 删除笔记
     *
     * @param key 登陆后获取的token
     * @param id  笔记id
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/delnotes")
    Observable<ResponseBody> deleteNote(@Header("token") String key, @Field("id") String id);

    /**
     * 笔记移动至别的笔记本
     *
     * @param key    登陆后获取的token
     * @param fileid 移动后的笔记本id
     * @param id     笔记id
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/movenotes")
    Observable<ResponseBody> moveNote(@Header("token") String key, @Field("id") String id, @Field("fileid") String fileid);

    /**
     * 笔记移动至别的笔记本
     *
     * @param key    登陆后获取的token
     * @param fileid 移动后的笔记本id
     * @param id     笔记id
     */
    @FormUrlEncoded
    @POST("/Webbak/Minute/movenotesnew")
    Observable<ResponseBody> moveNoteNew(@Header("token") String key, @Field("id") String id, @Field("fileid") String fileid);


    /**
     * 上传图片 multipart
     */
    @Multipart
    @POST("/Webbak/Imgupload/imgupload")
    Observable<BaseEntity<String>> uploadImg(@Header("token") String token, @Part MultipartBody.Part file);


}
