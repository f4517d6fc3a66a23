/*
 * Retrofit declarations for the app's server API. Paths have no leading slash, so they are
 * appended to the base URL's path, which must end in /. Most calls are GETs whose arguments become
 * query parameters, and Retrofit leaves out any query whose argument is null. Calls returning
 * ResponseBody leave parsing to the caller, while YanZhengMa, AppInfo, JifenWarp and State results
 * depend on the converter registered on the Retrofit instance. Almost every call carries key plus
 * either suiji or suijiid. The exact name differs per endpoint and must match the string the
 * server reads.
 */
package com.galletro.liangyou.net;

import com.galletro.liangyou.model.AppInfo;
import com.galletro.liangyou.model.JifenWarp;
import com.galletro.liangyou.model.State;
import com.galletro.liangyou.model.YanZhengMa;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface RequestServes {

    /**
     * The annotation strings, spellings such as currentpostion included, are the names sent on the
     * wire. Renaming a Java parameter changes nothing, but editing an annotation string changes
     * the request.
     */
    @GET("api/getgonglist.php")
    Call<ResponseBody> getGongList(
            @Query("device_id") String deviceId,
            @Query("req_date") String requestDate,
            @Query("ua") String ua,
            @Query("version") String version,
            @Query("isgongqiu") String isgongqiu,
            @Query("currentpostion") String currentpostion,
            @Query("userid") String userid,
            @Query("suijiid") String suijiid,
            @Query("key") String key);

    /**
     * Uses suijiid, not suiji, alongside key. The same holds for getgoodsdetail, getorderinfo,
     * jifenlist, zhiding, caliang and getshimingandqiye.
     */
    @GET("api/search.php")
    Call<ResponseBody> search(
            @Query("searchstr") String searchstr,
            @Query("typename") String typename,
            @Query("currentpostion") String currentpostion,
            @Query("suijiid") String suijiid,
            @Query("key") String key);

    /**
     * One of the few calls that returns a typed model instead of a raw body, so the response JSON
     * must fit YanZhengMa's fields.
     */
    @GET("api/getyanzhengma.php")
    Call<YanZhengMa> getyanZhengMa(
            @Query("phone") String phone,
            @Query("suiji") String suiji,
            @Query("key") String key);

    /**
     * Sends the same phone, suiji and key trio as getyanZhengMa, plus device_id and ua. The
     * response comes back unparsed.
     */
    @GET("api/login.php")
    Call<ResponseBody> login(
            @Query("phone") String phone,
            @Query("suiji") String suiji,
            @Query("key") String key,
            @Query("device_id") String deviceId,
            @Query("ua") String ua);

    @GET("api/getgoodsdetail.php")
    Call<ResponseBody> getgoodsdetail(
            @Query("goods_id") String goodsId,
            @Query("suijiid") String suijiid,
            @Query("key") String key);

    @GET("api/getuserinfo.php")
    Call<ResponseBody> getuserinfo(
            @Query("userid") String userId,
            @Query("suiji") String suiji,
            @Query("key") String key);

    /**
     * Returns an AppInfo model. It takes both device details and phone, suiji and key, in this
     * parameter order.
     */
    @GET("api/appinfo.php")
    Call<AppInfo> getAppInfo(
            @Query("device_id") String deviceId,
            @Query("req_date") String requestDate,
            @Query("ua") String ua,
            @Query("version") String version,
            @Query("phone") String phone,
            @Query("suiji") String suiji,
            @Query("key") String key);

    @FormUrlEncoded
    @POST("api/actionlog.php")
    Call<ResponseBody> uploadActionLog(
            @Field("device_id") String deviceId,
            @Field("ua") String ua,
            @Field("phone") String phone,
            @Field("userid") String userid,
            @Field("log") String log,
            @Field("suiji") String suiji,
            @Field("key") String key);

    /**
     * The userid, price, goodsdesc, ua and payfangshi values are all sent as strings in the query.
     * The raw body is returned for the caller to parse.
     */
    @GET("api/getorderinfo.php")
    Call<ResponseBody> getorderinfo(
            @Query("userid") String userid,
            @Query("price") String price,
            @Query("goodsdesc") String goodsdesc,
            @Query("ua") String ua,
            @Query("payfangshi") String payfangshi,
            @Query("suijiid") String suijiid,
            @Query("key") String key);

    @GET("api/jifenlist.php")
    Call<JifenWarp> jifenlist(
            @Query("userid") String userid,
            @Query("suijiid") String suijiid,
            @Query("key") String key);

    /**
     * Unlike caliang, this call also sends userid, and key comes before userid in the parameter
     * order.
     */
    @GET("api/zhiding.php")
    Call<State> zhiding(
            @Query("goodsid") String goodsid,
            @Query("suijiid") String suijiid,
            @Query("key") String key,
            @Query("userid") String userid);

    /**
     * All eight values go out as GET query parameters. An argument passed as null is left out of
     * the request entirely.
     */
    @GET("api/edituserinfo.php")
    Call<ResponseBody> edituserinfo(
            @Query("name") String name,
            @Query("address") String address,
            @Query("shenfen") String shenfen,
            @Query("gongsimingcheng") String gongsimingcheng,
            @Query("jingyingfanwei") String jingyingfanwei,
            @Query("userid") String userid,
            @Query("suiji") String suiji,
            @Query("key") String key);

    /**
     * Returns State. It takes only goodsid with suijiid and key, and no userid.
     */
    @GET("api/caliang.php")
    Call<State> caliang(
            @Query("goodsid") String goodsid,
            @Query("suijiid") String suijiid,
            @Query("key") String key);

    /**
     * 发布供求信息
     */
    @Multipart
    @POST("api/publishgong_qiu.php")
    Call<State> publishgongqiu(@PartMap Map<String, RequestBody> params);


    /**
     * 获取实名认证和企业认证状态
     */
    @GET("api/getshimingandqiyestate.php")
    Call<State> getshimingandqiye(
            @Query("userid") String userid,
            @Query("suijiid") String suijiid,
            @Query("key") String key);

    /**
     * 实名认证添加图片
     */
    @Multipart
    @POST("api/shimingrenzheng.php")
    Call<State> uploadShiMingImg(@PartMap Map<String, RequestBody> params);

    /**
     * 企业认证添加图片
     */
    @Multipart
    @POST("api/qiyerenzheng.php")
    Call<State> uploadQiyeImg(@PartMap Map<String, RequestBody> params);


}
