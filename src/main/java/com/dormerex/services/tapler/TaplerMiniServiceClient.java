/*
 * Talks to the Tapler web service: each operation builds a URL with WebServiceUrlBuilder, sends it
 * through the inherited GET or POST helpers, and turns the JSON reply into model objects through
 * the static parse methods. A single shared instance is created by initMini and then read through
 * getMiniInstace. Every array parser calls its matching object parser once per element and drops
 * null results, and parseTaplerUser fills the common user fields for plain users, friends and
 * owners alike. Sign-up, sign-in and password changes wrap the POST in
 * rememberResponse/forgetResponse so the X-Tapler-Token header can be copied into the owner's
 * credential. appendAuthToken then adds that token to later requests as the token query.
 */
package com.dormerex.services.tapler;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dormerex.model.Gender;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerBadgeType;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerType;
import com.dormerex.model.TaplerUser;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Subclass of MoboTapWebServiceClient that implements TaplerMiniService. PROP_* keys are not
 * declared here, such as PROP_ID, PROP_TYPE and PROP_ICON, and neither are PATH_* values, so they
 * come from the superclass or the interface.
 */
public class TaplerMiniServiceClient extends MoboTapWebServiceClient implements TaplerMiniService {
    /**
     * QUERY_* constants name URL query parameters added through WebServiceUrlBuilder.addQuery,
     * while the PROP_* constants below name JSON keys read from replies and written by the
     * serializers.
     */
    public static final String QUERY_APP_NAME = "appName";
    public static final String QUERY_AVATAR = "avatar";
    public static final String QUERY_AVATAR_URL = "avatarUrl";
    public static final String QUERY_CREATE_NEW = "createNew";
    public static final String QUERY_DIG_TYPE = "diggType";
    public static final String QUERY_EMAIL = "email";
    public static final String QUERY_FOLLOWING_ID = "followingId";
    public static final String QUERY_GENDER = "gender";
    public static final String QUERY_GUID = "guid";
    public static final String QUERY_KIND = "kind";
    public static final String QUERY_LAST_MODIFIED = "lastModified";
    public static final String QUERY_NEW_PASSWORD = "newpassword";
    public static final String QUERY_OLD_PASSWORD = "oldpassword";
    public static final String QUERY_PASSWORD = "password";
    public static final String QUERY_PHONE = "phone";
    public static final String QUERY_TAPLER_ID = "taplerId";
    public static final String QUERY_TOKEN = "token";
    public static final String QUERY_USERNAME = "username";
    public static final String PROP_AVATAR = "avatar";
    public static final String PROP_AVATAR_ID = "avatarId";
    public static final String PROP_BADGES = "badges";
    public static final String PROP_CAN_FOLLOW = "isFollowing";
    public static final String PROP_CREDITS = "credits";
    public static final String PROP_EMAIL = "email";
    public static final String PROP_FOLLOWER_COUNT = "followerCount";
    public static final String PROP_FOLLOWING_COUNT = "followingCount";
    public static final String PROP_GENDER = "gender";
    public static final String PROP_GUIDS = "guids";
    public static final String PROP_LATEST_MESSAGE = "latestMessage";
    public static final String PROP_LATEST_MESSAGE_TIMESTAMP = "latestMessageTimestamp";
    public static final String PROP_MESSAGE = "message";
    public static final String PROP_NICK_NAME = "nickName";
    public static final String PROP_PHONE = "phone";
    public static final String PROP_RARE = "rare";
    public static final String PROP_REFER = "refer";
    public static final String PROP_TAPLER = "tapler";
    public static final String PROP_TAPLER_ID = "taplerId";
    public static final String PROP_USER_ID = "userId";

    /**
     * Lazy singleton under the class lock. Only the first call uses apiKey and apiSecret, and any
     * later call returns the existing instance and ignores its arguments.
     */
    public static final synchronized TaplerMiniServiceClient initMini(String apiKey,
            String apiSecret) {
        if (sIntance == null) {
            sIntance = new TaplerMiniServiceClient(apiKey, apiSecret);
        }
        return sIntance;
    }

    /**
     * Fails fast with IllegalArgumentException until initMini has run, so callers must initialize
     * once before using the service.
     */
    public static final synchronized TaplerMiniServiceClient getMiniInstace() {
        if (sIntance == null) {
            throw new IllegalArgumentException("Call TaplerMiniServiceClient.init(String, String) first.");
        }
        return sIntance;
    }

    /**
     * The one shared client. It is read and written only inside the two static synchronized
     * accessors, so the class lock guards it.
     */
    private static TaplerMiniServiceClient sIntance;

