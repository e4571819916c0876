/*
 * Holds extended details about one app (counters, publisher contacts, links, permissions, related
 * apps and message lists) as a serializable bean. Plain getters and setters read and write each
 * field. Review links can also be set from one multi-line string and read back as one. merge
 * copies another instance into this one field by field, routing most fields through StringUtil
 * helpers that take the incoming value first and this object's value second.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.util.ArrayUtils;
import com.dormerex.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class AppExtendInfo implements Serializable {

  /**
   * Fixed so that instances serialized under this value stay readable when the class changes
   * compatibly; changing it makes earlier serialized data fail to deserialize.
   */
  private static final long serialVersionUID = -2910013822057238156L;

  private int mBury;
  private boolean mCanDig;
  private int mCheckIns;
  private int mDigs;
  private String mDogFoodUrl;
  private String mDownloads;
  private int mInstalls;
  private TaplerUser mMayor;
  private String mMayorSpecialUrl;
  /**
   * Starts as an empty array rather than null, so a new instance can be read before setPermissions
   * runs; setPermissions can still store null.
   */
  private String[] mPermissions = new String[0];
  private String mPromotionDescription;
  private String mPublisherEmail;
  private String mPublisherPhone;
  private String mPublisherWebsite;
  private int mRaters;
  private List<RemoteAppInfo> mRelatedApps;
  /**
   * Also starts empty, so getReviewLinksString on a new instance returns an empty string rather
   * than reading a null array.
   */
  private String[] mReviewLinks = new String[] {};
  private SecurityLevel mSecurityLevel;
  private List<TaplerMessage> mTaplerComments;
  private List<TaplerMessage> mTaplerMessages;
  private long mTimeline;
  private int mUninstalls;
  private int mUpdates;

  /**
   * @return the bury
   */
  public int getBury() {
    return mBury;
  }

  /**
   * @return the checkIns
   */
  public int getCheckIns() {
    return mCheckIns;
  }

  /**
   * @return the digs
   */
  public int getDigs() {
    return mDigs;
  }

  public final String getDogFoodUrl() {
    return mDogFoodUrl;
  }

  /**
   * @return the downloads
   */
  public final String getDownloads() {
    return mDownloads;
  }

  /**
   * @return the installs
   */
  public int getInstalls() {
    return mInstalls;
  }

  /**
   * @return the mayor
   */
  public TaplerUser getMayor() {
    return mMayor;
  }

  public final String getMayorSpecialUrl() {
    return mMayorSpecialUrl;
  }

  /**
   * @return the permissions
   */
  public final String[] getPermissions() {
    // Returns the stored array itself, so changes to its elements show up in this object.
    return mPermissions;
  }

  /**
   * @return the promotionDescription
   */
  public final String getPromotionDescription() {
    return mPromotionDescription;
  }

  public String getPublisherEmail() {
    return mPublisherEmail;
  }

  public String getPublisherPhone() {
    return mPublisherPhone;
  }

  public String getPublisherWebsite() {
    return mPublisherWebsite;
  }

  /**
   * @return the raters
   */
  public final int getRaters() {
    return mRaters;
  }

  public List<RemoteAppInfo> getRelatedApps() {
    return mRelatedApps;
  }

  /**
   * @return the reviewLinks
   */
  public String[] getReviewLinks() {
    return mReviewLinks;
  }

  /**
   * @return the reviewLinks, one per line
   */
  public String getReviewLinksString() {
    // Appends a newline after each link, then drops the last one: for {"a","b"} the builder holds
    // "a\nb\n" and "a\nb" is returned.
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < mReviewLinks.length; i++) {
      builder.append(mReviewLinks[i]);
      builder.append("\n");
    }
    // Guards the case with no links, where there is no trailing newline to drop and
    // deleteCharAt(-1) would throw; the result is then an empty string.
    if (builder.length() > 0) {
      builder.deleteCharAt(builder.length() - 1);
    }
    return builder.toString();
  }

  /**
   * @return the securityLevel
   */
  public SecurityLevel getSecurityLevel() {
    return mSecurityLevel;
  }

  /**
   * @return the taplerComments
   */
  public List<TaplerMessage> getTaplerComments() {
    return mTaplerComments;
  }

  public List<TaplerMessage> getTaplerMessages() {
    return mTaplerMessages;
  }

  /**
   * @return the timeline
   */
  public long getTimeline() {
    return mTimeline;
  }

  /**
   * @return the uninstalls
   */
  public int getUninstalls() {
    return mUninstalls;
  }

  /**
   * @return the updates
   */
  public int getUpdates() {
    return mUpdates;
  }

  public boolean isCanDig() {
    return mCanDig;
  }

  /**
   * @param bury the buries to set
   */
  public final void setBury(int bury) {
    mBury = bury;
  }

  public void setCanDig(boolean canDig) {
    this.mCanDig = canDig;
  }

  /**
   * @param checkIns the checkIns to set
   */
  public void setCheckIns(int checkIns) {
    mCheckIns = checkIns;
  }

  /**
   * @param digs the digs to set
   */
  public final void setDigs(int digs) {
    mDigs = digs;
  }

  public final void setDogFoodUrl(String dogFoodUrl) {
    mDogFoodUrl = dogFoodUrl;
  }

  public final void setDownloads(String downloads) {
    mDownloads = downloads;
  }

  /**
   * @param installs the installs to set
   */
  public void setInstalls(int installs) {
    mInstalls = installs;
  }

  public void setMayor(TaplerUser taplerMayor) {
    mMayor = taplerMayor;
  }

  public final void setMayorSpecialUrl(String mayorSpecialUrl) {
    mMayorSpecialUrl = mayorSpecialUrl;
  }

  /**
   * @param permissions the permissions to set
   */
  public void setPermissions(String[] permissions) {
    this.mPermissions = permissions;
  }

  public final void setPromotionDescription(String promotionDescription) {
    mPromotionDescription = promotionDescription;
  }

  public final void setPublisherEmail(String publisherEmail) {
    this.mPublisherEmail = publisherEmail;
  }

  public final void setPublisherPhone(String publisherPhone) {
    this.mPublisherPhone = publisherPhone;
  }

  public final void setPublisherWebsite(String publisherWebsite) {
    this.mPublisherWebsite = publisherWebsite;
  }

  /**
   * @param raters the raters to set
   */
  public final void setRaters(int raters) {
    mRaters = raters;
  }

  public final void setRelatedApps(List<RemoteAppInfo> relatedApps) {
    mRelatedApps = relatedApps;
  }

  /**
   * @param reviewLinks the reviewLinks to set
   */
  public final void setReviewLinks(String reviewLinks) {
    // Null or empty text yields an empty array, never null, matching the field's initial value.
    if (TextUtils.isEmpty(reviewLinks)) {
      this.mReviewLinks = new String[0];
    } else {
      // Splits on LF or CRLF line ends, so "a\r\nb" gives {"a","b"}. String.split also drops
      // trailing empty entries, so a final newline adds no blank link. The parts then go through
      // ArrayUtils.normalize before being stored.
      this.mReviewLinks = ArrayUtils.normalize(reviewLinks.split("\r?\n"));
    }
  }

  /**
   * @param reviewLinks the reviewLinks to set
   */
  public final void setReviewLinks(String[] reviewLinks) {
    // Unlike the String overload, stores the array as given, null included.
    this.mReviewLinks = reviewLinks;
  }

  /**
   * @param securityLevel the securityLevel to set
   */
  public final void setSecurityLevel(SecurityLevel securityLevel) {
    mSecurityLevel = securityLevel;
  }

  /**
   * @param taplerComments the taplerComments to set
   */
  public final void setTaplerComments(List<TaplerMessage> taplerComments) {
    mTaplerComments = taplerComments;
  }

  public void setTaplerMessages(List<TaplerMessage> taplerMessages) {
    this.mTaplerMessages = taplerMessages;
  }

  /**
   * @param timeline the timeline to set
   */
  public void setTimeline(long timeline) {
    mTimeline = timeline;
  }

  /**
   * @param uninstalls the uninstalls to set
   */
  public void setUninstalls(int uninstalls) {
    mUninstalls = uninstalls;
  }

  /**
   * @param updates the updates to set
   */
  public void setUpdates(int updates) {
    mUpdates = updates;
  }

  /**
   * Does nothing for a null argument. Otherwise each field except mCanDig and mPermissions is
   * passed to a StringUtil helper, with the argument's value first and this object's value second,
   * and the result replaces this object's field. The argument is only read, never written.
   */
  public void merge(AppExtendInfo appExtendInfo) {
    if (appExtendInfo != null) {
      mBury = StringUtil.firstPostiveInt(appExtendInfo.mBury, mBury);
      // The flag is copied as is, so merging always overwrites it, even with false.
      mCanDig = appExtendInfo.mCanDig;
      mCheckIns = StringUtil.firstPostiveInt(appExtendInfo.mCheckIns, mCheckIns);
      mDigs = StringUtil.firstPostiveInt(appExtendInfo.mDigs, mDigs);
      mDogFoodUrl = StringUtil.firstNotEmpty(appExtendInfo.mDogFoodUrl, mDogFoodUrl);
      mDownloads = StringUtil.firstNotEmpty(appExtendInfo.mDownloads, mDownloads);
      mInstalls = StringUtil.firstPostiveInt(appExtendInfo.mInstalls, mInstalls);
      mMayor = StringUtil.firstNotNull(appExtendInfo.mMayor, mMayor);
      mMayorSpecialUrl = StringUtil.firstNotEmpty(appExtendInfo.mMayorSpecialUrl, mMayorSpecialUrl);
      mPromotionDescription = StringUtil.firstNotEmpty(appExtendInfo.mPromotionDescription, mPromotionDescription);
      mPublisherEmail = StringUtil.firstNotEmpty(appExtendInfo.mPublisherEmail, mPublisherEmail);
      mPublisherPhone = StringUtil.firstNotEmpty(appExtendInfo.mPublisherPhone, mPublisherPhone);
      mPublisherWebsite = StringUtil.firstNotEmpty(appExtendInfo.mPublisherWebsite, mPublisherWebsite);
      mRaters = StringUtil.firstPostiveInt(appExtendInfo.mRaters, mRaters);
      mRelatedApps = StringUtil.firstNotNull(appExtendInfo.mRelatedApps, mRelatedApps);
      // Keeps the current permissions when the incoming array is null or empty: for incoming {}
      // and current {"x"} the result stays {"x"}. Any non-empty incoming array replaces the
      // current one by reference.
      mPermissions = appExtendInfo.mPermissions == null || appExtendInfo.mPermissions.length == 0
          ? mPermissions : appExtendInfo.mPermissions;
      // Unlike permissions, review links go through firstNotNull, so how an empty incoming array
      // is handled depends on that helper.
      mReviewLinks = StringUtil.firstNotNull(appExtendInfo.mReviewLinks, mReviewLinks);
      mSecurityLevel = StringUtil.firstNotNull(appExtendInfo.mSecurityLevel, mSecurityLevel);
      mTaplerComments = StringUtil.firstNotNull(appExtendInfo.mTaplerComments, mTaplerComments);
      mTaplerMessages = StringUtil.firstNotNull(appExtendInfo.mTaplerMessages, mTaplerMessages);
      mTimeline = StringUtil.firstPostiveLong(appExtendInfo.mTimeline, mTimeline);
      mUninstalls = StringUtil.firstPostiveInt(appExtendInfo.mUninstalls, mUninstalls);
      mUpdates = StringUtil.firstPostiveInt(appExtendInfo.mUpdates, mUpdates);
    }
  }

}
