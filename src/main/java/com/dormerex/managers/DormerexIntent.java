package com.dormerex.managers;

/**
 * Intent actions and extra keys used between components. Senders and receivers must use these
 * exact strings.
 */
public class DormerexIntent {
    /**
     * 注册或者登录成功后发出的intent。
     */
    public static final String INTENT_ACCOUNT_SIGN_IN = "intent.action.dormerex.signin";

    /**
     * 退出用户成功后发出的intent。
     */
    public static final String INTENT_ACCOUNT_SIGN_OUT = "intent.action.dormerex.signout";

    /**
     * The signature-level permission that a receiver of the sign-in and sign-out intents must hold,
     * since they carry the account's password and token.
     */
    public static final String PERMISSION_ACCOUNT_SYNC = "com.dormerex.permission.ACCOUNT_SYNC";

    /**
     * 用于通知更新用户profile的intent。
     */
    public static final String INTENT_ACTION_UPDATE_USER_PROFILE = "intent.action.user.update";

    public static final String EXTRA_CURRENT_USER_PROFILE = "currentUserProfile";

    /**
     * 邮箱。
     */
    public static final String EXTRA_EMAIL = "account";

    /**
     * 密码
     */
    public static final String EXTRA_PASSWORD = "password";

    /**
     * Tapler token
     */
    public static final String EXTRA_TOKEN = "token";

    public static final String EXTRA_SIGNIN_STATE = "signinState";
    
    /**
     * The key string is is_registed, unlike the constant name; receivers must use the constant or
     * that exact string.
     */
    public static final String EXTRA_TAPLER_TYPE = "is_registed";

    /**
     * packageName Array.
     */
    public static final String EXTRA_PIDS = "pids";

    public static final String EXTRA_USER_ID = "userId";

    public static final String EXTRA_FOLLOW_STATE = "followState";
    
    public static final String EXTRA_PACKAGE = "package";
    
}
