/*
 * Adds message feeds, posting and following on top of the read-only social queries, along with the
 * messages path and the message-kind strings. Each feed takes the signed-in owner, a timeline
 * value and an offset and limit page.
 */
package com.dormerex.services.tapler;

import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;

import java.util.List;

public interface TaplerSocialService extends TaplerSocialMiniService {
    public static final String PATH_API_MESSAGES = "messages";

    public static final String TAPLER_MESSAGE_KIND_ALL = "all";
    public static final String TAPLER_MESSAGE_KIND_FOLLOWING = "following";
    public static final String TAPLER_MESSAGE_KIND_TAPLER = "tapler";

    public List<TaplerMessage> getAllMessages(TaplerOwner owner, long timeline, int offset, int limit);

    public List<TaplerMessage> getUserMessages(TaplerOwner owner, TaplerUser user, long timeline, int offset, int limit);

    /**
     * Like the other message queries, it takes a timeline and pages with offset and limit.
     */
    public List<TaplerMessage> getUserFollowingMessages(TaplerOwner owner, TaplerUser user, long timeline, int offset, int limit);

    /**
     * Posting returns a TaplerAward, as following does, while unfollowing returns a plain success
     * flag.
     */
    public TaplerAward postMessage(TaplerOwner taplerOwner, TaplerMessage taplerMessage);

    public TaplerAward followFriend(TaplerOwner owner, TaplerUser friend);

    /**
     * Unlike followFriend, this returns no award, only true or false.
     */
    public boolean unfollowFriend(TaplerOwner owner, TaplerUser friend);
}
