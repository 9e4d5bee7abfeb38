/*
 * Fetches the account settings from the GSDK server for the settings framework and converts the
 * reply into its Response type. request() runs the Retrofit call synchronously. It returns a
 * Response with success set to false when the call throws, the body is null or the body is not
 * successful. Otherwise constructSettingsData parses the settings and vid info into JSON objects.
 */
package com.bytedance.ttgame.sdk.module.account.settings;

import com.bytedance.news.common.settings.api.RequestService;
import com.bytedance.news.common.settings.api.Response;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.AccountApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import g.channel.account.SettingsResponse;

import org.json.JSONObject;

import timber.log.Timber;

public class AccountSettingsRequestServiceImpl implements RequestService {
    public static final String SETTINGS = "settings";
    public static final String SETTINGS_ID = "gsdk_account_config";

    private static final String CALLER_NAME = "gsdk";


    @Override
    public Response request() {
        AccountApi api = ModuleManager.INSTANCE.getService(IRetrofitService.class)
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(AccountApi.class);
        Call<SettingsResponse> call = api.fetchSettings(true, CALLER_NAME);
        SettingsResponse settingsResponse = null;
        try {
            // execute() blocks the calling thread until the reply arrives. Exceptions are only
            // logged, which leaves settingsResponse null and leads to the failure path.
            settingsResponse = call.execute().body();
        } catch (Exception e) {
            Timber.tag(SETTINGS).e(e.getLocalizedMessage());
        }

        if (settingsResponse == null || !settingsResponse.isSuccess()) {
            Response response = new Response();
            response.success = false;
            return response;
        }
        return constructSettingsData(settingsResponse);
    }

    private Response constructSettingsData(SettingsResponse resp) {
        if (resp.data == null) {
            // A missing data section returns null, which is different from the success = false
            // Response returned for a failed request.
            return null;
        }

        Response response = new Response();
        // Fields are assigned in order, so a parse error keeps only the ones already set. If
        // settings fails to parse, success and settingsData stay unset. If vidInfos fails, success
        // and settingsData are kept and vidInfo stays unset.
        try {
            JSONObject realSettings;
            if (resp.data.settings != null) {
                realSettings = new JSONObject(resp.data.settings);
            } else {
                // Missing settings or vid info becomes an empty JSON object, so callers never
                // receive null for those fields after a successful parse.
                realSettings = new JSONObject();
            }
            response.success = resp.isSuccess();
            response.settingsData = new SettingsData(realSettings, null);

            JSONObject vids;
            if (resp.data.vidInfos != null) {
                vids = new JSONObject(resp.data.vidInfos);
            } else {
                vids = new JSONObject();
            }
            response.vidInfo = vids;
        } catch (Exception e) {
            Timber.tag(SETTINGS).e(e.getLocalizedMessage());
        }

        return response;
    }

}
