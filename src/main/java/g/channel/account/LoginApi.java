/*
 * Retrofit interface for a form-encoded POST to gsdk/account/login. The boolean parameter is
 * tagged @AddCommonParam, and the map entries are sent as form fields through @FieldMap.
 */
package g.channel.account;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ttgame.sdk.module.account.api.SdkUserInfo;

import java.util.Map;

public interface LoginApi {

    @FormUrlEncoded
    @POST("gsdk/account/login")
    Call<SdkUserInfo> login(
            @AddCommonParam boolean needCommon,
            @FieldMap Map<String, Object> body
    );

}
