/*
 * Times two email-association steps, sending a verification code and binding the email, and
 * reports each outcome through LoginMonitor with the elapsed milliseconds. A start method stamps
 * the step's start time. The matching success or fail method reports and then resets that stamp to
 * zero, so each start should come before exactly one report. A success goes only to the "_all"
 * service, while a failure goes to both the "_all" and the "_error" services.
 */
package g.channel.account;

import org.json.JSONObject;

public class AssociateEmailMonitor {

    public static final String ASSOCIATE_EMAIL_SENDCODE_STATUS_ALL = "associate_email_sendcode_status_all";
    public static final String ASSOCIATE_EMAIL_STATUS_ALL = "associate_email_status_all";
    public static final String ASSOCIATE_EMAIL_SENDCODE_STATUS_ERROR = "associate_email_sendcode_status_error";
    public static final String ASSOCIATE_EMAIL_STATUS_ERROR = "associate_email_status_error";

    /**
     * Wall-clock start stamps in milliseconds, zero when no step is in progress.
     */
    private long sendCodeStartTime;
    private long associateEmailStartTime;

    public void startSendCode(){
        sendCodeStartTime = System.currentTimeMillis();
    }

    public void startAssociateEmail(){
        associateEmailStartTime = System.currentTimeMillis();
    }

    public void sendCodeSuccessMonitor(long uid){
        reportSuccess(ASSOCIATE_EMAIL_SENDCODE_STATUS_ALL, uid, sendCodeStartTime);
        sendCodeStartTime = 0;
    }

    public void sendCodeFailMonitor(long uid, int errorCode, String errorMsg){
        reportFail(ASSOCIATE_EMAIL_SENDCODE_STATUS_ERROR, uid, errorCode, errorMsg, sendCodeStartTime);
        reportFail(ASSOCIATE_EMAIL_SENDCODE_STATUS_ALL, uid, errorCode, errorMsg, sendCodeStartTime);
        sendCodeStartTime = 0;
    }

    public void associateEmailSuccessMonitor(long uid){
        reportSuccess(ASSOCIATE_EMAIL_STATUS_ALL, uid, associateEmailStartTime);
        associateEmailStartTime = 0;
    }

    public void associateEmailFailMonitor(long uid, int errorCode, String errorMsg){
        reportFail(ASSOCIATE_EMAIL_STATUS_ALL, uid, errorCode, errorMsg, associateEmailStartTime);
        reportFail(ASSOCIATE_EMAIL_STATUS_ERROR, uid, errorCode, errorMsg, associateEmailStartTime);
        associateEmailStartTime = 0;
    }

    /**
     * Category 0 marks success. The metric is now minus startTime, e.g. a step started at 1000 and
     * reported at 3500 gives 2500.
     */
    private void reportSuccess(String service, long uid, long startTime){
        try{
            long currentTime = System.currentTimeMillis();
            LoginMonitor.reportMonitor(service, LoginMonitor.categoryObject(0), LoginMonitor.metricObject(currentTime - startTime), LoginMonitor.successExtraObject(uid));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Category 1 marks failure, and the user id is added to the failure extra JSON. Exceptions
     * from building or sending the report are printed and swallowed, so a monitoring error does
     * not reach the caller.
     */
    private void reportFail(String service, long uid, int errorCode, String errorMsg, long startTime){
        try{
            long currentTime = System.currentTimeMillis();
            JSONObject extra = LoginMonitor.failExtraObject(errorCode, errorMsg, "");
            extra.put("user_id", uid);
            LoginMonitor.reportMonitor(service, LoginMonitor.categoryObject(1), LoginMonitor.metricObject(currentTime - startTime), extra);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
