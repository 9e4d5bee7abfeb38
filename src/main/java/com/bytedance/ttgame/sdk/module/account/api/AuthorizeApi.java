/*
 * Both calls take the whole target address through @Url, so the empty paths in @GET and @POST
 * leave the address entirely to the caller. Each returns an unexecuted Call whose body is read as
 * plain text. needCommon decides whether the stack's common parameters are added, and headers
 * travel as HeaderPair entries.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import g.base.HeaderPair;

import java.util.List;
import java.util.Map;

/** The passport SDK's HTTP calls, made through the game SDK's network stack: any URL, raw text answer. */
public interface AuthorizeApi {

    /** {@code extraInfo} is not sent. */
    @GET("")
    Call<String> ttAccountWithPassportGet(@AddCommonParam boolean needCommon, @Url String url,
                                          @QueryMap Map<String, String> query, @HeaderList List<HeaderPair> headers,
                                          @ExtraInfo Object extraInfo);

    /**
     * The map is sent as a form-encoded body; unlike the GET call there is no query map or extra
     * info here.
     */
    @FormUrlEncoded
    @POST("")
    Call<String> ttAccountWithPassportPost(@AddCommonParam boolean needCommon, @Url String url,
                                           @HeaderList List<HeaderPair> headers, @FieldMap Map<String, String> body);
}
