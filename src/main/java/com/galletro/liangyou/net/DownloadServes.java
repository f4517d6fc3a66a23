/*
 * Retrofit endpoints that fetch raw response bodies, either from a URL the caller supplies or from
 * a fixed path at the server root.
 */
package com.galletro.liangyou.net;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadServes {

    @GET
    Call<ResponseBody> getFileByUrl(@Url String fileUrl);

    @GET
    Call<ResponseBody> getSongByName(@Url String url);

    @GET("/word_data/song.zip")
    Call<ResponseBody> getSongZip();
}
