/*
 * Retrofit definition of three form-encoded POST calls, each returning the raw reply as a String.
 * The paths start with a slash, so they resolve from the host root.
 */
package com.selriro.st;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RegisterAPI {
    /**
     * Registration treats the reply as either the text "bad login" or JSON holding uid and uname.
     */
    @FormUrlEncoded
    @POST("/api/login")
    Call<String> login(@Field("username") String username, @Field("password") String password,
                                               @Field("login") boolean login);

    /** Bug report from the app (ApiService.sendReport). */
    @FormUrlEncoded
    @POST("/api/report")
    Call<String> sendReport(@Field("txt") String txt, @Field("email") String email, @Field("info") String info);

    /** A user's claim on a face (ApiService.setMsg). */
    @FormUrlEncoded
    @POST("/api/claim")
    Call<String> loadClaim2(@Field("d") String device, @Field("wfid") String wfid, @Field("url") String url,
                            @Field("username") String username, @Field("userid") String userid, @Field("message") String message);
}
