/*
 * Keeps a local is_visitor flag in preferences: checkVisitorUpgrade asks the account API and
 * stores the server's answer, isVisitor reads it, and changeVisitorState sets it directly.
 */
package g.channel.account;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.PreferenceUtils;

import java.util.Map;

import timber.log.Timber;

public class VisitorStateHelper {
    private static final String VISITOR_KEY = "is_visitor";

    public static void checkVisitorUpgrade(Map<String ,String> paramMap) {
        BDAccountFactory.createBDAccountApi(SdkCoreData.getInstance().getAppContext()).checkVisitorUpgrade(paramMap, new ApiCallback<VisitorUpgradeResponse>() {
            @Override
            public void onSuccess(VisitorUpgradeResponse data) {
                // A null or unsuccessful reply leaves the stored flag as it was.
                if (data == null || !data.success) {
                    return;
                }
                PreferenceUtils.putBoolean(VISITOR_KEY, data.isVisitor, SdkCoreData.getInstance().getAppContext());
            }

            @Override
            public void onError(VisitorUpgradeResponse data, int errorCode) {
                // errMsg stays empty when data is null, so only the code is logged.
                String errMsg = "";
                if (data != null) {
                    errMsg = data.errorMsg;
                }
                Timber.tag("gsdk").e("checkVisitorUpgrade error:" + errorCode + "," + errMsg);
            }
        });

    }
    public static boolean isVisitor() {
        // Defaults to true when nothing has been stored yet.
        return PreferenceUtils.getBoolean(VISITOR_KEY, SdkCoreData.getInstance().getAppContext(), true);
    }

    public static void changeVisitorState(boolean isVisitor) {
        // Writes the flag locally without any server check.
        PreferenceUtils.putBoolean(VISITOR_KEY, isVisitor, SdkCoreData.getInstance().getAppContext());
    }
}
