/*
 * Declares the app-related Tapler operations: app list backups, check-ins, digs and buries, social
 * counts, and comment and message paging. It also holds the URL path segments and dig-type codes
 * that TaplerServiceClient uses to build its requests.
 */
package com.dormerex.services.tapler;

import com.dormerex.model.AppSocialInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.DigInfo;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;

import java.util.List;

public interface TaplerApplicationService extends TaplerApplicationMiniService {

    public List<AppSuite> getBackupLists(TaplerUser owner);

    public AppSuite backupAppList(TaplerUser owner, AppSuite packingList);

    public TaplerAward checkIn(TaplerOwner owner, String packageName, String applicationName);

    /**
     * Targets one app by package name; digType takes one of the TAPLER_DIG_TYPE codes below.
     */
    public AppSocialInfo dig(TaplerOwner owner, String packageName, int digType);

    /**
     * Same as the package overload, but targets a list id instead.
     */
    public AppSocialInfo dig(TaplerOwner owner, int listId, int digType);

    public DigInfo getDigInfo(TaplerOwner owner, String packageName);

    public AppSocialInfo getAppSocialInfo(String packageName);

    /**
     * timeline, startIndex and resultSize are sent by the client as query parameters through
     * appendMessageQueries.
     */
    public List<TaplerMessage> getAppComments(String packageName,
            long timeline, int startIndex, int resultSize);

    public List<TaplerMessage> getAppMessages(String packageName,
            long timeline, int startIndex, int resultSize);

    public TaplerAward postComment(TaplerOwner owner, String packageName, TaplerMessage comment);

    /**
     * The client joins these segments into paths such as apps/{package}/socials,
     * apps/{package}/comments and apps/{package}/messages.
     */
    static final String PATH_API_TAPLER_APP = "apps";

    static final String PATH_API_TAPLER_APP_SOCIALS = "socials";

    /**
     * Appended after a user id, as in {taplers path}/{id}/checkins and {taplers path}/{id}/diggs.
     */
    static final String PATH_API_TAPLERS_CHECK_IN = "checkins";

    static final String PATH_API_TAPLERS_DIG = "diggs";

    static final String PATH_API_TAPLER_APP_COMMENTS = "comments";

    static final String PATH_API_TAPLER_APP_MESSAGES = "messages";

    /**
     * Passed unchanged as the dig-type query value.
     */
    static final int TAPLER_DIG_TYPE_DIG = 1;

    static final int TAPLER_DIG_TYPE_BURY = 2;

}
