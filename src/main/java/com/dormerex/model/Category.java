/*
 * Represents an app category, with its id and display name, and its row in a local SQLite category
 * table. isAllCategory recognizes a special "all" category, and both CategoryComparator and equals
 * rely on it: any id that counts as all is treated as the same category and sorts ahead of the
 * others. The remaining ids compare ignoring case, and hashCode follows the same rule, so
 * categories work as hash keys. initContentUri must run before CONTENT_URI_CATEGORY is used.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.database.MarketDataProvider;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public final class Category implements Serializable {

  /**
   * Orders nulls first, then all categories, then the rest by id ignoring case: for ids "books",
   * null, "ALL" and "Apps" the order is null, "ALL", "Apps", "books". Two all ids, such as "" and
   * "all", compare as 0.
   */
  public static final class CategoryComparator implements Comparator<Category> {

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Category object1, Category object2) {
      int result;
      if (object1 == null) {
        if (object2 == null) {
          result = 0;
        } else {
          result = -1;
        }
      } else if (object2 == null) {
        result = 1;
      } else {
        String sCategoryId1 = object1.getCategoryId();
        String sCategoryId2 = object2.getCategoryId();

        boolean isAllCategory1 = Category.isAllCategory(sCategoryId1);
        boolean isAllCategory2 = Category.isAllCategory(sCategoryId2);

        if (isAllCategory1 && isAllCategory2) {
          result = 0;
        } else if (isAllCategory1 && !isAllCategory2) {
          result = -1;
        } else if (!isAllCategory1 && isAllCategory2) {
          result = 1;
        } else {
          // Both ids are non-empty here, since a null or empty id counts as all, so
          // compareToIgnoreCase never receives a null.
          result = sCategoryId1.compareToIgnoreCase(sCategoryId2);
        }
      }
      return result;
    }
  }

  private static final long serialVersionUID = 505791666136695815L;

  /**
   * Matched ignoring case, so "all" and "All" also mark the all category.
   */
  public static final String ALL_CATEGORY_ID = "ALL";

  /**
   * Null until initContentUri runs.
   */
  public static Uri CONTENT_URI_CATEGORY = null;

  /**
   * Sets up the uri used to query category list from database.
   */
  public static final void initContentUri() {
    CONTENT_URI_CATEGORY = Uri.withAppendedPath(MarketDataProvider.getBaseUri(), TABLE_CATEGORY);
  }

  public static final String COLUMN_CATEGORY_ID = "category_id";
  public static final String COLUMN_CREATE_DATE = "create_date";
  public static final String COLUMN_ICON_URL = "icon_url";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_TYPE = "type";
  public static final String TABLE_CATEGORY = "category";

  /**
   * Sorts rows by name, whereas CategoryComparator sorts by id, so a cursor and a sorted list can
   * order the same categories differently.
   */
  public static final String DEFAULT_SORT_ORDER = COLUMN_NAME + " ASC";

  public static final String[] PROJECTION = { COLUMN_ID, COLUMN_CATEGORY_ID, COLUMN_NAME,
      COLUMN_ICON_URL, COLUMN_TYPE, COLUMN_CREATE_DATE };

  private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY
      + "(" + COLUMN_ID + " integer primary key, " + COLUMN_CATEGORY_ID + " text," + COLUMN_NAME
      + " text," + COLUMN_ICON_URL + " text," + COLUMN_TYPE + " text, " + COLUMN_CREATE_DATE
      + " long);";

  /**
   * 
   * @param category
   * @return true if it is ALL Category
   */
  public static final boolean isAllCategory(Category category) {
    // A null category is not all, though a null id is: isAllCategory((Category) null) is false
    // while isAllCategory((String) null) is true.
    boolean isAllCategory;
    if (category == null) {
      isAllCategory = false;
    } else {
      isAllCategory = isAllCategory(category.getCategoryId());
    }
    return isAllCategory;
  }

  /**
   * 
   * @param categoryId
   * @return true if it is ALL Category
   */
  public static final boolean isAllCategory(String categoryId) {
    return TextUtils.isEmpty(categoryId) || ALL_CATEGORY_ID.equalsIgnoreCase(categoryId);
  }

  /**
   * Final and set only in the constructor, so hashCode and equals stay stable while the object
   * sits in a hash set.
   */
  private final String mCategoryId;

  private final CharSequence mCategoryName;

  private Date mCreateDate;

  private String mIconUrl;

  private long mId;
  private String mType;

  public long getId() {
    return mId;
  }

  public void setId(long id) {
    this.mId = id;
  }

  public Category(String categoryId, CharSequence categoryName) {
    mCategoryId = categoryId;
    mCategoryName = categoryName;
  }

  public String getCategoryId() {
    return mCategoryId;
  }

  public CharSequence getCategoryName() {
    return mCategoryName;
  }

  @Override
  public String toString() {
    return mCategoryName.toString();
  }

  @Override
  public int hashCode() {
    // Ids hash in upper case, as equals ignores case; a null or empty id hashes like
    // ALL_CATEGORY_ID.
    return TextUtils.isEmpty(mCategoryId) ? ALL_CATEGORY_ID.hashCode() : mCategoryId
        .toUpperCase(Locale.US).hashCode();
  }

  @Override
  public boolean equals(Object o) {
    boolean isEquals;
    if (o == null) {
      isEquals = false;
    } else if (o instanceof Category) {
      Category otherCategory = (Category) o;
      // Delegates to the comparator, so a Category with id "" equals one with id "ALL", and
      // "Games" equals "games"; names, icons and types are ignored.
      isEquals = new CategoryComparator().compare(this, otherCategory) == 0;
    } else {
      isEquals = false;
    }
    return isEquals;
  }

  public String getIconUrl() {
    return mIconUrl;
  }

  public void setIconUrl(String remoteIconUrl) {
    this.mIconUrl = remoteIconUrl;
  }

  public Date getCreateDate() {
    return mCreateDate;
  }

  public void setCreateDate(Date createDate) {
    this.mCreateDate = createDate;
  }

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    this.mType = type;
  }

  public boolean hasType() {
    // An empty string counts as no type, the same as null.
    return !TextUtils.isEmpty(mType);
  }

  public static void createTable(SQLiteDatabase db) {
    if (db == null) {
      throw new IllegalArgumentException("db must not be null");
    }
    // The IF NOT EXISTS statement lets this be called on a database that already has the table.
    db.execSQL(CREATE_STATEMENT);
  }

  public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (db == null) {
      throw new IllegalArgumentException("db must not null");
    }
  }

}
