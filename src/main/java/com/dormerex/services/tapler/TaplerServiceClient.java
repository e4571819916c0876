/*
 * Singleton client for the Tapler web service. It builds on TaplerMiniServiceClient and uses that
 * class's URL builder, auth and request helpers. Each call builds a URL from path segments and
 * queries, adds the owner's auth token where the operation needs one, and either reads JSON
 * through the getUrlAs helpers or posts through the postContent helpers. The parse helpers near
 * the end of the class then turn replies into model objects. init must run before getInstace, and
 * the two per-user message fetches also store their results on the TaplerUser passed in.
 */
package com.dormerex.services.tapler;

import android.text.TextUtils;

import com.dormerex.model.AppSocialInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.DigInfo;
import com.dormerex.model.DiggType;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.util.StringUtil;

import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TaplerServiceClient extends TaplerMiniServiceClient
        implements TaplerService {

    /**
     * Set by the first init call. Both accessors are static synchronized, so two threads cannot
     * create two instances.
     */
    private static TaplerServiceClient sIntance;

    /**
     * Creates the client only on the first call. Later calls return the existing client and ignore
     * the apiKey and apiSecret they were given.
     */
    public static final synchronized TaplerServiceClient init(String apiKey,
            String apiSecret) {
        if (null == sIntance) {
            sIntance = new TaplerServiceClient(apiKey, apiSecret);
        }
        return sIntance;
    }

    /**
     * Precondition: init must have run first. Otherwise this throws IllegalArgumentException
     * instead of returning null.
     */
    public static final synchronized TaplerServiceClient getInstace() {
        if (null == sIntance) {
            throw new IllegalArgumentException(
                    "Call TaplerServiceClient(String, String) first.");
        }
        return sIntance;
    }

    @Override
    public List<AppSuite> getBackupLists(TaplerUser owner) {
        return null;
    }

    @Override
    public AppSuite backupAppList(TaplerUser owner, AppSuite packingList) {
        return null;
    }

    /**
     * Posts with no body to the owner's checkins path, with the package and application names as
     * queries, and maps the reply through postContentForAward. owner must be non-null because its
     * id is read directly.
     */
    @Override
    public TaplerAward checkIn(TaplerOwner owner, String packageName,
            String applicationName) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(owner.getUserId());
        builder.appendPath(PATH_API_TAPLERS_CHECK_IN);
        builder.addQuery(QUERY_PACKAGE_NAME, packageName);
        builder.addQuery(QUERY_APP_NAME, applicationName);
        // The token must be added before build, because build fixes the URL string and anything
        // added afterwards is not sent.
        appendAuthToken(builder, owner);
        String url = builder.build();
        return postContentForAward(url);
    }

    /**
     * Posts to the owner's diggs path for one package, passing digType unchanged. The reply is
     * decoded to a JSON object, and parseAppSocialInfo turns a null object into a null result.
     */
    @Override
    public AppSocialInfo dig(TaplerOwner owner, String packageName, int digType) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(owner.getUserId());
        builder.appendPath(PATH_API_TAPLERS_DIG);
        builder.addQuery(QUERY_PACKAGE_NAME, packageName);
        builder.addQuery(QUERY_DIG_TYPE, digType);
        appendAuthToken(builder, owner);
        String url = builder.build();
        HttpEntity responseEntity = postContentForResult(url);
        JSONObject socialObject = decodeEntityAsJSONObject(responseEntity);
        AppSocialInfo socialInfo = parseAppSocialInfo(socialObject);
        return socialInfo;
    }

    /**
     * Same path, token and reply handling as the package overload; only the listId query replaces
     * the package query.
     */
    @Override
    public AppSocialInfo dig(TaplerOwner owner, int listId, int digType) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(owner.getUserId());
        builder.appendPath(PATH_API_TAPLERS_DIG);
        builder.addQuery(QUERY_LIST_ID, listId);
        builder.addQuery(QUERY_DIG_TYPE, digType);
        appendAuthToken(builder, owner);
        String url = builder.build();
        HttpEntity responseEntity = postContentForResult(url);
        JSONObject socialObject = decodeEntityAsJSONObject(responseEntity);
        AppSocialInfo socialInfo = parseAppSocialInfo(socialObject);
        return socialInfo;
    }

    /**
     * Uses the same diggs path as dig, but reads it through getUrlAsJSONObject instead of posting.
     * A null owner returns null without sending any request.
     */
    @Override
    public DigInfo getDigInfo(TaplerOwner owner, String packageName) {
        DigInfo digInfo = null;
        if (null != owner) {
            WebServiceUrlBuilder builder = newUrlBuilder();
            builder.appendPath(PATH_API_TAPLERS);
            builder.appendPath(owner.getUserId());
            builder.appendPath(PATH_API_TAPLERS_DIG);
            builder.addQuery(QUERY_PACKAGE_NAME, packageName);
            appendAuthToken(builder, owner);
            String url = builder.build();
            JSONObject digObject = getUrlAsJSONObject(url);
            digInfo = parseDigInfo(digObject);
        }
        return digInfo;
    }

    /**
     * Adds no auth token, so social counts are fetched by package name alone. The reply goes
     * through the same decode and parseAppSocialInfo path as dig.
     */
    @Override
    public AppSocialInfo getAppSocialInfo(String packageName) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLER_APP);
        urlBuilder.appendPath(packageName);
        urlBuilder.appendPath(PATH_API_TAPLER_APP_SOCIALS);
        String url = urlBuilder.build();
        HttpEntity entity = postContentForResult(url);
        JSONObject socialObject = decodeEntityAsJSONObject(entity);
        AppSocialInfo socialInfo = parseAppSocialInfo(socialObject);
        return socialInfo;
    }

    /**
     * Adds no auth token. getAppMessages below is identical except for its final messages segment.
     */
    @Override
    public List<TaplerMessage> getAppComments(String packageName,
            long timeline, int startIndex, int resultSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLER_APP);
        builder.appendPath(packageName);
        builder.appendPath(PATH_API_TAPLER_APP_COMMENTS);
        appendMessageQueries(builder, timeline, startIndex, resultSize);
        String url = builder.build();
        JSONArray messageArray = getUrlAsJSONArray(url);
        List<TaplerMessage> messages = parseTaplerMessages(messageArray);
        return messages;
    }

    @Override
    public List<TaplerMessage> getAppMessages(String packageName,
            long timeline, int startIndex, int resultSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLER_APP);
        builder.appendPath(packageName);
        builder.appendPath(PATH_API_TAPLER_APP_MESSAGES);
        appendMessageQueries(builder, timeline, startIndex, resultSize);
        String url = builder.build();
        JSONArray messageArray = getUrlAsJSONArray(url);
        List<TaplerMessage> messages = parseTaplerMessages(messageArray);
        return messages;
    }

    /**
     * Changes the caller's comment before sending it: the related package is set to packageName,
     * and the icon is set to the owner's avatar URL or, when that URL is null or empty, the avatar
     * id as text (id 7 gives "7"). The serialized comment is posted as the body.
     */
    @Override
    public TaplerAward postComment(TaplerOwner owner, String packageName,
            TaplerMessage comment) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLER_APP);
        builder.appendPath(packageName);
        builder.appendPath(PATH_API_TAPLER_APP_COMMENTS);
        comment.setRelatedAppPackageName(packageName);
        if (TextUtils.isEmpty(owner.getAvatarUrl())) {
            comment.setMessageIcon(String.valueOf(owner.getAvatarId()));
        } else {
            comment.setMessageIcon(owner.getAvatarUrl());
        }
        appendAuthToken(builder, owner);
        String url = builder.build();
        String serializedMessage = serializeTaplerMessage(comment);
        TaplerAward awardObject = postContentForAward(url, serializedMessage);
        return awardObject;
    }

    /**
     * The path uses the viewed user's id while the token is the owner's, so an owner can read
     * another user's messages. The page is handed to addPersonalNews at startIndex, so the user
     * object keeps it.
     */
    @Override
    public List<TaplerMessage> getUserMessages(TaplerOwner owner, TaplerUser user,
            long timeline, int startIndex, int resultSize) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS);
        urlBuilder.appendPath(user.getUserId());
        urlBuilder.appendPath(PATH_API_MESSAGES);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_MESSAGE_KIND_TAPLER);
        appendMessageQueries(urlBuilder, timeline, startIndex, resultSize);
        appendAuthToken(urlBuilder, owner);
        String url = urlBuilder.build();

        JSONArray messageArray = getUrlAsJSONArray(url);
        List<TaplerMessage> messages = parseTaplerMessages(messageArray);
        user.addPersonalNews(startIndex, messages);
        return messages;
    }

    /**
     * Differs from getUserMessages only in the following kind and in storing the page through
     * addFollowingNews.
     */
    @Override
    public List<TaplerMessage> getUserFollowingMessages(TaplerOwner owner,
            TaplerUser user, long timeline, int startIndex, int resultSize) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS);
        urlBuilder.appendPath(user.getUserId());
        urlBuilder.appendPath(PATH_API_MESSAGES);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_MESSAGE_KIND_FOLLOWING);
        appendMessageQueries(urlBuilder, timeline, startIndex, resultSize);
        appendAuthToken(urlBuilder, owner);
        String url = urlBuilder.build();

        JSONArray messageArray = getUrlAsJSONArray(url);
        List<TaplerMessage> messages = parseTaplerMessages(messageArray);
        user.addFollowingNews(startIndex, messages);
        return messages;
    }

    /**
     * Uses the owner's own id with the all kind. Unlike the two per-user fetches, it stores the
     * result nowhere.
     */
    @Override
    public List<TaplerMessage> getAllMessages(TaplerOwner owner, long timeline,
            int startIndex, int resultSize) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS);
        urlBuilder.appendPath(owner.getUserId());
        urlBuilder.appendPath(PATH_API_MESSAGES);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_MESSAGE_KIND_ALL);
        appendMessageQueries(urlBuilder, timeline, startIndex, resultSize);
        appendAuthToken(urlBuilder, owner);
        String url = urlBuilder.build();

        JSONArray messageArray = getUrlAsJSONArray(url);
        List<TaplerMessage> messages = parseTaplerMessages(messageArray);
        return messages;
    }

    /**
     * Posts the friend's id as a query to the owner's followings path and returns the award from
     * the reply.
     */
    @Override
    public TaplerAward followFriend(TaplerOwner owner, TaplerUser friendToFollow) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS);
        urlBuilder.appendPath(owner.getUserId());
        urlBuilder.appendPath(PATH_API_FOLLOWINGS);
        urlBuilder.addQuery(QUERY_FOLLOWING_ID,
                friendToFollow.getUserId());

        appendAuthToken(urlBuilder, owner);
        String url = urlBuilder.build();

        return postContentForAward(url);
    }

    /**
     * Uses a separate unfollowings path with the same following-id query, and returns
     * postContent's boolean instead of an award.
     */
    @Override
    public boolean unfollowFriend(TaplerOwner owner, TaplerUser friendToUnfollow) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS);
        urlBuilder.appendPath(owner.getUserId());
        urlBuilder.appendPath(PATH_API_UNFOLLOWINGS);
        urlBuilder.addQuery(QUERY_FOLLOWING_ID,
                friendToUnfollow.getUserId());

        appendAuthToken(urlBuilder, owner);
        String url = urlBuilder.build();
        return postContent(url);
    }

    /**
     * Applies the same icon rule as postComment but sets no related package, then posts the
     * serialized message to the owner's messages path.
     */
    @Override
    public TaplerAward postMessage(TaplerOwner owner, TaplerMessage message) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS);
        urlBuilder.appendPath(owner.getUserId());
        urlBuilder.appendPath(PATH_API_MESSAGES);

        if (TextUtils.isEmpty(owner.getAvatarUrl())) {
            message.setMessageIcon(String.valueOf(owner.getAvatarId()));
        } else {
            message.setMessageIcon(owner.getAvatarUrl());
        }

        appendAuthToken(urlBuilder, owner);
        String url = urlBuilder.build();
        String serializedMessage = serializeTaplerMessage(message);
        TaplerAward awardObject = postContentForAward(url, serializedMessage);
        return awardObject;
    }

    /**
     * JSON property names read by parseAppSocialInfo. QUERY_LIST_ID is the query key used by the
     * list-id dig overload.
     */
    protected static final String PROP_CHECK_IN_COUNT = "checkInCount";

    protected static final String PROP_MAYOR = "mayor";

    protected static final String PROP_DIGS = "digs";

    protected static final String PROP_BURIES = "buries";

    protected static final String QUERY_LIST_ID = "listId";

    /**
     * Returns null for null input. optInt gives 0 for any missing count, so absent fields read as
     * zero instead of failing. A missing mayor passes null on to parseTaplerUser.
     */
    protected static final AppSocialInfo parseAppSocialInfo(
            JSONObject socialObject) {
        AppSocialInfo socialInfo = null;
        if (null != socialObject) {
            socialInfo = new AppSocialInfo();
            socialInfo.setDigs(socialObject.optInt(PROP_DIGS));
            socialInfo.setBuries(socialObject.optInt(PROP_BURIES));
            socialInfo.setCheckIns(socialObject.optInt(PROP_CHECK_IN_COUNT));
            socialInfo.setMayor(parseTaplerUser(socialObject
                    .optJSONObject(PROP_MAYOR)));
        }
        return socialInfo;
    }

    /**
     * Returns null for null input. The type is read as a string and mapped through DiggType.parse,
     * and a missing tapler id becomes 0.
     */
    protected static final DigInfo parseDigInfo(JSONObject digObject) {
        DigInfo digInfo = null;
        if (null != digObject) {
            digInfo = new DigInfo();
            digInfo.setDigType(DiggType.parse(StringUtil.optString(digObject,
                    PROP_TYPE)));
            digInfo.setPackageName(StringUtil.optString(digObject, PROP_PACKAGE_NAME));
            digInfo.setTaplerId(digObject.optInt(PROP_TAPLER_ID));
        }
        return digInfo;
    }

    /**
     * Private, so init is the only way to create the client; the key and secret are passed
     * straight to the superclass.
     */
    private TaplerServiceClient(String apiKey, String apiSecret) {
        super(apiKey, apiSecret);
    }

    /**
     * timeline is always sent; paging values go through appendResultSizePagingQueries.
     */
    protected static final void appendMessageQueries(
            WebServiceUrlBuilder builder, long timeline, int startIndex,
            int resultSize) {
        builder.addQuery(QUERY_TIMELINE, timeline);
        appendResultSizePagingQueries(builder, startIndex, resultSize);
    }

}
