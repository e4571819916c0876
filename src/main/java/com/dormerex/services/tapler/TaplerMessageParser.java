/*
 * Turns plain message text into a SpannableStringBuilder in which @name, #app# and *badge*
 * references become clickable BaseURLSpans pointing at detail URIs, and also builds those URIs
 * directly. parse feeds each character to parseChar, a state machine that moves from normal text
 * into a prefix state and then into a name state. When a name ends, a span is set over just the
 * name and the full reference is recorded in mReffers. Click handling comes from static performers
 * that are shared by every span created after they are set. One parser instance holds one message
 * at a time, so getReffers reports only the latest parse.
 */
package com.dormerex.services.tapler;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class TaplerMessageParser {
    /**
     * Tracks one reference while it is being read. start is set when the name's first character is
     * appended, and end, value and path are filled in when the name closes.
     */
    static class LinkInfo {
        int start;
        int end;
        String value;
        String path;

        /**
         * Builds path?name=value with the value URL-encoded, so spaces and other reserved
         * characters survive inside the query. UTF-8 is a charset every Java runtime must support,
         * so the catch only satisfies the checked exception, and the method returns null only if
         * encoding fails.
         */
        String buildLink() {
            String link = null;
            try {
                link = String.format("%s?name=%s", path,
                        URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
            }
            return link;
        }
    }

    /**
     * Base URIs for each reference kind. The format methods and the spans built by parseChar add
     * the id, name or pname query to them.
     */
    private static final String LINK_PATH_TAPLER = "mobotap://tapler/details";
    private static final String LINK_PATH_MARKET = "mobotap://market/details";
    private static final String LINK_PATH_PACK = "mobotap://apppack/details";
    private static final String LINK_PATH_BADGE = "mobotap://badges/details";

    /**
     * Static, so every parser shares them. A span copies the performer current at its creation, so
     * setting a performer later does not change spans already built. A null performer leaves
     * URLSpan's default click behaviour in place.
     */
    private static UrlPerformer mTaplerUrlPerformer;
    private static UrlPerformer mMarketPerformer;
    private static UrlPerformer mApppackPerformer;
    private static UrlPerformer mBadgeUrlPerformer;

    public static final String QUERY_KEY_ID = "id";
    public static final String QUERY_KEY_NAME = "name";
    public static final String QUERY_KEY_PACKAGE_NAME = "pname";

    /**
     * The app and badge markers open and close a name, while @ only opens one. A doubled marker
     * such as ## or ** collapses to a single plain character.
     */
    private static final char APP_LINK_PREFIX = '#';
    private static final char APP_LINK_POSTFIX = APP_LINK_PREFIX;
    private static final char TAPLER_LINK_PREFIX = '@';
    private static final char BADGE_LINK_PREFIX = '*';
    private static final char BADGE_LINK_POSTFIX = BADGE_LINK_PREFIX;

    public static final void setTaplerUrlPerformer(UrlPerformer urlPerformer) {
        mTaplerUrlPerformer = urlPerformer;
    }

    public static final void setBadgeUrlPerformer(UrlPerformer badgePerformer) {
        mBadgeUrlPerformer = badgePerformer;
    }

    public static final void setMarketUrlPerformer(UrlPerformer marketPerformer) {
        mMarketPerformer = marketPerformer;
    }

    public static final void setAppackUrlPerformer(UrlPerformer appackPerformer) {
        mApppackPerformer = appackPerformer;
    }

    /**
     * Format uri by tapler's display name.
     */
    public static Uri formatTaplerUri(String displayName) {
        // The display name is URL-encoded first. The result is null only if encoding throws, after
        // the stack trace has been printed.
        Uri formattedUri = null;
        try {
            String uriString = String.format("%s?name=%s", LINK_PATH_TAPLER,
                    URLEncoder.encode(displayName, "utf-8"));
            formattedUri = Uri.parse(uriString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formattedUri;
    }

    /**
     * The numeric-id forms need no encoding, so they cannot fail and never return null.
     */
    public static Uri formatTaplerUri(int id) {
        String uriString = String.format("%s?id=%s", LINK_PATH_TAPLER, String.valueOf(id));
        return Uri.parse(uriString);
    }

    public static Uri formatMarketUri(String name) {
        Uri formattedUri = null;
        try {
            String uriString = String.format("%s?name=%s", LINK_PATH_MARKET,
                    URLEncoder.encode(name, "utf-8"));
            formattedUri = Uri.parse(uriString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formattedUri;
    }

    public static Uri formatBadgeUri(String name) {
        Uri formattedUri = null;
        try {
            String uriString = String.format("%s?name=%s", LINK_PATH_BADGE,
                    URLEncoder.encode(name, "utf-8"));
            formattedUri = Uri.parse(uriString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formattedUri;
    }

    public static Uri formatBadgeUri(long id) {
        String uriString = String.format("%s?id=%s", LINK_PATH_BADGE, String.valueOf(id));
        return Uri.parse(uriString);
    }

    public static Uri formatAppListUri(int id) {
        String uriString = String.format("%s?id=%s", LINK_PATH_PACK, String.valueOf(id));
        return Uri.parse(uriString);
    }

    /**
     * Uses the market path with the pname key, and the package name is inserted as given.
     */
    public static Uri formatApplicationPackageUri(String packageName) {
        String uriString = String.format("%s?pname=%s", LINK_PATH_MARKET, packageName);
        return Uri.parse(uriString);
    }

    /**
     * Uses a fresh parser on each call, so it never trips the in-progress check in parse.
     */
    public static CharSequence parseMessage(String source) {
        TaplerMessageParser parser = new TaplerMessageParser();
        return parser.parse(source);
    }

    public static boolean isTaplerNameStart(char character) {
        return Character.isLetter(character) || '_' == character;
    }

    public static boolean isTaplerNamePart(char character) {
        return isTaplerNameStart(character) || Character.isDigit(character)
                || '-' == character;
    }

    /**
     * NOT_STARTED and FINISHED are read only by the guard in parse; the other values are the
     * states parseChar switches on.
     */
    private static final int STATUS_NOT_STARTED = 0;
    private static final int STATUS_FINISHED = Integer.MAX_VALUE;
    private static final int STATUS_NORMAL = 1;
    private static final int STATUS_AT = 2;
    private static final int STATUS_IN_TAPLER_NAME = 3;
    private static final int STATUS_SHARP = 4;
    private static final int STATUS_IN_APPLICATION_NAME = 5;
    private static final int STATUS_ASTERISK = 6;
    private static final int STATUS_IN_BADGE_NAME = 7;

    private final Object mSyncObject = new Object();

    private SpannableStringBuilder mMessage;
    private LinkInfo mCurrentLink;

    private final ArrayList<String> mReffers = new ArrayList<String>();

    private int mStatus;

    /**
     * A null or empty source returns "" and leaves the previous message and referrers untouched.
     * Otherwise the builder and referrer list are replaced, so results from an earlier parse are
     * lost once a new one starts.
     */
    public final CharSequence parse(String source) {
        if (!TextUtils.isEmpty(source)) {
            int status = mStatus;
            synchronized (mSyncObject) {
                // Refuses to start while mStatus is in any state other than not-started or
                // finished.
                if (STATUS_NOT_STARTED != status && STATUS_FINISHED != status) {
                    throw new IllegalStateException(
                            "Can't call parse while another parsing is in progress. Please initiate a new instance of TaplerMessageParser.");
                }
                status = STATUS_NORMAL;
                mMessage = new SpannableStringBuilder();
                mReffers.clear();
            }
            // Parsing runs outside the lock, and the local status is threaded through parseChar
            // one character at a time.
            char[] characters = source.toCharArray();
            for (char ch : characters) {
                status = parseChar(status, ch);
            }
            synchronized (mSyncObject) {
                return mMessage;
            }
        }
        return "";
    }

    /**
     * Returns a new array copy, so callers cannot change the parser's list.
     */
    public String[] getReffers() {
        return mReffers.toArray(new String[mReffers.size()]);
    }

    /**
     * Each branch appends the character or drops it, then returns the next state. A name that has
     * not closed when the input ends gets no span and no referrer entry.
     */
    private int parseChar(int status, char ch) {
        SpannableStringBuilder message = mMessage;
        switch (status) {
            // The character is appended before it is tested, so the one that ends the name stays
            // in the text but falls outside the span. For "@bob hi", b is appended at 1, the space
            // makes the length 5, end becomes 4, the value is "bob" and the span covers [1,4). The
            // ending character is never reread as a marker: in "@bob#x#" the first # after bob is
            // plain text, and only the last # opens an app reference.
            case STATUS_IN_TAPLER_NAME:
                message.append(ch);
                if (!isTaplerNamePart(ch)) {
                    LinkInfo linkInfo = mCurrentLink;
                    if (null != linkInfo) {
                        linkInfo.end = message.length() - 1;
                        linkInfo.value = message.subSequence(linkInfo.start, linkInfo.end).toString();
                        mReffers.add(TAPLER_LINK_PREFIX + linkInfo.value);
                        linkInfo.path = LINK_PATH_TAPLER;
                        BaseURLSpan urlSpan = new BaseURLSpan(linkInfo.buildLink());
                        urlSpan.setUrlPerformer(mTaplerUrlPerformer);
                        // With INCLUSIVE_EXCLUSIVE, text later inserted at the span's start joins
                        // the link, while text inserted at its end does not.
                        message.setSpan(urlSpan, linkInfo.start, linkInfo.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    status = STATUS_NORMAL;
                    mCurrentLink = null;
                }
                break;
            // A second # right after the first is dropped and the state returns to normal, which
            // leaves one literal #. Any other character, spaces included, starts the app name.
            case STATUS_SHARP:
                if (APP_LINK_PREFIX != ch) {
                    message.append(ch);
                    status = STATUS_IN_APPLICATION_NAME;
                    LinkInfo linkInfo = new LinkInfo();
                    linkInfo.start = message.length() - 1;
                    mCurrentLink = linkInfo;
                } else {
                    status = STATUS_NORMAL;
                }
                break;
            // Spaces and other characters stay part of the app name until the closing #. For
            // "#Maps#", the name starts at 1, end is 5 (the length before the closing # is
            // appended), the span covers [1,5) and the referrer is "#Maps#".
            case STATUS_IN_APPLICATION_NAME:
                if (APP_LINK_POSTFIX == ch) {
                    LinkInfo linkInfo = mCurrentLink;
                    if (null != linkInfo) {
                        linkInfo.end = message.length();
                        linkInfo.value = message.subSequence(linkInfo.start, linkInfo.end).toString();
                        mReffers.add(APP_LINK_PREFIX + linkInfo.value + APP_LINK_PREFIX);
                        linkInfo.path = LINK_PATH_MARKET;
                        BaseURLSpan urlSpan = new BaseURLSpan(linkInfo.buildLink());
                        urlSpan.setUrlPerformer(mMarketPerformer);
                        message.setSpan(urlSpan, linkInfo.start, linkInfo.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The closing marker is appended only after the span is set, so it stays
                        // outside the link.
                        message.append(ch);
                    }
                    status = STATUS_NORMAL;
                    mCurrentLink = null;
                } else {
                    message.append(ch);
                }
                break;
            case STATUS_NORMAL:
                if (APP_LINK_PREFIX == ch) {
                    status = STATUS_SHARP;
                    message.append(ch);
                } else if (BADGE_LINK_PREFIX == ch) {
                    status = STATUS_ASTERISK;
                    message.append(ch);
                } else if (TAPLER_LINK_PREFIX == ch) {
                    status = STATUS_AT;
                    message.append(ch);
                } else {
                    message.append(ch);
                }
                break;
            // A letter or underscore starts a name. A second @ is dropped, which leaves one
            // literal @. Anything else, such as a digit, stays plain text, so "@1" is not linked.
            case STATUS_AT:
                if (isTaplerNameStart(ch)) {
                    message.append(ch);
                    status = STATUS_IN_TAPLER_NAME;
                    LinkInfo linkInfo = new LinkInfo();
                    linkInfo.start = message.length() - 1;
                    mCurrentLink = linkInfo;
                } else if (TAPLER_LINK_PREFIX == ch) {
                    status = STATUS_NORMAL;
                } else {
                    message.append(ch);
                    status = STATUS_NORMAL;
                }
                break;
            // Mirrors the # handling: ** gives one literal *, and any other character starts a
            // badge name that runs to the next *.
            case STATUS_ASTERISK:
                if (BADGE_LINK_PREFIX != ch) {
                    message.append(ch);
                    status = STATUS_IN_BADGE_NAME;
                    LinkInfo linkInfo = new LinkInfo();
                    linkInfo.start = message.length() - 1;
                    mCurrentLink = linkInfo;
                } else {
                    status = STATUS_NORMAL;
                }
                break;
            case STATUS_IN_BADGE_NAME:
                if (BADGE_LINK_POSTFIX == ch) {
                    LinkInfo linkInfo = mCurrentLink;
                    if (null != linkInfo) {
                        linkInfo.end = message.length();
                        linkInfo.value = message.subSequence(linkInfo.start, linkInfo.end).toString();
                        mReffers.add(BADGE_LINK_PREFIX + linkInfo.value + BADGE_LINK_PREFIX);
                        linkInfo.path = LINK_PATH_BADGE;
                        BaseURLSpan urlSpan = new BaseURLSpan(linkInfo.buildLink());
                        urlSpan.setUrlPerformer(mBadgeUrlPerformer);
                        message.setSpan(urlSpan, linkInfo.start, linkInfo.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        message.append(ch);
                    }
                    status = STATUS_NORMAL;
                    mCurrentLink = null;
                } else {
                    message.append(ch);
                }
                break;
        }
        // Default case: a status with no matching case comes back unchanged and the character is
        // not appended.
        return status;
    }

}
