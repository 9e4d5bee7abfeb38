/*
 * Holds the integer result codes that the account module compares against server and SDK results;
 * ErrorHelper and SwitchAccountHelper match on several of them. Some names share a value: -100000,
 * -100001, -100002, -100021, -1011 and -2 each appear twice. So a code cannot be traced back to
 * one name, and two such constants cannot both be case labels in one switch, because that would
 * not compile.
 */
package g.channel.account;

public class ErrorCodes {
    // 切换账号出错
    public static final int PASSPORT_SWITCH_ERROR = -100000;
    // 授权失败
    public static final int PASSPORT_AUTH_ERROR = -100001;
    // 授权取消
    public static final int PASSPORT_AUTHLOGIN_CANCEL = -2;

    // 登录取消
    public static final int PASSPORT_LOGIN_CANCEL_ERROR = -100025;
    // 游客登录出错
    public static final int PASSPORT_VISITORLOGIN_ERROR = -100021;
    // 获取验证码错误
    public static final int PASSPORT_GETVERIFYCODE_ERROR = -100002;
    // 手机号登录错误
    public static final int PASSPORT_PHONELOGIN_ERROR = -100003;
    public static final int PASSPORT_PHONEPWD_ERROR = -100004;
    // check密码是否设置错误
    public static final int PASSPORT_CHECKPWDSET_ERROR = -100015;
    public static final int PASSPORT_PERMIT_BINDTHIRD_ERROR = -100016;
    public static final int PASSPORT_PERMIT_BINDPHONE_ERROR = -100017;
    public static final int PASSPORT_PERMIT_BINDGUSET_ERROR = -100018;
    /*** 修改手机号 ***/
    public static final int PASSPORT_CHANGEPHONE_VERIFYCODE_ERROR = -100008;
    public static final int PASSPORT_CHANGEPHONE_VERIFYPWD_ERROR = -100009;
    public static final int PASSPORT_CHANGEPHONE_CHECKOTHERWAY_ERROR = -100010;
    public static final int PASSPORT_CHANGEPHONE_CHECKUSABLE_ERROR = -100011;

    /**
     * SwitchAccountHelper compares this against the detail error code, not the top-level code.
     */
    public static final int ERR_CERT_DATE_INVALID = -100030; // 证书信息错误
    public static final int PASSPORT_PERMIT_UNBIND_ERROR = -100020; // 解绑失败

    // 参数错误
    public static final int PARAMS_ERROR = -1001;
    // session expire错误
    public static final int SESSION_EXPIRED_ERROR = -1002;
    // token过期
    public static final int TOKEN_EXPIRED_ERROR = -1003;

    // token不匹配
    public static final int TOKEN_NOTMATCH_ERROR = -1004;
    // 绑定失败
    public static final int BIND_ERROR = -1005;

    // 绑定冲突
    public static final int BIND_CONFLICT = -1014;
    // 帐号数达到上限
    public static final int BIND_LIMIT = -1022;
    // 实名认证错误
    public static final int REALNAME_ERROR = -1201;
    // 已实名认证
    public static final int ERROR_ALREADY_VERIFY = -1202;

    // 游客错误
    public static final int GUEST_ERROR = -1007;
    // deviceId 错误
    public static final int DEVICEID_ERROR = -1008;
    // 授权成功后入口账号与sdk账号绑定关系校验不一致
    public static final int BIND_NOTMATCH_WITH_AUTH_ERROR = -1010;

    /**
     * Unlike most entries these codes are positive, so the sign alone does not separate errors
     * from other results.
     */
    public static final int USE_VERIFICATION_CODE_LOGIN = 1039;
    public static final int BIND_WITH_MOBILE_LOGIN_CONFLICT = 1041;

    public static final int CREATE_VISITOR_EXCEED_LIMIT = -1013;
    public static final int NOT_SET_MULTI_VISITOR_MODE = -1024;

    // 服务器错误
    public static final int SERVER_ERROR = -5000;
    /*** 绑定邮箱 ***/
    // 请求类型错误
    public static final int USER_TYPE_ERROR = -1301;
    // 一分钟内重复请求
    public static final int REQUEST_CODE_NOT_COOLED = -1302;

    // 邮箱已经绑定
    public static final int MAILBOX_HAS_BOUND = -1306;
    // 邮箱格式不合法
    public static final int EMAIL_ADDRESS_INVALID = -1307;
    // 验证码过期
    public static final int VERIFICATION_CODE_EXPIRED = -1303;

    /**
     * -1308 and -1309 sit in the email-binding block, next to the -1303 to -1305 verification
     * codes.
     */
    public static final int CAPTCHA_INPUT_MAXIMUM_DEGREE = -1308;
    // 验证码错误
    public static final int VERIFICATION_CODE_ERROR = -1304;
    public static final int MAXIMUM_NUMBER_OF_ASSOCIATIONS_REACHED = -1309;
    // 验证码错误达到上限
    public static final int CAPTCHA_INPUT_REACHES_UPPER_LIMIT = -1305;

