package com.galletro.liangyou.net;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import unnamed.ApiResponse;

public interface DownloadServes {

    @GET
    Call<ApiResponse> getFileByUrl(@Url String fileUrl);

    @GET
    Call<ApiResponse> getSongByName(@Url String url);

    @GET("/word_data/song.zip")
    Call<ApiResponse> getSongZip();
}
