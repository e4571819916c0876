/*
 * Profile of one user: identity, nickname, avatar, contact details, credit and counts, plus paged
 * lists of badges, personal and following news, followees and followers. Two users are equal when
 * their user ids are equal, and hashCode uses the same id. The add methods insert a later page
 * into an existing list, or store a copy of a first page. mergeOnlineData overlays a second
 * instance with the same id, field by field. An empty nickname is derived on read from a fixed
 * prefix plus the user id, and the static helpers test or undo that pattern.
 */
package com.dormerex.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaplerUser implements Serializable {
	private static final long serialVersionUID = -1525593447575161416L;

	private List<TaplerUserBadge> mGrantedBadges;
	private List<TaplerMessage> mPersonalNews;
	private List<TaplerMessage> mFollowingNews;
	private List<TaplerFriend> mFollowees;
	private List<TaplerFriend> mFollowers;

	private String mUserId = "";
	private Gender mGender = Gender.Unknown;
	private CharSequence mNickName = "";
	private TaplerMessage mLastestMessage;
	/**
	 * Transient, so Java serialization skips it and a deserialized user has no avatar drawable
	 * until setAvatar runs again. mAvatarUrl is kept.
	 */
	private transient Drawable mAvatar;
	private String mAvatarUrl = "";
	private int mCredit;
	private int mFollowerCount;
	private int mFolloweeCount;
	private String mPhone = "";
	private String mEmail = "";
	private int mAvatarId;
	private TaplerType mTaplerType = TaplerType.None;
	private boolean mCanFollow;

	private String[] mGuids;

	/**
	 * Shared by the derived nickname, isAnonymousUser and extraUserId; the two static checks
	 * compare it in lower case.
	 */
	private static final String ANONYMOUS_PREFIX = "Tapler";

	/**
	 * When both the stored list and the page exist, the page is inserted at location, which must
	 * lie between 0 and the stored size or addAll throws. Otherwise the page is stored as a copy,
	 * and a null page clears the list. The next three add methods follow the same rule.
	 */
	public final void addFollowingNews(int location, List<TaplerMessage> followingNews) {
		if (mFollowingNews != null && followingNews != null)
			this.mFollowingNews.addAll(location, followingNews);
		else
			setFollowingNews(copyOf(followingNews));
	}

	public final void addFollowees(int location, List<TaplerFriend> followees) {
		if (mFollowees != null && followees != null)
			this.mFollowees.addAll(location, followees);
		else
			setFollowees(copyOf(followees));
	}

	public final void addFollowers(int location, List<TaplerFriend> followers) {
		if (mFollowers != null && followers != null)
			this.mFollowers.addAll(location, followers);
		else
			setFollowers(copyOf(followers));
	}

	public final void addPersonalNews(int location, List<TaplerMessage> personalNews) {
		if (mPersonalNews != null && personalNews != null)
			this.mPersonalNews.addAll(location, personalNews);
		else
			setPersonalNews(copyOf(personalNews));
	}

	/** A first page is stored as a list of its own, not as the list that the caller shows. */
	private static <T> List<T> copyOf(List<T> page) {
		return page == null ? null : new ArrayList<T>(page);
	}

	/**
	 * Compares only user ids, case-sensitively, so instances with different nicknames or counts
	 * still count as equal. Null or any other type gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o == null) {
			result = false;
		} else if (o instanceof TaplerUser) {
			TaplerUser user = (TaplerUser) o;
			result = mUserId.equals(user.getUserId());
		}

		return result;
	}

	public final List<TaplerMessage> getFollowingNews() {
		return mFollowingNews;
	}

	public Drawable getAvatar() {
		return mAvatar;
	}

	public final String getAvatarUrl() {
		return mAvatarUrl;
	}

	public final int getCredit() {
		return mCredit;
	}

	public final int getFolloweeCount() {
		return mFolloweeCount;
	}

	public final List<TaplerFriend> getFollowees() {
		return mFollowees;
	}

	public final int getFollowerCount() {
		return mFollowerCount;
	}

	public final List<TaplerFriend> getFollowers() {
		return mFollowers;
	}

	public final List<TaplerUserBadge> getGrantedBadges() {
		return mGrantedBadges;
	}

	public int getGrantedBadgeCount() {
		return mGrantedBadges == null ? 0 : mGrantedBadges.size();
	}

	public final TaplerMessage getLastestMessage() {
		return mLastestMessage;
	}

	/**
	 * Fills an empty nickname from the user id on first read and keeps it; for example, id "42"
	 * yields "Tapler42". If the id is empty too, the empty nickname is returned.
	 */
	public final CharSequence getNickName() {
		if (TextUtils.isEmpty(mNickName) && !TextUtils.isEmpty(mUserId))
			mNickName = formatTaplerNickName(mUserId);		
		
		return mNickName;
	}

	public final List<TaplerMessage> getPersonalNews() {
		return mPersonalNews;
	}

	public final Gender getGender() {
		return mGender;
	}

	public final String getUserId() {
		return mUserId;
	}

	public String[] getGuids() {
		return mGuids;
	}

	@Override
	public int hashCode() {
		return mUserId.hashCode();
	}

	public final void setFollowingNews(List<TaplerMessage> followingNews) {
		this.mFollowingNews = followingNews;
	}

	public void setAvatar(Drawable avatar) {
		this.mAvatar = avatar;
	}

	public final void setAvatarUrl(String avatarUrl) {
		this.mAvatarUrl = avatarUrl;
	}

	public final void setCredit(int credit) {
		this.mCredit = credit;
	}

	public void setGuids(String[] guids) {
		this.mGuids = guids;
	}

	public void increaseCredit(int credit) {
		this.mCredit += credit;
	}

	/**
	 * Appends only to an existing badge list. If either list is null nothing changes, unlike the
	 * add methods, which store a copy.
	 */
	public void mergeBadges(List<TaplerUserBadge> grantedBadges) {
		if (mGrantedBadges != null && grantedBadges != null) {
			this.mGrantedBadges.addAll(grantedBadges);
		}
	}

	public final void setFolloweeCount(int followeeCount) {
		this.mFolloweeCount = followeeCount;
	}

	public final void setFollowees(List<TaplerFriend> followees) {
		this.mFollowees = followees;
	}

	public final void setFollowerCount(int followerCount) {
		this.mFollowerCount = followerCount;
	}

	public final void setFollowers(List<TaplerFriend> followers) {
		this.mFollowers = followers;
	}

	public final void setGrantedBadges(List<TaplerUserBadge> grantedBadges) {
		this.mGrantedBadges = grantedBadges;
	}

	public final void setLastestMessage(TaplerMessage lastestMessage) {
		this.mLastestMessage = lastestMessage;
	}

	public final void setNickName(CharSequence nickName) {
		this.mNickName = nickName;
	}

	public final void setPersonalNews(List<TaplerMessage> personalNews) {
		this.mPersonalNews = personalNews;
	}

	public final void setGender(Gender gender) {
		this.mGender = gender;
	}

	public final void setUserId(String userId) {
		this.mUserId = userId;
	}

	/**
	 * Reads the field directly, so the nickname derived by getNickName shows up only after that
	 * getter has run once.
	 */
	public String toString() {
		return mNickName.toString();
	}

	/**
	 * Applies only when the ids match, ignoring case. Credit and counts are taken only when above
	 * zero; email, phone and nickname only when non-empty; other references when non-null, so an
	 * avatar URL of "" still replaces the current one. Lists are assigned rather than copied, so
	 * both users then share them. The avatar drawable and user id are never taken, and the follow
	 * flag is always overwritten.
	 */
	public final void mergeOnlineData(TaplerUser user) {
		if (user != null && mUserId.equalsIgnoreCase(user.mUserId)) {

			if (user.mAvatarId > 0)
				setAvatarId(user.mAvatarId);

			if (user.mAvatarUrl != null)
				this.setAvatarUrl(user.mAvatarUrl);

			if (user.mCredit > 0)
				this.mCredit = user.mCredit;

			if (!TextUtils.isEmpty(user.mEmail))
				this.mEmail = user.mEmail;

			if (user.mFolloweeCount > 0)
				this.mFolloweeCount = user.mFolloweeCount;

			if (user.mFollowees != null)
				this.mFollowees = user.mFollowees;

			if (user.mFollowerCount > 0)
				this.mFollowerCount = user.mFollowerCount;

			if (user.mFollowers != null)
				this.mFollowers = user.mFollowers;

			if (user.mFollowingNews != null)
				this.mFollowingNews = user.mFollowingNews;

			if (user.mGender != null)
				this.setGender(user.mGender);

			if (user.mGrantedBadges != null)
				this.setGrantedBadges(user.mGrantedBadges);

			if (user.mLastestMessage != null)
				this.mLastestMessage = user.mLastestMessage;

			if (!TextUtils.isEmpty(user.mNickName))
				this.mNickName = user.mNickName;

			if (user.mPersonalNews != null)
				this.mPersonalNews = user.mPersonalNews;

			if (!TextUtils.isEmpty(user.mPhone))
				this.mPhone = user.mPhone;

			if (user.mTaplerType != null)
				this.mTaplerType = user.mTaplerType;

			if (user.mGuids != null) {
				this.mGuids = user.mGuids;
			}
			
			this.mCanFollow = user.canFollow();
		}
	}

	public final int getAvatarId() {
		return mAvatarId;
	}

	public final void setAvatarId(int avatarId) {
		this.mAvatarId = avatarId;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public TaplerType getTaplerType() {
		return mTaplerType;
	}

	public void setTaplerType(TaplerType taplerType) {
		this.mTaplerType = taplerType;
	}

	private static String formatTaplerNickName(String userId) {
		return ANONYMOUS_PREFIX + userId;
	}

	/**
	 * Case-insensitive prefix test: "TAPLER_x" counts as anonymous, and so does a null or empty
	 * name.
	 */
	public static boolean isAnonymousUser(String nickName) {
		boolean anonymous = true;

		if (TextUtils.isEmpty(nickName))
			anonymous = true;
		else
			anonymous = nickName.toLowerCase().startsWith(ANONYMOUS_PREFIX.toLowerCase());

		return anonymous;
	}

	/**
	 * Expects a non-null name, since it is lower-cased before the emptiness check. Every
	 * occurrence of the prefix is removed, and the rest is kept only if it is all digits:
	 * "Tapler42" gives "42", "TaplerBob" gives "".
	 */
	public static String extraUserId(String nickName) {
		String id = "";

		nickName = nickName.toLowerCase();
		if (!TextUtils.isEmpty(nickName) && nickName.startsWith(ANONYMOUS_PREFIX.toLowerCase())) {
			String newName = nickName.replace(ANONYMOUS_PREFIX.toLowerCase(), "");
			if (TextUtils.isDigitsOnly(newName)) {
				id = newName;
			}
		}

		return id;
	}

	/**
	 * True for a Registered type, or whenever both email and the stored nickname field are
	 * non-empty, whatever the type. A nickname derived by getNickName counts only once it has been
	 * read.
	 */
	public boolean isRegisted() {
		return TaplerType.Registered == mTaplerType
				|| (!TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mNickName));
	}

	public void setCanFollow(boolean canFollow) {
		this.mCanFollow = canFollow;
	}
	
	public boolean canFollow() {
		return mCanFollow;
	}
}
