package com.selriro.st.obj;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * GET of an absolute url whose answer is read as plain text (Scalars converter).
 */
public interface ScalarService {
    @GET
    Call<String> getStringResponse(@Url String url);
}
