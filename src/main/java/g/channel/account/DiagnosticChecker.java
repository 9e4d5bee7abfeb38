/*
 * Reports the outcome of account and token setup checks to a cloud reporter, with one action code
 * per check. A lazily created single instance builds the reporter once from the SDK config's
 * application context. Every check method sends only when the reporter exists and the upload flag
 * is set through setUploadStatusCheck; the flag starts false. Each check reports the first failing
 * condition in a fixed order, or error code 0 with a null message when all pass, together with the
 * caller's bundle.
 */
package g.channel.account;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

public class DiagnosticChecker {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile DiagnosticChecker sInstance = null;
    private CloudReporter reporter;
    /**
     * Defaults to false, so no check uploads anything until the setter enables it.
     */
    private boolean uploadStatusCheck;

    private DiagnosticChecker() {
        if (reporter == null) {
            // Runs once, on the first getInstance call, so the reporter keeps whatever application
            // context the SDK config held at that moment.
            ReporterConfig config = ReporterConfig.builder()
                    .setContext(SdkContext.getConfig().getApplicationContext())
                    .setDebug(false)
                    .setSdkName("account")
                    .setSdkVersion("0.1.8")
                    .setHandleTypeIfError(0)
                    .build();
            reporter = CloudReporterFactory.getCloudInstance(config);
        }
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building a reporter.
     */
    public static DiagnosticChecker getInstance() {
        if (sInstance == null){
            synchronized (DiagnosticChecker.class) {
                if (sInstance == null) {
                    sInstance = new DiagnosticChecker();
                }
            }
        }
        return sInstance;
    }

    /*********************************************************************************************************************
     *                  account init check                                                                                *
     *********************************************************************************************************************/
    private static final String ACTION_ACCOUNT_INIT = "1001";
    private static final int ERR_CONTEXT_NULL = 101;
    private static final int ERR_NETWORK_NULL = 102;
    private static final int ERR_HOST_NULL = 103;

    /**
     * Can be switched at any time; it is read on every check call, so turning it off stops uploads
     * immediately.
     */
    public void setUploadStatusCheck(boolean check) {
        this.uploadStatusCheck = check;
    }

    /**
     * Checks run in the order context, network, host, and only the first failure is sent. With a
     * context set, a null network and an empty host, the upload carries 102 and "network proxy
     * client == null". A passing run still uploads code 0.
     */
    public void accountInitCheck(Bundle bundle) {
        if (reporter != null && uploadStatusCheck) {
            String errorMsg = null;
            int errorCode = 0;
            SdkConfig config = SdkContext.getConfig();
            if (config.getApplicationContext() == null) {
                errorCode = ERR_CONTEXT_NULL;
                errorMsg = "context == null";
            } else if (config.getNetwork() == null) {
                errorCode = ERR_NETWORK_NULL;
                errorMsg = "network proxy client == null";
            } else if (TextUtils.isEmpty(config.host())) {
                errorCode = ERR_HOST_NULL;
                errorMsg = "host == null";
            }
            reporter.uploadAction(ACTION_ACCOUNT_INIT, errorCode, errorMsg, bundle);
        }
    }

    /*********************************************************************************************************************
     *                  token init check                                                                                  *
     *********************************************************************************************************************/
    private static final String ACTION_TOKEN_INIT = "1002";
    private static final int ERR_TOKEN_CONFIG_NULL = 201;
    private static final int ERR_BEAT_HOST_NULL = 202;
    private static final int ERR_HOST_LIST_EMPTY = 203;

    public void tokenInitCheck(TokenConfig config, Bundle bundle) {
        if (reporter != null && uploadStatusCheck) {
            String errorMsg = null;
            int errorCode = 0;
            // A null config is reported as 201 before any getter is called on it.
            if (config == null) {
                errorCode = ERR_TOKEN_CONFIG_NULL;
                errorMsg = "config == null";
            } else if (TextUtils.isEmpty(config.getBeatHost())) {
                errorCode = ERR_BEAT_HOST_NULL;
                errorMsg = "token beat host == null";
            } else {
                Set<String> hosts = config.getHostList();
                // A null host set is treated the same as an empty one and gives 203.
                if (hosts == null || hosts.isEmpty()) {
                    errorCode = ERR_HOST_LIST_EMPTY;
                    errorMsg = "host list is empty";
                }
            }
            reporter.uploadAction(ACTION_TOKEN_INIT, errorCode, errorMsg, bundle);
        }
    }

    /*********************************************************************************************************************
     *                  token header check                                                                                *
     *********************************************************************************************************************/
    private static final String ACTION_TOKEN_HEADER = "1003";
    private static final int ERR_TOKEN_HEADER = 301;

    /**
     * A true flag sends code 0 and a false flag sends 301. In both cases the caller's message is
     * forwarded unchanged, unlike the init checks, which send a null message on success.
     */
    public void tokenHeaderCheck(boolean checked, String msg, Bundle bundle) {
        if (reporter != null && uploadStatusCheck) {
            int errorCode = checked ? 0 : ERR_TOKEN_HEADER;
            reporter.uploadAction(ACTION_TOKEN_HEADER, errorCode, msg, bundle);
        }
    }

    /*********************************************************************************************************************
     *                  token heart beat check                                                                            *
     *********************************************************************************************************************/
    private static final String ACTION_TOKEN_BEAT = "1004";
    private static final int ERR_TOKEN_BEAT = 401;

    /**
     * Works the same way as the header check, with 401 as the failure code.
     */
    public void tokenBeatCheck(boolean checked, String msg, Bundle bundle) {
        if (reporter != null && uploadStatusCheck) {
            int errorCode = checked ? 0 : ERR_TOKEN_BEAT;
            reporter.uploadAction(ACTION_TOKEN_BEAT, errorCode, msg, bundle);
        }
    }

}
