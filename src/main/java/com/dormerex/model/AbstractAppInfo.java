/*
 * Serializable base for app records keyed by package name, holding version data, an optional
 * extend-info object and a database id, while subclasses supply the name and icon. Equality and
 * hashCode depend only on the package name, so two records of one package with different versions
 * or ids compare equal. merge folds another record of the same package into this one, combining
 * extend info and version fields.
 */
package com.dormerex.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dormerex.util.StringUtil;

import java.io.Serializable;

public abstract class AbstractAppInfo implements Serializable {
	private static final long serialVersionUID = 8738983302111558342L;
	private String mPackageName;
	private int mVersionCode;
	private String mVersionName;
	private AppExtendInfo mAppExtendInfo;
	private long mId;
	
	protected AbstractAppInfo(String packageName) {
		super();
		mPackageName = packageName;
	}

	public abstract CharSequence getAppName();
	public abstract Drawable getIcon();
	
	public final String getPackageName() {
		return mPackageName;
	}

	protected final void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public final int getVersionCode() {
		return mVersionCode;
	}

	public final void setVersionCode(int versionCode) {
		mVersionCode = versionCode;
	}

	public final String getVersionName() {
		return mVersionName;
	}

	public final void setVersionName(String versionName) {
		mVersionName = versionName;
	}

	public final AppExtendInfo getAppExtendInfo() {
		return mAppExtendInfo;
	}

	public final void setAppExtendInfo(AppExtendInfo appExtendInfo) {
		mAppExtendInfo = appExtendInfo;
	}

	
	/**
	 * When nothing is held yet, the argument object itself is kept, so later merges into this
	 * record change that same instance; otherwise AppExtendInfo.merge combines them, and null is
	 * ignored.
	 */
	public final void mergeAppExtendInfo(AppExtendInfo appExtendInfo) {
		if(appExtendInfo != null) {
			if(mAppExtendInfo == null) {
				mAppExtendInfo = appExtendInfo;
			} else {
				mAppExtendInfo.merge(appExtendInfo);
			}
		}
	}
	
	@Override
	public String toString() {
		// A name "Maps" with package "a.b" gives "Maps(a.b)"; a null or empty name gives just
		// "a.b".
		CharSequence name = getAppName();

		return TextUtils.isEmpty(name) ? this.getPackageName() : String
				.format("%s(%s)", name, mPackageName);
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}
	
	@Override
	/**
	 *  hash code equal if and only if app equal
	 *  
	 */
	public int hashCode() {
		// Matches equals, which also compares only package names, so records work as HashMap or
		// HashSet keys per package.
		return mPackageName.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		
		if(o == null) {
			equals = false;
		} else if(o instanceof AbstractAppInfo)  {
			AbstractAppInfo otherAppInfo = (AbstractAppInfo)o;
			equals = TextUtils.equals(otherAppInfo.getPackageName(), mPackageName);
		}
		
		return equals;
	}
	
	/**
	 * Ignored for null input or a different package. The argument's version values are passed first,
	 * ahead of this object's.
	 */
	public void merge(AbstractAppInfo that) {
		if(that == null
				|| !that.getPackageName().equals(getPackageName())) {
			return;
		}
		
		mergeAppExtendInfo(that.getAppExtendInfo());
		
		setVersionCode(StringUtil.firstPostiveInt(that.getVersionCode(), getVersionCode()));
		setVersionName(StringUtil.firstNotEmpty(that.getVersionName(), getVersionName()));
	}
}
