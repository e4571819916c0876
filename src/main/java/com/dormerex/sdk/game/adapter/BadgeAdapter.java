/*
 * Shows a fixed set of badges, each row holding an icon and a title. hasMoreData always returns
 * false and loadMoreItem returns null, so no further items are ever requested. The icon appears
 * only when ImageManager holds a valid cache entry for its URL, and doAction downloads it. A blank
 * title falls back to a not-available label.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.TaplerBadge;
import com.dormerex.sdk.game.view.AutoLoadAdapter;
import com.dormerex.util.ImageManager;

import java.util.List;

public class BadgeAdapter extends AutoLoadAdapter<TaplerBadge> {

	/**
	 * Keeps the same ImageManager that is passed to the base constructor.
	 */
	public final ImageManager mImageManager;
	private final Drawable mDefaultIcon;

	public BadgeAdapter(Context context, ImageManager imageManager, List<TaplerBadge> badgeList) {
		super(context, imageManager, badgeList);
		mImageManager = imageManager;
		mDefaultIcon = getDrawable("dormerex_ic_default_app");
	}

	@Override
	public boolean hasMoreData(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return false;
	}

	@Override
	public boolean isItemCached(TaplerBadge item) {
		return mImageManager.isImageCacheValid(item.getIconUrl());
	}

	@Override
	public boolean doAction(TaplerBadge currentItem) {
		return mImageManager.downloadBitmap(currentItem.getIconUrl());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaplerBadge badge = getItem(position);
		if (convertView == null) {
			convertView = inflateListItem("dormerex_tapler_badge_item", null);
		}
		// Child views are looked up on every bind, and no holder is cached.
		ImageView iconView = (ImageView) convertView.findViewById(findViewIdByName("conver_view"));
		TextView nameView = (TextView) convertView.findViewById(findViewIdByName("name"));

		// An uncached icon shows the default drawable until doAction has downloaded the bitmap.
		if (isItemCached(badge)) {
			Bitmap icon = loadImage(badge.getIconUrl());
			iconView.setImageBitmap(icon);
		} else {
			iconView.setImageDrawable(mDefaultIcon);
		}
		String badgeTitle = badge.getTitle();
		// A null or empty title shows the dormerex_n_a text instead.
		if (!TextUtils.isEmpty(badgeTitle)) {
			nameView.setText(badgeTitle);
		} else {
			nameView.setText(getText("dormerex_n_a"));
		}
		return convertView;
	}

	@Override
	public List<TaplerBadge> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return null;
	}

}
