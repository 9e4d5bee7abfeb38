/*
 * Opens a customer-service URL through the web view service that ModuleManager resolves, titled
 * with the localized customer-service string.
 */
package g.channel.account;

import android.app.Activity;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

public class CustomerServiceHelper {
    public static void showCustomerService(Activity activity, String url) {
        // A null or finishing activity gets nothing, so no web view opens over a closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        IWebViewService webViewService = ModuleManager.INSTANCE.getService(IWebViewService.class);

        webViewService.showWebView(activity, SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_customer_service), url);

    }
}
