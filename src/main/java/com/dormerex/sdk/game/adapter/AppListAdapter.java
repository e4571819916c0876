/*
 * Renders remote app listings as rows and, when the base AutoLoadAdapter asks for more, fetches
 * the next page through an AbstractAppsManager. getView fills a row from a RemoteAppInfo and shows
 * the downloaded icon only when the ImageManager reports a valid cache entry, otherwise a default
 * icon. doAction downloads that icon so that a later bind can show it. loadMoreItem works out
 * where the next page starts from the scroll position and hands off to loadMoreApps. Row views are
 * reused, with their holder kept in the view tag.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.game.businese.AbstractAppsManager;
import com.dormerex.sdk.game.view.AutoLoadAdapter;
import com.dormerex.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends AutoLoadAdapter<RemoteAppInfo> {

	private final AbstractAppsManager mAppsManager;
	private final Drawable mDefaultIcon;

	/**
	 * Holds the app_info view of the most recently bound row and is overwritten on every getView
	 * call.
	 */
	private View mItemView;
	/**
	 * A price equal to this, in any letter case, is shown as the localized free label.
	 */
	private static final String FREE_LABEL = "FREE";

	public AppListAdapter(Context context, ImageManager imageManager, List<RemoteAppInfo> remoteAppList,
			AbstractAppsManager applicationsManager) {
		super(context, imageManager, remoteAppList);
		mAppsManager = applicationsManager;
		mDefaultIcon = getDrawable("dormerex_ic_default_app");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemoteAppInfo appInfo = getItem(position);

		// The holder is built only when a view is freshly inflated, and a recycled view already
		// carries it when it is read back below.
		if (convertView == null) {
			convertView = inflateListItem("dormerex_app_item", null);
			AppItemViewHolder holder = new AppItemViewHolder();
			holder.mIconView = (ImageView) convertView.findViewById(findViewIdByName("icon"));
			holder.mRatingBar = (RatingBar) convertView.findViewById(findViewIdByName("app_rating"));
			holder.mNameView = (TextView) convertView.findViewById(findViewIdByName("app_name"));
			holder.mDeveloperView = (TextView) convertView.findViewById(findViewIdByName("developer"));
			holder.mRatingView = (ImageView) convertView.findViewById(findViewIdByName("rating_view"));
			holder.mPriceView = (TextView) convertView.findViewById(findViewIdByName("price_update"));
			convertView.setTag(holder);
		}

		// The alternating background goes on the inner app_info view, not on the whole row.
		mItemView = convertView.findViewById(findViewIdByName("app_info"));

		if ((position & 1) == 1) {
			mItemView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {
			mItemView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}

		AppItemViewHolder holder = (AppItemViewHolder) convertView.getTag();
		// A valid cache entry for the icon URL decides between the downloaded bitmap and the
		// default icon.
		if (isItemCached(appInfo)) {
			Bitmap icon = loadImage(appInfo.getIconUrl());
			holder.mIconView.setBackgroundDrawable(new BitmapDrawable(icon));
		} else {
			holder.mIconView.setBackgroundDrawable(mDefaultIcon);
		}

		holder.mRatingBar.setVisibility(View.VISIBLE);
		holder.mRatingBar.setRating((float) appInfo.getRating());

		holder.mNameView.setText(appInfo.getAppName());
		holder.mDeveloperView.setText(appInfo.getPublisherName());

		appInfo.getBury();
		appInfo.getDigs();

		String price = appInfo.getPrice();
		// A null or empty price and any casing of FREE show the localized label. For example,
		// "Free" shows the label and "$0.99" is shown unchanged.
		if (TextUtils.isEmpty(price) || FREE_LABEL.equalsIgnoreCase(price)) {
			holder.mPriceView.setText(getText("dormerex_free"));
		} else {
			holder.mPriceView.setText(price);
		}

		return convertView;
	}

	@Override
	public boolean isItemCached(RemoteAppInfo appInfo) {
		// True when ImageManager holds a valid cache entry for the app's icon URL.
		return mImageManager.isImageCacheValid(appInfo.getIconUrl());
	}

	@Override
	public List<RemoteAppInfo> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The next page starts just past the last visible row. With row 10 first and 20 rows
		// visible, loading starts at index 30.
		int nextPageStartIndex = firstVisibleItem + visibleItemCount;
		return loadMoreApps(nextPageStartIndex, getAppCountPerPage());
	}

	@Override
	public boolean doAction(RemoteAppInfo currentItem) {
		// Starts the icon download and returns ImageManager's result for it.
		return mImageManager.downloadBitmap(currentItem.getIconUrl());
	}

	public List<RemoteAppInfo> loadMoreApps(int startIndex, int limit) {
		List<RemoteAppInfo> apps = new ArrayList<RemoteAppInfo>();
		// With no manager set, an empty list is returned rather than null. The page size comes
		// from getAppCountPerPage().
		if (mAppsManager != null) {
			apps = mAppsManager.loadApps(startIndex, getAppCountPerPage());
		}
		return apps;
	}

	/**
	 * Caches a row's child views so they are looked up once per inflated view.
	 */
	static final class AppItemViewHolder {
		public ImageView mIconView;
		public RatingBar mRatingBar;
		public TextView mNameView;
		public TextView mDeveloperView;
		public ImageView mRatingView;
		public TextView mPriceView;
	}

}
