/*
 * Describes a suite of apps and how it is stored in a local SQLite table. Static column names,
 * PROJECTION and CREATE_STATEMENT define the table; createTable builds it, and initContentUri
 * derives the content URI from MarketDataProvider's base URI. Instances are serializable beans
 * whose identity, for equals and hashCode, is the numeric id alone. The list of app entries has no
 * column of its own.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AppSuite implements Serializable {

  private static final long serialVersionUID = 862206735872359413L;

  /**
   * Null until initContentUri runs, so that call has to come before any query that uses this
   * field.
   */
  public static Uri CONTENT_URI = null;

  /**
   * Sets up the uri used to query list from database.
   */
  public static final void initContentUri() {
    // Appends the table name to the provider's base URI, giving a path that ends in /app_suit.
    CONTENT_URI = Uri.withAppendedPath(MarketDataProvider.getBaseUri(), TABLE_APP_SUIT);
  }

  public static final String COLUMN_CREATE_DATE = "create_date";
  public static final String COLUMN_CREATE_TIME = "create_time";
  public static final String COLUMN_CREATOR = "creator";
  public static final String COLUMN_DESCRIPTION = "description";
  public static final String COLUMN_ICON = "icon";
  public static final String COLUMN_ICON_URL = "icon_url";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_LAST_MODIFY = "last_modify";
  public static final String COLUMN_MAX_SDK = "max_sdk";
  public static final String COLUMN_MIN_SDK = "min_sdk";
  public static final String COLUMN_MODEL = "model";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_TYPE = "type";
  public static final String TABLE_APP_SUIT = "app_suit";

  /**
   * Column order here fixes each column's index in a cursor built from this projection, so
   * reordering changes those indexes.
   */
  public static final String[] PROJECTION = { COLUMN_ID, COLUMN_CREATOR, COLUMN_NAME,
      COLUMN_DESCRIPTION, COLUMN_CREATE_TIME, COLUMN_LAST_MODIFY, COLUMN_MODEL, COLUMN_MIN_SDK,
      COLUMN_MAX_SDK, COLUMN_ICON_URL, COLUMN_ICON, COLUMN_TYPE, COLUMN_CREATE_DATE };

  /**
   * IF NOT EXISTS lets createTable run again on a database that already has the table, but a
   * changed column list is then not applied to that existing table.
   */
  private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_SUIT
      + " (" + COLUMN_ID + " integer primary key," + COLUMN_CREATOR + " text," + COLUMN_NAME
      + " text," + COLUMN_DESCRIPTION + " text," + COLUMN_CREATE_TIME + " long,"
      + COLUMN_LAST_MODIFY + " long," + COLUMN_MODEL + " text," + COLUMN_MIN_SDK + " integer,"
      + COLUMN_MAX_SDK + " integer," + COLUMN_ICON_URL + " text," + COLUMN_ICON + " blob, "
      + COLUMN_TYPE + " text, " + COLUMN_CREATE_DATE + " long);";

  private int mBuries;
  private Date mCreateDate;
  private long mCreationTime;
  private String mCreator;
  private int mDigs;
  private String mDescription;
  /**
   * Transient, so a serialized suite carries no bitmap and a deserialized copy has a null icon
   * until setIcon is called; the icon column stores it separately.
   */
  private transient Bitmap mIcon;
  private String mIconUrl;
  private long mId;
  private long mLastModified;
  /**
   * Kept only on the object and serialized with it, which requires the list and its items to be
   * serializable at run time.
   */
  private List<? extends AbstractAppInfo> mList;
  private int mMaxSdk;
  private int mMinSdk;
  private String mModel;
  private String mName;
  private String mType;

  public long getId() {
    return mId;
  }

  public void setId(long id) {
    this.mId = id;
  }

  public final String getCreator() {
    return mCreator;
  }

  public final void setCreator(String creator) {
    mCreator = creator;
  }

  public final long getCreationTime() {
    return mCreationTime;
  }

  public final void setCreationTime(long creationTime) {
    mCreationTime = creationTime;
  }

  public Date getCreateDate() {
    return mCreateDate;
  }

  public void setCreateDate(Date createDate) {
    this.mCreateDate = createDate;
  }

  public long getLastModified() {
    return mLastModified;
  }

  public void setLastModified(long lastModified) {
    this.mLastModified = lastModified;
  }

  public final String getName() {
    return mName;
  }

  public final void setName(String name) {
    mName = name;
  }

  public final String getDescription() {
    return mDescription;
  }

  public final void setDescription(String description) {
    mDescription = description;
  }

  public final String getModel() {
    return mModel;
  }

  public final void setModel(String model) {
    mModel = model;
  }

  public final int getMinSdk() {
    return mMinSdk;
  }

  public final void setMinSdk(int minSdk) {
    mMinSdk = minSdk;
  }

  public final int getMaxSdk() {
    return mMaxSdk;
  }

  public final void setMaxSdk(int maxSdk) {
    mMaxSdk = maxSdk;
  }

  public List<? extends AbstractAppInfo> getList() {
    return mList;
  }

  public void setList(List<? extends AbstractAppInfo> list) {
    this.mList = list;
  }

  @Override
  public String toString() {
    // Returns the name, which is null until setName is called.
    return mName;
  }

  public String getIconUrl() {
    return mIconUrl;
  }

  public void setIconUrl(String iconUrl) {
    mIconUrl = iconUrl;
  }

  public Bitmap getIcon() {
    return mIcon;
  }

  public void setIcon(Bitmap icon) {
    this.mIcon = icon;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    // Keeps the low 32 bits of the id. Equal ids give equal hashes, which is all equals needs, as
    // it compares ids only.
    return (int) mId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o) {
    boolean isEquals;
    if (o == null) {
      isEquals = false;
    } else if (o instanceof AppSuite) {
      AppSuite otherSuite = (AppSuite) o;
      // Only ids are compared, so two suites with the same id but different names are equal.
      isEquals = mId == otherSuite.getId();
    } else {
      isEquals = false;
    }
    return isEquals;
  }

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    this.mType = type;
  }

  public int getBuries() {
    return mBuries;
  }

  public int getDigs() {
    return mDigs;
  }

  public void setBuries(int buries) {
    this.mBuries = buries;
  }

  public void setDigs(int digs) {
    this.mDigs = digs;
  }

  public static void createTable(SQLiteDatabase db) {
    // Rejects a null database up front with IllegalArgumentException instead of failing later
    // inside execSQL.
    if (db == null) {
      throw new IllegalArgumentException("db must not null");
    }
    db.execSQL(CREATE_STATEMENT);
  }

  public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (db == null) {
      throw new IllegalArgumentException("db must not null");
    }
  }

}
