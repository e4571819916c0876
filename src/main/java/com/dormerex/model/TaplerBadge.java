/*
 * Badge model that also holds the badge table's schema, projection, sort order and content URI.
 * Instances carry an id, icon, text, dates, rarity, related package and type; equals and hashCode
 * rest on the id alone, so two badges with the same id are equal whatever else differs. The icon
 * is transient, so a serialized badge comes back without it. CONTENT_URI_BADGE stays null until
 * initContentUri runs, and createTable builds the table from the same column constants PROJECTION
 * lists.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dormerex.database.TaplerDataProvider;

import java.io.Serializable;

public class TaplerBadge implements Serializable {
	public static final String TABLE_BADGE = "badge";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_RARE = "rare";
	public static final String COLUMN_BADGE_TYPE = "badge_type";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIOTION = "description";
	public static final String COLUMN_PUBLISH_DATE = "publish_date";
	public static final String COLUMN_LAST_MODIFY = "last_modify";
	public static final String COLUMN_CREATE_DATE = "create_date";

	private static final long serialVersionUID = 6254924176401678147L;
	private long mId;
	/**
	 * Transient because a Drawable is not serializable; after deserialization it is null.
	 */
	private transient Drawable mIcon;
	private String mIconUrl;

	private String mTitle;
	private String mDescription;

	private long mPublishDate;
	private long mLastModified;
	private long mCreateDate;

	private boolean mRare;

	private String mRelateApplicationPackageName;
	/**
	 * Defaults to None, so getType is non-null unless setType(null) is called.
	 */
	private TaplerBadgeType mType = TaplerBadgeType.None;
	/**
	 * Static and mutable, shared by every instance; null before initContentUri.
	 */
	public static Uri CONTENT_URI_BADGE = null;

	/**
	 * Same order as CREATE_STATEMENT, so a query with it returns id at index 0 through create_date
	 * at index 10.
	 */
	public static final String[] PROJECTION = new String[] { COLUMN_ID,
			COLUMN_ICON, COLUMN_ICON_URL, COLUMN_TITLE, COLUMN_DESCRIOTION,
			COLUMN_PUBLISH_DATE, COLUMN_LAST_MODIFY, COLUMN_PACKAGE_NAME,
			COLUMN_RARE, COLUMN_BADGE_TYPE, COLUMN_CREATE_DATE };

	/**
	 * Newest created badges first.
	 */
	public static final String DEFAULT_SORT_ORDER = COLUMN_CREATE_DATE + " DESC";
	
	/**
	 * Joins TaplerDataProvider's base URI with the table name, replacing the shared value on each
	 * call.
	 */
	public static final void initContentUri(){
		CONTENT_URI_BADGE = Uri.withAppendedPath(TaplerDataProvider.getBaseUri(),
				TABLE_BADGE);
	}
	public long getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(long createDate) {
		this.mCreateDate = createDate;
	}

	public long getLastModified() {
		return mLastModified;
	}

	public void setLastModified(long lastModified) {
		this.mLastModified = lastModified;
	}

	public TaplerBadge() {
	}

	/**
	 * @return the publish date
	 */
	public final long getPublishDate() {
		return mPublishDate;
	}

	/**
	 * @param publishDate
	 *            the publish date to set
	 */
	public final void setPublishDate(long publishDate) {
		this.mPublishDate = publishDate;
	}

	/**
	 * @return the id
	 */
	public final long getId() {
		return mId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public final void setId(long id) {
		this.mId = id;
	}

	/**
	 * @return the icon
	 */
	public final Drawable getIcon() {
		return mIcon;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public final void setIcon(Drawable icon) {
		this.mIcon = icon;
	}

	/**
	 * @return the icon url
	 */
	public final String getIconUrl() {
		return mIconUrl;
	}

	/**
	 * @param iconUrl
	 *            the icon url to set
	 */
	public final void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return mTitle;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public final void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * @return the description
	 */
	public final String getDescription() {
		return mDescription;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public final void setDescription(String description) {
		this.mDescription = description;
	}

	/**
	 * @return the relateApplicationPackageName
	 */
	public final String getRelateApplicationPackageName() {
		return mRelateApplicationPackageName;
	}

	/**
	 * @param relateApplicationPackageName
	 *            the relateApplicationPackageName to set
	 */
	public final void setRelateApplicationPackageName(
			String relateApplicationPackageName) {
		this.mRelateApplicationPackageName = relateApplicationPackageName;
	}

	/**
	 * @return the rare
	 */
	public final boolean isRare() {
		return mRare;
	}

	/**
	 * @param rare
	 *            the rare to set
	 */
	public final void setRare(boolean rare) {
		this.mRare = rare;
	}

	/**
	 * @return the type
	 */
	public final TaplerBadgeType getType() {
		return mType;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public final void setType(TaplerBadgeType type) {
		this.mType = type;
	}

	@Override
	public String toString() {
		// The title alone, null when none is set.
		return mTitle;
	}

	@Override
	public int hashCode() {
		// Keeps only the low 32 bits of the id, so ids 1 and 4294967297 share hash 1, while equals
		// still separates them.
		return (int) mId;
	}

	@Override
	public boolean equals(Object o) {
		// Null or a non-badge gives false; any badge, subclasses included, is equal exactly when
		// the ids match.
		if (o == null) {
			return false;
		}
		if (o instanceof TaplerBadge) {
			TaplerBadge otherBadge = (TaplerBadge) o;
			return otherBadge.getId() == mId;
		}
		return false;
	}

	/** Create table badge(..) sql statement **/
	private static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_BADGE
			+ " (" + COLUMN_ID + " long primary key," + COLUMN_ICON + " blob ,"
			+ COLUMN_ICON_URL + " text," + COLUMN_TITLE + " text,"
			+ COLUMN_DESCRIOTION + " text," + COLUMN_PUBLISH_DATE + " long,"
			+ COLUMN_LAST_MODIFY + " long," + COLUMN_PACKAGE_NAME + " text,"
			+ COLUMN_RARE + " boolean," + COLUMN_BADGE_TYPE + " text,"
			+ COLUMN_CREATE_DATE + " long);";

	/**
	 * Rejects a null database with IllegalArgumentException; without IF NOT EXISTS, running it
	 * where the table exists makes execSQL throw SQLException.
	 */
	public static void createTable(SQLiteDatabase database) {

		if (database == null) {
			throw new IllegalArgumentException("db must be null");
		}

		database.execSQL(CREATE_STATEMENT);
	}
}
