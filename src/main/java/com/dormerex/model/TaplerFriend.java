/*
 * A friend's profile that can be filled in from another user record, plus a shared lookup table
 * that hands friend objects around by string key. mergeUserInfo copies a field only when the other
 * record has it set, so partial data does not wipe what is already known.
 */
package com.dormerex.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class TaplerFriend extends TaplerUser implements Serializable {
    private static final long serialVersionUID = 8690361127407719448L;

    /**
     * Null objects, empty strings and zero numbers count as unset and are skipped, so a count that
     * truly dropped to 0 or a cleared field is not carried over by this merge. For example,
     * another user with nick name "" and credit 5 changes only the credit here.
     */
    public void mergeUserInfo(TaplerUser other) {
        if (other == null) {
            return;
        }

        if (other.getAvatar() != null)
            setAvatar(other.getAvatar());

        if (other.getAvatarId() != 0)
            setAvatarId(other.getAvatarId());

        if (!TextUtils.isEmpty(other.getAvatarUrl()))
            setAvatarUrl(other.getAvatarUrl());

        if (other.getCredit() != 0)
            setCredit(other.getCredit());

        if (!TextUtils.isEmpty(other.getEmail()))
            setEmail(other.getEmail());

        if (other.getFolloweeCount() != 0)
            setFolloweeCount(other.getFolloweeCount());

        if (other.getFollowees() != null)
            setFollowees(other.getFollowees());

        if (other.getFollowerCount() != 0)
            setFollowerCount(other.getFollowerCount());

        if (other.getFollowers() != null)
            setFollowers(other.getFollowers());

        if (other.getFollowingNews() != null)
            setFollowingNews(other.getFollowingNews());

        if (other.getGender() != null)
            setGender(other.getGender());

        if (other.getGrantedBadges() != null)
            setGrantedBadges(other.getGrantedBadges());

        if (other.getLastestMessage() != null)
            setLastestMessage(other.getLastestMessage());

        if (!TextUtils.isEmpty(other.getNickName()))
            setNickName(other.getNickName());

        if (other.getPersonalNews() != null)
            setPersonalNews(other.getPersonalNews());

        if (!TextUtils.isEmpty(other.getPhone()))
            setPhone(other.getPhone());

        if (other.getTaplerType() != null)
            setTaplerType(other.getTaplerType());

        if (!TextUtils.isEmpty(other.getUserId()))
            setUserId(other.getUserId());
    }

    /**
     * Static and unsynchronized; nothing in this class removes entries, so each stays until its
     * key is put again.
     */
    private static HashMap<String, TaplerFriend> sIntentCache = new HashMap<String, TaplerFriend>();

    public static void putIntent(String key, TaplerFriend value) {
        sIntentCache.put(key, value);
    }

    public static TaplerFriend getIntentExtra(String key) {
        return sIntentCache.get(key);
    }
}
