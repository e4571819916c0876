/*
 * Models one activity message: who sent it, its text in a raw and a displayed form, an icon given
 * as a URL or an avatar id, its type, related app, references and time. The String form of
 * setMessage runs the text through TaplerMessageParser, keeping the raw text, the parsed display
 * text and the comma-joined references it finds, while the CharSequence form stores the text
 * unparsed. The constructor taking an owner builds a PostComment stamped with the current time.
 */
package com.dormerex.model;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ArrayUtils;

import java.io.Serializable;

public class TaplerMessage implements Serializable {
    private static final long serialVersionUID = -6530771294062452375L;
    /**
     * Values of mMessageIconType, chosen by setMessageIcon.
     */
    public static final int ICON_TYPE_URL = 0;
    public static final int ICON_TYPE_AVATAR_ID = 1;

    private int mMessageId;
    private CharSequence mMessage;
    private String mMessageIcon;
    private String mMessageCreator;
    private int mMessageIconType;
    private String mUserId;
    private TaplerUser mUser;
    private String mMessageText;
    private String mRelatedAppPackageName;
    private String mRelatedAppName;
    private String mRefer;
    private TaplerMessageType mType = TaplerMessageType.None;
    private long mTimestamp;

    public TaplerMessage() {

    }

    public TaplerMessage(TaplerOwner user, String message) {
        mUser = user;
        if (user != null) {
            mUserId = user.getUserId();
        }
        mTimestamp = System.currentTimeMillis();
        mType = TaplerMessageType.PostComment;
        // message is a String, so this calls the parsing overload and also fills mRefer.
        setMessage(message);
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public String getMessageText() {
        return mMessageText;
    }

    public String getMessageIcon() {
        return mMessageIcon;
    }

    public int getMessageIconType() {
        return mMessageIconType;
    }

    /**
     * Null and empty icons are URL type; checking emptiness first matters because isDigitsOnly
     * treats an empty string as all digits. For example "12" gives ICON_TYPE_AVATAR_ID and "a12"
     * gives ICON_TYPE_URL.
     */
    public void setMessageIcon(String icon) {
        // a purely numeric icon is an avatar id, anything else a url
        mMessageIconType = !TextUtils.isEmpty(icon) && TextUtils.isDigitsOnly(icon) ? ICON_TYPE_AVATAR_ID : ICON_TYPE_URL;
        mMessageIcon = icon;
    }

    public String getMessageCreator() {
        // The fallback is stored in the field, so a later setUser or setUserId does not change it;
        // with no user id it reads "Taplernull".
        if (TextUtils.isEmpty(mMessageCreator))
            mMessageCreator = "Tapler" + mUserId;
        return mMessageCreator;
    }

    public void setMessageCreator(String creator) {
        mMessageCreator = creator;
    }

    public TaplerUser getUser() {
        return mUser;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public CharSequence getTimeSpan() {
        // Measured from the current clock on each call, so the same message yields a newer span as
        // time passes.
        return DateUtils.getRelativeTimeSpanString(mTimestamp, System.currentTimeMillis(), 0L,
                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public void setUser(TaplerUser user) {
        mUser = user;
        // A null user keeps the previous user id.
        if (user != null) {
            mUserId = user.getUserId();
        }
    }

    public final int getMessageId() {
        return mMessageId;
    }

    public final void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public final String getUserId() {
        return mUserId;
    }

    public final void setUserId(String userId) {
        mUserId = userId;
    }

    public final String getRelatedAppPackageName() {
        return mRelatedAppPackageName;
    }

    public final void setRelatedAppPackageName(String relatedAppPackageName) {
        mRelatedAppPackageName = relatedAppPackageName;
    }

    public final String getRefer() {
        return mRefer;
    }

    public final void setRefer(String refer) {
        mRefer = refer;
    }

    public final TaplerMessageType getType() {
        return mType;
    }

    public final void setType(TaplerMessageType type) {
        mType = type;
    }

    /**
     * No parsing here: mRefer keeps its old value and a null text becomes empty.
     */
    public void setMessage(CharSequence messageText) {
        if (messageText == null) {
            messageText = "";
        }
        mMessageText = messageText.toString();
        mMessage = messageText;
    }

    public void setMessage(String message) {
        if (message == null) {
            message = "";
        }

        // preserve original message content
        mMessageText = message;

        // parse the message text
        TaplerMessageParser parser = new TaplerMessageParser();
        mMessage = parser.parse(message);
        mRefer = ArrayUtils.join(parser.getReffers(), ",");
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public String getRelatedAppName() {
        return mRelatedAppName;
    }

    public void setRelatedAppName(String relatedAppName) {
        mRelatedAppName = relatedAppName;
    }

    @Override
    public String toString() {
        // Reads the creator field directly, so the fallback from getMessageCreator only shows once
        // that getter has been called.
        return String.format("%s : %s (@ %s)", mMessageCreator, mMessage, getTimeSpan());
    }
}