    /*** 多帐号切换 ***/
    // 帐号切换
    public static final int SWITCH_ACCOUNT = -100000;
    /**
     * Same value as PASSPORT_AUTH_ERROR; ErrorHelper.authTriFailure uses this name to report
     * authorization failures.
     */
    public static final int AUTH_AUTHORIZATION = -100001;
    /**
     * Same value as NEED_BIND_VISITOR, which ErrorHelper.isNeedBindVisitor checks, so both names
     * match the same result.
     */
    public static final int errcode_1011 = -1011;
    public static final int SECURITY_ERROR_CODE = -4001;

    /**
     * ErrorHelper.failWithNetWorkError returns this code together with the localized network-error
     * text.
     */
    public static final int NETWORK_ERROR_CODE = -3000;
    public static final int NO_HISTORY_ACCOUNT_CODE = -16001;
    public static final int SWITCH_LOGIN_ERROR_CODE = -16002;
    public static final int AUTH_BIND_ERROR_CODE = -16003;
    /**
     * Not interchangeable with NOT_LOGIN (-109800) at the end of the class; the names and the
     * values both differ.
     */
    public static final int NOT_LOING = -1;
    /**** 更换手机号相关 ****/
    public static final int CHANGE_NUMBER_HAS_BOUND_ERROR = -1401;
    public static final int ORIGIN_NUMBER_NOT_MATCH_ERROR = -1402;
    public static final int ORIGIN_NUMBER_TICKET_ERROR = -1403;
    public static final int NEW_NUMBER_TICKET_ERROR = -1404;

    // 需要绑定游客
    public static final int NEED_BIND_VISITOR = -1011;

    public static final int MULTI_LOGIN_TOUCHMAX = -1012;
    /**
     * 频繁登录
     */
    public static final int FREQUENT_VISITS = 7;

    public static final int KICK = -4002;
    public static final int CANCEL_AUTH_RISK = -4003;

    public static final int OAUTH_LOGIN_SHARK_TO_LOGIN_MAIN = 2032;

    /**
     * The seven codes -1511 to -1517 form one contiguous run, and DEREGISTERING (-1503) is kept in
     * the same group.
     */
    public static final int RISK_NOBALANCE_NOTHIRD = -1511;
    public static final int RISK_BALANCE_NOTHIRD = -1512;
    public static final int RISK_NOBALANCE_THIRD = -1513;
    public static final int RISK_BALANCE_THIRD = -1514;
    public static final int NORISK_BALANCE_NOTHIRD = -1515;
    public static final int NORISK_BALANCE_THIRD = -1516;
    public static final int NORISK_NOBALANCE_THIRD = -1517;
    public static final int DEREGISTERING = -1503;
    // 抖音包在抖音还未安装时，调起抖音授权登录返回的错误码
    public static final int NOT_INSTALLED_DY = -100002;

    public static final int QUERY_PWD_IN_DEREGISTERING = 1075; // 持有人注销中，请求find_pwd
    /**
     * Shares -2 with PASSPORT_AUTHLOGIN_CANCEL; the next constant likewise repeats the value of
     * PASSPORT_VISITORLOGIN_ERROR.
     */
    public static final int VISITOR_LOGIN_CANCEL = -2;
    // 游客登录失败
    public static final int VISITOR_LOGIN_ERROR_G_CODE = -100021;
    /*********************************************继承码**************************************************************/
    public static final int CREATE_SUCCESSION_CODE_LENGTH_ERROR = -102500;                               //创建继承码长度错误
    public static final int CREATE_SUCCESSION_CODE_FORMAT_ERROR = -102501;                               //创建继承码类型错误
    public static final int CHANGE_SUCCESSION_CODE_SHARK_DIALOG_DISMISS = -102600;                       //更换继承码二次设置关闭dialog
    public static final int CHANGE_SUCCESSION_CODE_LENGTH_ERROR = -102601;                               //更换继承码二次设置长度错误
    public static final int CHANGE_SUCCESSION_CODE_FORMAT_ERROR = -102602;                               //更换继承码二次设置格式错误
    public static final int CHANGE_SUCCESSION_CODE_ACTIVITY_NULL = -102603;                              //更换继承码二次设置页面空指针
    public static final int LOGIN_SUCCESSION_CODE_SHARK_DIALOG_DISMISS = -102700;                        //继承码登录dialog关闭
    public static final int LOGIN_SUCCESSION_CODE_ACTIVITY_NULL = -102701;                               //继承码登录页activity空指针
    /**
     * These two lie outside the -102500 to -102701 succession range, so a range check on that span
     * misses them.
     */
    public static final int SUCCESSION_CODE_SHARK_SLIDER = -30001;                                       //继承码滑动错误
    public static final int SUCCESSION_CODE_SHARK_CLICK = -30002;                                        //继承码点击错误
    /*********************************************set psw hub code************************************************************/
    public static final int SET_PWD_FAIL_NOT_BIND_PHONE = -200001;
    /**
     * Continues the -2000xx block from SET_PWD_FAIL_NOT_BIND_PHONE (-200001) in steps of one.
     */
    public static final int NO_INPUT_PHONE_VERIFY_ORIGIN_PHONE = -200002;
    public static final int PHONE_NUMBER_ERROR = -200003;
    public static final int NOT_LOGIN = -109800; //未登录
}
