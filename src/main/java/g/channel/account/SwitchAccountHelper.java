/*
 * Switches the signed-in account by user id through the BD account API. The asynchronous
 * AuthResult is turned into a TTSwitchAccountResponse for a ResultCallback. Both the success path
 * and the error path deliver Resource.success, and the outcome is told apart only by message
 * "success" or "fail" and by data.error_code. Callers must therefore inspect the response, not the
 * Resource status.
 */
package g.channel.account;

import android.text.TextUtils;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.api.TTDetailErrorInfo;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import timber.log.Timber;

public class SwitchAccountHelper {

    public static void startSwitchAccount(long userId, ResultCallback callback) {
        // The numeric id is sent as its decimal string, e.g. 123 becomes "123".
        BDAccountFactory.createBDAccountApi(SdkCoreData.getInstance().getAppContext()).switchAuth(userId + "", new AuthCallback() {
            @Override
            public void onSuccess(AuthResult result) {
                // A null result delivers no callback on either path.
                if (result != null) {
                    TTSwitchAccountResponse response = new TTSwitchAccountResponse();
                    response.message = "success";
                    response.data = response.new Data();
                    response.data.error_code = result.error;
                    response.data.description = result.errorMsg;
                    response.data.captcha = "";
                    callback.onResult(Resource.success(response));
                }
            }

            @Override
            public void onError(AuthResult baseResult, int errorCode) {
                if (baseResult != null) {
                    TTSwitchAccountResponse response = new TTSwitchAccountResponse();
                    response.message = "fail";
                    response.data = response.new Data();
                    response.data.error_code = errorCode;
                    // The certificate-date case is matched on the detail code, not on errorCode,
                    // and replaces the server text with a local string.
                    if (baseResult.mDetailErrorCode == ErrorCodes.ERR_CERT_DATE_INVALID) {
                        response.data.description = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_cert_date_invalid);
                    } else {
                        // BIND_ERROR (-1005) with an empty message falls back to the network-error
                        // string. This writes into baseResult itself, so detailErrorInfo.errorMsg
                        // below carries the same fallback.
                        if (errorCode == ErrorCodes.BIND_ERROR && TextUtils.isEmpty(baseResult.errorMsg)) {
                            baseResult.errorMsg = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                        }
                        response.data.description = baseResult.errorMsg;
                    }
                    Timber.tag("gsdk").e("switch_account error," + errorCode + ",msg:" + baseResult.mDetailErrorMsg);
                    response.data.captcha = "";
                    // The placeholder detail info is then filled field by field from baseResult,
                    // so the caller gets the outer error as well as the detail code and message.
                    response.detailErrorInfo = new TTDetailErrorInfo(0, "", 0, "");
                    response.detailErrorInfo.errorCode = baseResult.error;
                    response.detailErrorInfo.errorMsg = baseResult.errorMsg;
                    response.detailErrorInfo.detailErrorCode = baseResult.mDetailErrorCode;
                    response.detailErrorInfo.detailErrorMsg = baseResult.mDetailErrorMsg;
                    callback.onResult(Resource.success(response));
                }
            }
        });
    }


    public interface ResultCallback {
        void onResult(Resource<TTSwitchAccountResponse> response);
    }
}
