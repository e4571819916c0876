/*
 * Declares account operations: device sign-in and sign-up, sign-out, profile listing by guid,
 * recovery mail, user search, availability checks, and profile and password updates. The constants
 * give the REST path segments and the string values used for gender, account kind, update kind and
 * check kind. Each operation that establishes or changes an account returns a TaplerOwner, and the
 * checks and the recovery request return booleans.
 */
package com.dormerex.services.tapler;

import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;

import java.util.List;

public interface TaplerUserService {
    public static final String PATH_API_TAPLERS = "taplers";
    public static final String PATH_API_TAPLERS_SIGN_IN = "taplers/signin";
    public static final String PATH_API_TAPLERS_SIGN_OUT = "taplers/signout";
    public static final String PATH_API_TAPLERS_SIGN_UP = "taplers/signup";
    public static final String PATH_API_TAPLERS_PASSWORD_RECOVERY = "taplers/recovery-password";
    public static final String PATH_API_TAPLERS_ACCOUNT_CHECKS = "taplers/accountchecks";

    public static final String TAPLER_GENDER_FEMALE = "female";
    public static final String TAPLER_GENDER_MALE = "male";
    public static final String TAPLER_GENDER_UNKNOWN = "unknown";

    /**
     * Account kinds: auto, register and unregister.
     */
    public static final String TAPLER_KIND_AUTO = "auto";
    public static final String TAPLER_KIND_REGISTER = "register";
    public static final String TAPLER_KIND_UNREGISTER = "unregister";

    /**
     * Update kinds: a profile change or a password change. They correspond to updateProfile and
     * changePassword.
     */
    public static final String TAPLER_UPDATE_KIND_PROFILE = "profile";
    public static final String TAPLER_UPDATE_KIND_PASSWORD = "password";

    /**
     * Check kinds for the accountchecks path; they correspond to checkEmail and checkUserName.
     */
    public static final String TAPLER_CHECK_KIND_EMAIL = "email";
    public static final String TAPLER_CHECK_KIND_USER_NAME = "username";


    /**
     * Two sign-in forms on a device: this one keys on userId, the other on email plus password.
     */
    public TaplerOwner signIn(String deviceId, String userId);

    public TaplerOwner signIn(String deviceId, String email, String password);

    public void signOut(TaplerOwner owner);

    /**
     * The first overload works from a device id alone, with createNew as a flag. The second
     * attaches a TaplerCredential to an existing owner.
     */
    public TaplerOwner signUp(String deviceId, boolean createNew);

    public TaplerOwner signUp(TaplerOwner taplerOwner, TaplerCredential taplerCredential);

    public List<TaplerOwner> getProfiles(String guid);

    public boolean requestRecoveryMail(String emailAddress);

    public List<TaplerUser> searchUsers(String phrase, int offset, int limit);

    public boolean checkEmail(String email);

    public boolean checkUserName(String userName);

    public TaplerOwner updateProfile(TaplerOwner owner);

    public TaplerOwner changePassword(TaplerOwner owner, String oldPassword, String newPassword);
}