    /**
     * A null owner adds no token and the request goes out without one. A non-null owner must carry
     * a credential, because getCredential() is dereferenced directly.
     */
    public static final void appendAuthToken(WebServiceUrlBuilder builder, TaplerOwner owner) {
        if (owner != null) {
            builder.addQuery(QUERY_TOKEN, owner.getCredential().getAuthToken());
        }
    }

    /**
     * Returns null for null input. Credits default to 0 when missing, because optInt is used.
     */
    protected static TaplerAward parseTaplerAward(JSONObject jobject) {
        TaplerAward result = null;
        if (jobject != null) {
            result = new TaplerAward();

            result.setUserId(StringUtil.optString(jobject, PROP_USER_ID));
            result.setCredits(jobject.optInt(PROP_CREDITS));

            // optJSONArray gives null when the key is missing or is not an array. parseUserBadges
            // turns that into an empty list, so an award's badge list is never null.
            JSONArray badgeArray = jobject.optJSONArray(PROP_BADGES);
            ArrayList<TaplerUserBadge> badgeList = parseUserBadges(badgeArray);
            result.setBadges(badgeList);
        }
        return result;
    }

    /**
     * Returns null only for null input. Every field is read with opt* calls, so missing keys yield
     * 0, false or the StringUtil default instead of throwing JSONException.
     */
    protected static TaplerBadge parseTaplerBadge(JSONObject jobject) {
        TaplerBadge badge = null;
        if (jobject != null) {
            badge = new TaplerBadge();
            badge.setId(jobject.optLong(PROP_ID));
            badge.setPublishDate(jobject.optLong(PROP_CREATION_DATE));
            badge.setLastModified(jobject.optLong(PROP_ID));
            badge.setDescription(StringUtil.optString(jobject, PROP_DESCRIPTION));
            badge.setTitle(StringUtil.optString(jobject, PROP_NAME));
            badge.setType(TaplerBadgeType.parse(StringUtil.optString(jobject, PROP_TYPE)));
            badge.setIconUrl(StringUtil.optString(jobject, PROP_ICON));
            badge.setRare(jobject.optBoolean(PROP_RARE));
            badge.setRelateApplicationPackageName(StringUtil.optString(jobject,
                    PROP_PACKAGE_NAME));
        }
        return badge;
    }

    /**
     * A null array gives a null list and an empty array gives an empty list. optJSONObject returns
     * null for entries that are not objects, so those are skipped. For example, [{...}, 5, {...}]
     * yields two badges.
     */
    protected static List<TaplerBadge> parseTaplerBadges(JSONArray jarray) {
        List<TaplerBadge> badges = null;

        if (jarray != null) {
            badges = new ArrayList<TaplerBadge>();

            JSONObject jobject;
            TaplerBadge badge;
            int totalSize = jarray.length();
            for (int i = 0; i < totalSize; i++) {
                jobject = jarray.optJSONObject(i);
                badge = parseTaplerBadge(jobject);
                if (badge != null) {
                    badges.add(badge);
                }
            }
        }

        return badges;
    }

    /**
     * Fills the shared user fields first, then sets canFollow as the negation of the isFollowing
     * flag. An already-followed user (true) gets canFollow false, and a missing flag reads as
     * false, so canFollow becomes true.
     */
    protected static TaplerFriend parseTaplerFriend(JSONObject jobject) {
        TaplerFriend friend = null;
        if (jobject != null) {
            friend = new TaplerFriend();
            parseTaplerUser(friend, jobject);

            friend.setCanFollow(!jobject.optBoolean(PROP_CAN_FOLLOW));
        }
        return friend;
    }

