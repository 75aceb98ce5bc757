package com.selriro.st;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RegisterAPI {
    /**
     * Form-encoded POST. Registration reads the reply as raw text: either "bad login" or a JSON
     * object.
     */
    @FormUrlEncoded
    @POST("/api/login")
    Call<String> login(@Field("username") String username, @Field("password") String password,
                                               @Field("login") boolean login);
}