    /**
     * Same null and skip rules as parseTaplerBadges: a null array gives null, and non-object
     * entries are dropped.
     */
    protected static List<TaplerFriend> parseTaplerFriends(JSONArray jarray) {
        List<TaplerFriend> items = null;

        if (jarray != null) {
            items = new ArrayList<TaplerFriend>();

            JSONObject jobject;
            TaplerFriend item;
            int totalSize = jarray.length();
            for (int i = 0; i < totalSize; i++) {
                jobject = jarray.optJSONObject(i);
                item = parseTaplerFriend(jobject);
                if (item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Builds one message from a flat JSON object. The text is passed through TaplerMessageParser,
     * and the id, refer, package name and timestamp are copied with opt* defaults.
     */
    protected static TaplerMessage parseTaplerMessage(JSONObject jobject) {
        TaplerMessage message = null;
        if (jobject != null) {
            message = new TaplerMessage();

            String messageText = StringUtil.optString(jobject, PROP_MESSAGE);
            message.setMessage(TaplerMessageParser.parseMessage(messageText));
            message.setMessageId(jobject.optInt(PROP_ID));
            message.setRefer(StringUtil.optString(jobject, PROP_REFER));
            message.setRelatedAppPackageName(StringUtil.optString(jobject,
                    PROP_PACKAGE_NAME));
            message.setTimestamp(jobject.optLong(PROP_TIMESTAMP));

            String typeString = StringUtil.optString(jobject, PROP_TYPE);
            // An empty or missing type maps straight to TaplerMessageType.None without calling
            // TaplerMessageType.parse.
            if (TextUtils.isEmpty(typeString)) {
                message.setType(TaplerMessageType.None);
            } else {
                message.setType(TaplerMessageType.parse(typeString));
            }

            // The sender id comes from the taplerId key, not userId, which differs from the user
            // parsers.
            message.setUserId(StringUtil.optString(jobject, PROP_TAPLER_ID));
            message.setMessageCreator(StringUtil.optString(jobject, PROP_CREATOR));
            // The icon prefers avatar and falls back to icon only when avatar is empty or missing.
            // For example, {"avatar":"","icon":"abc"} gives a message icon of "abc".
            String avatar = StringUtil.optString(jobject, PROP_AVATAR);
            if (TextUtils.isEmpty(avatar)) {
                avatar = StringUtil.optString(jobject, PROP_ICON);
            }
            message.setMessageIcon(avatar);
        }
        return message;
    }

    /**
     * Public counterpart of the other array parsers, with the same rules: null in gives null out,
     * and non-object entries are skipped.
     */
    public static List<TaplerMessage> parseTaplerMessages(JSONArray jarray) {
        List<TaplerMessage> messages = null;

        if (jarray != null) {
            messages = new ArrayList<TaplerMessage>();

            JSONObject jobject;
            TaplerMessage message;
            int totalSize = jarray.length();
            for (int i = 0; i < totalSize; i++) {
                jobject = jarray.optJSONObject(i);
                message = parseTaplerMessage(jobject);
                if (message != null) {
                    messages.add(message);
                }
            }
        }

        return messages;
    }

    /**
     * Parses the user fields, then starts a fresh credential holding only that email and userId.
     * Callers fill in the device id, the auth token and sometimes the password afterwards.
     */
    public static TaplerOwner parseTaplerOwner(JSONObject jobject) {
        TaplerOwner owner = null;

        if (jobject != null) {
            owner = new TaplerOwner();
            parseTaplerUser(owner, jobject);

            TaplerCredential credential = new TaplerCredential();
            credential.setEmail(owner.getEmail());
            credential.setUserId(owner.getUserId());

            owner.setCredential(credential);
        }

        return owner;
    }

    /**
     * Null array gives null, and each element goes through parseTaplerOwner, so every owner in the
     * list has its own new credential.
     */
    public static List<TaplerOwner> parseTaplerOwners(JSONArray jarray) {
        List<TaplerOwner> owners = null;

        if (jarray != null) {
            owners = new ArrayList<TaplerOwner>();

            JSONObject jobject;
            TaplerOwner owner;
            int totalSize = jarray.length();
            for (int i = 0; i < totalSize; i++) {
                jobject = jarray.optJSONObject(i);
                owner = parseTaplerOwner(jobject);
                if (owner != null) {
                    owners.add(owner);
                }
            }
        }

        return owners;
    }

    /**
     * Allocates a TaplerUser only for non-null input, so null JSON returns null instead of an
     * empty user.
     */
    public static TaplerUser parseTaplerUser(JSONObject jobject) {
        TaplerUser user = null;
        if (jobject != null) {
            user = new TaplerUser();
            parseTaplerUser(user, jobject);
        }
        return user;
    }

    /**
     * Fills the given user in place and returns that same instance. Null JSON leaves it untouched.
     * Identity fields (id, nickname, avatar, gender, type) come from a nested "tapler" object when
     * present, and otherwise from the object itself. Credits, email, counts, phone, badges, the
     * follow flag, the latest message and guids are always read from the outer object. For
     * example, {"tapler":{"userId":"7"},"credits":10} gives userId "7" and credit 10.
     */
    protected static TaplerUser parseTaplerUser(TaplerUser user, JSONObject jobject) {
        if (jobject != null) {
            // This fallback lets the same method handle both replies that wrap the profile under
            // "tapler" and flat ones.
            JSONObject userObject = jobject.optJSONObject(PROP_TAPLER);
            if (userObject == null) {
                userObject = jobject;
            }

            String userId = StringUtil.optString(userObject, PROP_USER_ID);
            String nickName = StringUtil.optString(userObject, PROP_NICK_NAME);
            user.setUserId(userId);
            user.setAvatarId(userObject.optInt(PROP_AVATAR_ID));
            user.setAvatarUrl(StringUtil.optString(userObject, PROP_AVATAR));
            user.setCredit(jobject.optInt(PROP_CREDITS));
            // email and phone use JSONObject.optString directly, which returns an empty string
            // when the key is missing, unlike the StringUtil reads around them.
            user.setEmail(jobject.optString(PROP_EMAIL));
            user.setFolloweeCount(jobject.optInt(PROP_FOLLOWING_COUNT));
            user.setFollowerCount(jobject.optInt(PROP_FOLLOWER_COUNT));

            String gender = StringUtil.optString(userObject, PROP_GENDER);
            // Any exception from Gender.parse is absorbed, and the gender becomes Gender.Unknown,
            // so a bad gender value never aborts the whole user parse.
            try {
                user.setGender(Gender.parse(gender));
            } catch (Exception ex) {
                user.setGender(Gender.Unknown);
            }

            user.setGrantedBadges(parseUserBadges(jobject.optJSONArray(PROP_BADGES)));
            user.setNickName(nickName);
            user.setPhone(jobject.optString(PROP_PHONE));
            user.setTaplerType(TaplerType.parse(StringUtil.optString(userObject,
                    PROP_TYPE)));
            user.setCanFollow(!jobject.optBoolean(PROP_CAN_FOLLOW));

            // A latest-message object is always attached, even when the reply has none. In that
            // case its timestamp is 0 and its text is whatever TaplerMessageParser makes of the
            // missing value. The message also points back to this user.
            TaplerMessage message = new TaplerMessage();
            message.setUser(user);
            message.setTimestamp(jobject.optLong(PROP_LATEST_MESSAGE_TIMESTAMP));

            String latestMessage = StringUtil.optString(jobject, PROP_LATEST_MESSAGE);
            message.setMessage(TaplerMessageParser.parseMessage(latestMessage));
            user.setLastestMessage(message);

            // parseGuids never returns null, so guids is at least an empty array.
            user.setGuids(parseGuids(jobject.optJSONArray(PROP_GUIDS)));
        }

        return user;
    }

    public static List<TaplerUser> parseTaplerUsers(JSONArray jarray) {
        List<TaplerUser> items = null;

        if (jarray != null) {
            items = new ArrayList<TaplerUser>();

            JSONObject jobject;
            TaplerUser item;
            int totalSize = jarray.length();
            for (int i = 0; i < totalSize; i++) {
                jobject = jarray.optJSONObject(i);
                item = parseTaplerUser(jobject);
                if (item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Never returns null. A null array gives an empty list. Entries are numeric badge ids, and
     * only positive ones are kept: optInt(i, -1) turns non-numeric entries into -1. For example,
     * [3, "x", 0, 9] gives badges 3 and 9. The granted date is the device clock at parse time, not
     * a server value.
     */
    protected static ArrayList<TaplerUserBadge> parseUserBadges(JSONArray badgeArray) {
        ArrayList<TaplerUserBadge> userBadges = new ArrayList<TaplerUserBadge>();
        if (badgeArray != null) {
            TaplerUserBadge userBadge;
            int i = 0;
            int size = badgeArray.length();
            for (; i < size; i++) {
                int badgeId = badgeArray.optInt(i, -1);
                if (badgeId > 0) {
                    userBadge = new TaplerUserBadge();
                    userBadge.setBadgeId(badgeId);
                    userBadge.setGreatedDate(System.currentTimeMillis());

                    userBadges.add(userBadge);
                }
            }
        }
        return userBadges;
    }

    /**
     * Collects non-empty strings into an array, never null, with a length of 0 when the input is
     * null. For example, ["a", "", "b"] gives {"a", "b"}.
     */
    protected static String[] parseGuids(JSONArray guidArray) {
        ArrayList<String> result = new ArrayList<String>();

        if (guidArray != null) {
            int i = 0;
            int size = guidArray.length();
            for (; i < size; i++) {
                String guid = guidArray.optString(i);
                if (!TextUtils.isEmpty(guid)) {
                    result.add(guid);
                }
            }
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns null for a null message or when the stringer throws JSONException. When a stringer
     * is passed in, the message object is appended to it and the text of the whole stringer is
     * returned, so the caller must have it in a state that accepts a value.
     */
    protected static String serializeTaplerMessage(JSONStringer jstringer, TaplerMessage message) {
        String jsonString = null;

        if (message != null) {
            try {
                // A null stringer gets a fresh one, which lets the one-argument overload reuse
                // this code.
                if (jstringer == null) {
                    jstringer = new JSONStringer();
                }

                jstringer.object();

                addProperty(jstringer, PROP_TAPLER_ID, message.getUserId());
                addProperty(jstringer, PROP_PACKAGE_NAME,
                        message.getRelatedAppPackageName());
                addProperty(jstringer, PROP_TIMESTAMP, message.getTimestamp());
                addProperty(jstringer, PROP_MESSAGE, message.getMessageText());
                addProperty(jstringer, PROP_TYPE, message.getType());
                addProperty(jstringer, PROP_REFER, message.getRefer());
                addProperty(jstringer, PROP_APP_NAME, message.getRelatedAppName());
                // The avatar and icon keys are exclusive. A URL-type icon goes in avatar with icon
                // set to 0L, and any other type sends an empty avatar and the icon value under
                // icon.
                if (message.getMessageIconType() == TaplerMessage.ICON_TYPE_URL) {
                    addProperty(jstringer, PROP_AVATAR, message.getMessageIcon());
                    addProperty(jstringer, PROP_ICON, 0L);
                } else {
                    addProperty(jstringer, PROP_AVATAR, "");
                    addProperty(jstringer, PROP_ICON, message.getMessageIcon());
                }

                jstringer.endObject();
                jsonString = jstringer.toString();
            } catch (JSONException e) {
                // eat the exception
            }
        }

        return jsonString;
    }

    /**
     * Convenience overload that serializes into a fresh stringer, so the result is just this
     * message's JSON object.
     */
    protected static String serializeTaplerMessage(TaplerMessage message) {
        return serializeTaplerMessage(null, message);
    }

    /**
     * Serializes a single user into a fresh stringer. The result is null for a null user or on
     * JSONException.
     */
    public static final String serializeTaplerUser(TaplerUser user) {
        return serializeTaplerUser(null, user);
    }

    /**
     * Same shape as serializeTaplerMessage. userId must be decimal text, because Integer.valueOf
     * throws NumberFormatException for anything else, and this handler only catches JSONException.
     */
    protected static final String serializeTaplerUser(JSONStringer jstringer, TaplerUser user) {
        String jsonString = null;

        if (user != null) {
            try {
                if (jstringer == null) {
                    jstringer = new JSONStringer();
                }

                jstringer.object();

                addProperty(jstringer, PROP_USER_ID, Integer.valueOf(user.getUserId()));
                addProperty(jstringer, PROP_NICK_NAME, user.getNickName());
                addProperty(jstringer, PROP_EMAIL, user.getEmail());
                addProperty(jstringer, PROP_PHONE, user.getPhone());
                addProperty(jstringer, PROP_GENDER, user.getGender());
                addProperty(jstringer, PROP_AVATAR_ID, user.getAvatarId());
                addProperty(jstringer, PROP_AVATAR, user.getAvatarUrl());
                addProperty(jstringer, PROP_TYPE, user.getTaplerType());

                jstringer.endObject();
                jsonString = jstringer.toString();
            } catch (JSONException e) {
                // eat the exception
            }
        }

        return jsonString;
    }

    /**
     * Copies the X-Tapler-Token response header into the owner's credential. A null response or a
     * missing header leaves the existing token unchanged. The owner and its credential must be
     * non-null.
     */
    protected static void extractAuthToken(TaplerOwner owner, HttpResponse response) {
        if (response != null) {
            TaplerCredential credential = owner.getCredential();

            Header tokenHeader = response.getFirstHeader("X-Tapler-Token");
            if (tokenHeader != null) {
                credential.setAuthToken(tokenHeader.getValue());
            }
        }
    }

    /**
     * Protected so the shared instance is normally obtained through initMini. Subclasses can still
     * construct it directly.
     */
    protected TaplerMiniServiceClient(String apiKey, String apiSecret) {
        super(apiKey, apiSecret, SERVICE_NAME, SERVICE_VERSION);
    }

    /**
     * The three postContentForAward overloads differ only in the body sent: none, a given
     * HttpEntity, or a JSON string. Each decodes the reply as an object and returns null when
     * decoding yields null.
     */
    protected TaplerAward postContentForAward(String url) {
        HttpEntity result = postContentForResult(url);
        JSONObject content = decodeEntityAsJSONObject(result);

        return parseTaplerAward(content);
    }

    protected TaplerAward postContentForAward(String url, HttpEntity entity) {
        HttpEntity result = postContentForResult(url, entity);
        JSONObject content = decodeEntityAsJSONObject(result);

        return parseTaplerAward(content);
    }

    protected TaplerAward postContentForAward(String url, String jsonString) {
        HttpEntity result = postContentForResult(url, jsonString);
        JSONObject content = decodeEntityAsJSONObject(result);

        return parseTaplerAward(content);
    }

    /**
     * Fetches the badge list, passing the caller's timestamp as the lastModified query. The result
     * is null when the reply is not a JSON array.
     */
    @Override
    public List<TaplerBadge> getBadges(long lastModifyDate) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_BADGES);
        builder.addQuery(QUERY_LAST_MODIFIED, lastModifyDate);
        String url = builder.build();

        JSONArray result = getUrlAsJSONArray(url);
        return parseTaplerBadges(result);
    }

    /**
     * Requests one page of the user's followings at taplers/{userId}/followings. The parsed page
     * is stored into the user at startIndex before being returned, so the user's cached list stays
     * in step with paging.
     */
    @Override
    public List<TaplerFriend> getUserFollowings(TaplerUser user, int startIndex, int resultSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath(PATH_API_FOLLOWINGS);
        appendResultSizePagingQueries(builder, startIndex, resultSize);
        String url = builder.build();

        JSONArray result = getUrlAsJSONArray(url);
        List<TaplerFriend> items = parseTaplerFriends(result);
        user.addFollowees(startIndex, items);
        return items;
    }

    /**
     * Mirror of getUserFollowings for the followers path. Results go into the user through
     * addFollowers at the same startIndex.
     */
    @Override
    public List<TaplerFriend> getUserFollowers(TaplerUser user, int startIndex, int resultSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath(PATH_API_FOLLOWERS);
        appendResultSizePagingQueries(builder, startIndex, resultSize);
        String url = builder.build();

        JSONArray result = getUrlAsJSONArray(url);
        List<TaplerFriend> items = parseTaplerFriends(result);
        user.addFollowers(startIndex, items);
        return items;
    }

    /**
     * Fetches the social profile by taplerId, passing the owner's token when an owner is given.
     * The parsed data is merged into the passed user, and that same instance is returned, not a
     * new object.
     */
    @Override
    public TaplerUser getUserDetail(TaplerOwner owner, TaplerUser user) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(PATH_API_TAPLERS_SOCIALS);
        builder.addQuery(QUERY_TAPLER_ID, user.getUserId());
        appendAuthToken(builder, owner);
        String url = builder.build();

        JSONObject result = getUrlAsJSONObject(url);
        TaplerUser newUser = parseTaplerUser(result);
        user.mergeOnlineData(newUser);

        return user;
    }

    /**
     * The lookup is by username. The GET sits between rememberResponse and forgetResponse so the
     * raw status can be checked after the body is read.
     */
    @Override
    public TaplerUser getUserDetail(TaplerOwner owner, String username) throws TaplerNotFoundException {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(PATH_API_TAPLERS_SOCIALS);
        builder.addQuery(QUERY_USERNAME, username);
        appendAuthToken(builder, owner);
        String url = builder.build();

        rememberResponse(url);
        JSONObject result = getUrlAsJSONObject(url);
        HttpResponse response = forgetResponse(url);
        // A 404 status becomes TaplerNotFoundException. When no response was kept, parsing goes
        // ahead, and a null result yields a null user.
        if (response != null) {
            if (HttpStatus.SC_NOT_FOUND == response.getStatusLine().getStatusCode()) {
                throw new TaplerNotFoundException(username);
            }
        }
        TaplerUser user = parseTaplerUser(result);

        return user;
    }

    /**
     * Keyword search with paging. No auth token is added, and a reply that is not an array gives a
     * null list.
     */
    @Override
    public List<TaplerUser> searchUsers(String keyword, int startIndex, int resultSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.addQuery(QUERY_QUERY, keyword);
        appendResultSizePagingQueries(builder, startIndex, resultSize);
        String url = builder.build();

        JSONArray result = getUrlAsJSONArray(url);
        List<TaplerUser> items = parseTaplerUsers(result);
        return items;
    }

    /**
     * Registered sign-up. The profile fields come from newOwner and the secrets and device id from
     * credential. The parsed owner is merged into newOwner, and that same object is returned.
     */
    @Override
    public TaplerOwner signUp(TaplerOwner newOwner, TaplerCredential credential) {
        WebServiceUrlBuilder builder = newUrlBuilder(true);
        builder.appendPath(PATH_API_TAPLERS_SIGN_UP);
        builder.addQuery(QUERY_KIND, TAPLER_KIND_REGISTER);
        builder.addQuery(QUERY_TAPLER_ID, credential.getUserId());
        builder.addQuery(QUERY_USERNAME, newOwner.getNickName());
        builder.addQuery(QUERY_PASSWORD, credential.getPassword());
        builder.addQuery(QUERY_EMAIL, credential.getEmail());
        builder.addQuery(QUERY_GENDER, newOwner.getGender());
        builder.addQuery(QUERY_AVATAR, newOwner.getAvatarId());
        builder.addQuery(QUERY_AVATAR_URL, newOwner.getAvatarUrl());
        builder.addQuery(QUERY_PHONE, newOwner.getPhone());
        builder.addQuery(QUERY_GUID, credential.getDeviceId());
        String url = builder.build();

        rememberResponse(url);
        HttpEntity result = postContentForResult(url);
        JSONObject jresult = decodeEntityAsJSONObject(result);
        TaplerOwner owner = parseTaplerOwner(jresult);
        newOwner.mergeFrom(owner);

        // The device id is copied after the merge, so it survives whatever mergeFrom does to the
        // credential. The token is extracted last, from the kept response.
        TaplerCredential newCredential = newOwner.getCredential();
        newCredential.setDeviceId(credential.getDeviceId());

        HttpResponse response = forgetResponse(url);
        extractAuthToken(newOwner, response);

        return newOwner;
    }

    /**
     * Sign-up with only a device guid (the unregistered kind). createNew is passed as a query
     * flag.
     */
    @Override
    public TaplerOwner signUp(String deviceId, boolean createNew) {
        WebServiceUrlBuilder builder = newUrlBuilder(true);
        builder.appendPath(PATH_API_TAPLERS_SIGN_UP);
        builder.addQuery(QUERY_KIND, TAPLER_KIND_UNREGISTER);
        builder.addQuery(QUERY_GUID, deviceId);
        builder.addQuery(QUERY_CREATE_NEW, createNew);
        String url = builder.build();

        rememberResponse(url);
        HttpEntity result = postContentForResult(url);
        JSONObject content = decodeEntityAsJSONObject(result);

        TaplerOwner user = parseTaplerOwner(content);

        // Device id and token are set only when parsing produced an owner, and a null reply is
        // returned as null.
        if (user != null) {
            TaplerCredential credential = user.getCredential();
            credential.setDeviceId(deviceId);

            HttpResponse response = forgetResponse(url);
            extractAuthToken(user, response);
        }
        return user;
    }

    /**
     * Device-based sign-in for an existing userId. It follows the same parse, set device id and
     * extract token sequence as the anonymous sign-up.
     */
    @Override
    public TaplerOwner signIn(String deviceId, String userId) {
        WebServiceUrlBuilder builder = newUrlBuilder(true);
        builder.appendPath(PATH_API_TAPLERS_SIGN_IN);
        builder.addQuery(QUERY_KIND, TAPLER_KIND_UNREGISTER);
        builder.addQuery(QUERY_TAPLER_ID, userId);
        builder.addQuery(QUERY_GUID, deviceId);
        String url = builder.build();

        rememberResponse(url);
        HttpEntity result = postContentForResult(url);
        JSONObject content = decodeEntityAsJSONObject(result);

        TaplerOwner user = parseTaplerOwner(content);

        if (user != null) {
            TaplerCredential credential = user.getCredential();
            credential.setDeviceId(deviceId);

            HttpResponse response = forgetResponse(url);
            extractAuthToken(user, response);
        }
        return user;
    }

    /**
     * Email and password sign-in. On success the credential also keeps the password and email that
     * were sent, alongside the device id and the token from the response header.
     */
    @Override
    public TaplerOwner signIn(String deviceId, String email, String password) {
        WebServiceUrlBuilder builder = newUrlBuilder(true);
        builder.appendPath(PATH_API_TAPLERS_SIGN_IN);
        builder.addQuery(QUERY_KIND, TAPLER_KIND_REGISTER);
        builder.addQuery(QUERY_EMAIL, email);
        builder.addQuery(QUERY_PASSWORD, password);
        builder.addQuery(QUERY_GUID, deviceId);
        String url = builder.build();

        rememberResponse(url);
        HttpEntity result = postContentForResult(url);
        JSONObject content = decodeEntityAsJSONObject(result);

        TaplerOwner user = parseTaplerOwner(content);

        if (user != null) {
            TaplerCredential credential = user.getCredential();
            credential.setDeviceId(deviceId);
            credential.setPassword(password);
            credential.setEmail(email);

            HttpResponse response = forgetResponse(url);
            extractAuthToken(user, response);
        }
        return user;
    }

    /**
     * Posts profile changes for the owner: gender and phone always, plus the avatar when it is
     * flagged as changed. The reply is merged back into the same owner, which is returned.
     */
    @Override
    public TaplerOwner updateProfile(TaplerOwner owner) {
        WebServiceUrlBuilder builder = newUrlBuilder(true);
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(owner.getUserId());
        builder.addQuery(QUERY_KIND, TAPLER_UPDATE_KIND_PROFILE);
        builder.addQuery(QUERY_GENDER, owner.getGender().toString());

        HttpEntity entity = null;

        if (owner.isAvatarChanged()) {
            int avatarId = owner.getAvatarId();
            String avatarUrl = owner.getAvatarUrl();

            // A non-empty avatarUrl is treated as a local file path, and the file itself becomes
            // the POST body.
            if (!TextUtils.isEmpty(avatarUrl)) {
                File filePath = new File(avatarUrl);

                // Decode only the bounds to learn the image's MIME type
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the header, so no pixels are allocated, but it is
                // enough to fill outMimeType. outMimeType stays null when the file cannot be
                // decoded, and the FileEntity then has no content type.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(avatarUrl, options);

                entity = new FileEntity(filePath, options.outMimeType);
            }

            // Without a file body, a positive avatarId is sent instead, with an empty avatarUrl.
            // An avatarId of 0 or less sends no avatar fields at all.
            if (entity == null && avatarId > 0) {
                builder.addQuery(QUERY_AVATAR, owner.getAvatarId());
                builder.addQuery(QUERY_AVATAR_URL, "");
            }

            // The change flag is cleared while the request is being built, before the POST runs,
            // so it no longer reflects whether the upload succeeded.
            owner.clearAvatarChanges();
        }

        builder.addQuery(QUERY_PHONE, owner.getPhone());
        appendAuthToken(builder, owner);
        String url = builder.build();

        // The entity exists only when an avatar file was attached. Otherwise the request is a POST
        // with no body.
        HttpEntity result;
        if (entity != null) {
            result = postContentForResult(url, entity);
        } else {
            result = postContentForResult(url);
        }
        JSONObject content = decodeEntityAsJSONObject(result);

        TaplerOwner newOwner = parseTaplerOwner(content);
        owner.mergeFrom(newOwner);
        return owner;
    }

    /**
     * Changes the password through query parameters with the owner's current token. The reply is
     * merged into the owner, and the token is then refreshed from the response header.
     */
    @Override
    public TaplerOwner changePassword(TaplerOwner owner, String oldPassword, String newPassword) {
        WebServiceUrlBuilder builder = newUrlBuilder(true);
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(owner.getUserId());
        builder.addQuery(QUERY_KIND, TAPLER_UPDATE_KIND_PASSWORD);
        builder.addQuery(QUERY_OLD_PASSWORD, oldPassword);
        builder.addQuery(QUERY_NEW_PASSWORD, newPassword);
        appendAuthToken(builder, owner);
        String url = builder.build();

        rememberResponse(url);
        HttpEntity result = postContentForResult(url);
        JSONObject content = decodeEntityAsJSONObject(result);

        TaplerOwner newOwner = parseTaplerOwner(content);
        owner.mergeFrom(newOwner);

        HttpResponse response = forgetResponse(url);
        extractAuthToken(owner, response);
        return owner;
    }

    /**
     * Posts the sign-out for this user and device with the current token. postContent's result is
     * ignored, and the owner's local credential is not changed here.
     */
    @Override
    public void signOut(TaplerOwner owner) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS_SIGN_OUT);
        builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
        builder.addQuery(QUERY_GUID, owner.getCredential().getDeviceId());
        appendAuthToken(builder, owner);
        String url = builder.build();

        postContent(url);
    }

    /**
     * Lists all profiles tied to a device guid. Each element becomes a TaplerOwner with a fresh
     * credential that holds only email and userId.
     */
    @Override
    public List<TaplerOwner> getProfiles(String guid) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.addQuery(QUERY_GUID, guid);
        String url = builder.build();

        JSONArray result = getUrlAsJSONArray(url);
        List<TaplerOwner> items = parseTaplerOwners(result);
        return items;
    }

    /**
     * Returns the boolean decoded from the reply body for the given username. No token is sent.
     */
    @Override
    public boolean checkUserName(String username) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS_ACCOUNT_CHECKS);
        builder.addQuery(QUERY_KIND, TAPLER_CHECK_KIND_USER_NAME);
        builder.addQuery(QUERY_USERNAME, username);
        String url = builder.build();

        HttpEntity result = postContentForResult(url);
        return decodeEntityAsBoolean(result);
    }

    /**
     * Same as checkUserName, but the email kind is checked and the value is sent under the email
     * query.
     */
    @Override
    public boolean checkEmail(String email) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS_ACCOUNT_CHECKS);
        builder.addQuery(QUERY_KIND, TAPLER_CHECK_KIND_EMAIL);
        builder.addQuery(QUERY_EMAIL, email);
        String url = builder.build();

        HttpEntity result = postContentForResult(url);
        return decodeEntityAsBoolean(result);
    }

    /**
     * Asks for a recovery mail for the email and returns postContent's boolean directly. No reply
     * body is parsed.
     */
    @Override
    public boolean requestRecoveryMail(String email) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS_PASSWORD_RECOVERY);
        builder.addQuery(QUERY_EMAIL, email);
        String url = builder.build();

        return postContent(url);
    }
}
