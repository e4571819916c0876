/*
 * Extends the app list to show search results split into a local section and a remote section,
 * each introduced by a header row at position 0 and at mRemoteHeaderPosition. App rows are
 * inflated fresh on every call and filled according to whether the package is installed on the
 * device. An installed app shows a cached or package-manager icon, its installation size and its
 * version, while a remote app shows its URL icon, rating and price. Headers use a separate layout,
 * and the local header hides itself when the app at position 1 is not installed. Paging, the cache
 * check and doAction come from AppListAdapter.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormerex.model.LocalAppInfo;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.game.businese.AbstractAppsManager;
import com.dormerex.util.ImageManager;
import com.dormerex.util.StringUtil;

import java.util.List;

/**
 * Search results with two header rows, position 0 above local results and position
 * mRemoteHeaderPosition above remote results; every other position is an app row.
 */
public class AppSearchResultListAdapter extends AppListAdapter {

	/**
	 * The list position of the remote-section header, while position 0 is always the local-section
	 * header.
	 */
	private final int mRemoteHeaderPosition;
	private final Drawable mDefaultIcon;
	private final Context mContext;

	private static final String FREE_LABEL = "FREE";

	public AppSearchResultListAdapter(Context context, ImageManager imageManager, List<RemoteAppInfo> remoteAppList,
			AbstractAppsManager applicationsManager, int remoteHeaderPosition) {
		super(context, imageManager, remoteAppList, applicationsManager);
		mContext = context;
		this.mRemoteHeaderPosition = remoteHeaderPosition;
		mDefaultIcon = getDrawable("dormerex_ic_default_app");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		AppItemViewHolder holder = null;
		// Any position other than the two headers is an app row. With the remote header at 4,
		// positions 1 to 3 and 5 onward are apps.
		if (position != mRemoteHeaderPosition && position != 0) {
			RemoteAppInfo appInfo = getItem(position);
			// convertView is ignored here, and each app row gets a newly inflated view.
			view = inflateListItem("dormerex_app_item", null);
			holder = (AppItemViewHolder) view.getTag();
			if (holder == null) {
				holder = new AppItemViewHolder();
				holder.mIconView = (ImageView) view.findViewById(findViewIdByName("icon"));
				holder.mRatingBar = (RatingBar) view.findViewById(findViewIdByName("app_rating"));
				holder.mNameView = (TextView) view.findViewById(findViewIdByName("app_name"));
				holder.mDeveloperView = (TextView) view.findViewById(findViewIdByName("developer"));
				holder.mRatingView = (ImageView) view.findViewById(findViewIdByName("rating_view"));
				holder.mPriceView = (TextView) view.findViewById(findViewIdByName("price_update"));
				holder.mItemView = view.findViewById(findViewIdByName("app_info"));
				holder.mAppSize = (TextView) view.findViewById(findViewIdByName("app_size"));
			}

			boolean isInstalled = LocalAppInfo.isApplicationInstalled(getContext(), appInfo.getPackageName());
			if (isInstalled) {
				// An installed app's icon is cached under its package name, not under its icon
				// URL.
				if (mImageManager.isImageCached(appInfo.getPackageName())) {
					holder.mIconView.setImageBitmap(mImageManager.loadBitmapFromUrl(appInfo.getPackageName()));
				} else {
					try {
						// If the package cannot be resolved, the exception is printed and the icon
						// view keeps whatever image the layout gives it.
						holder.mIconView.setImageDrawable(mImageManager.loadInstallAppIcon(mContext,
								appInfo.getPackageName()));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else {
				String iconUrl = appInfo.getIconUrl();
				if (mImageManager.isImageCacheValid(iconUrl)) {
					holder.mIconView.setImageBitmap(mImageManager.loadBitmapFromUrl(iconUrl));
				} else {
					// When the icon is not cached, a download is started and ImageManager fills
					// the view from the URL, with the default app drawable as the placeholder.
					mImageManager.downloadBitmap(iconUrl);
					mImageManager.loadRemoteImageForImageView(iconUrl, holder.mIconView,
							findDrawableIdByName("dormerex_ic_default_app"));
				}
			}

			// Odd positions take the first drawable and even positions the second, applied to the
			// app_info view.
			if ((position & 1) == 1) {
				holder.mItemView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
			} else {
				holder.mItemView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
			}

			if (isInstalled) {
				String versionName = appInfo.getVersionName();
				String versionFormat = getString("dormerex_app_version");
				// For an installed app, the size field shows the formatted installation size, and
				// the developer field shows the version through the dormerex_app_version format
				// string.
				holder.mAppSize.setText(StringUtil.formatFileSize(view.getContext(), appInfo.getInstallationSize()));
				holder.mDeveloperView.setText(String.format(versionFormat, versionName));
			} else {
				// A remote app instead shows its rating, its price (with the same free-label rule
				// as the parent) and its publisher.
				holder.mRatingBar.setVisibility(View.VISIBLE);
				holder.mRatingBar.setRating((float) appInfo.getRating());
				String price = appInfo.getPrice();
				if (TextUtils.isEmpty(price) || FREE_LABEL.equalsIgnoreCase(price)) {
					holder.mPriceView.setText(getText("dormerex_free"));
				} else {
					holder.mPriceView.setText(price);
				}
				holder.mDeveloperView.setText(appInfo.getPublisherName());
			}
			holder.mNameView.setText(appInfo.getAppName());

			appInfo.getBury();
			appInfo.getDigs();
			// The holder is attached to the new view before it is returned.
			view.setTag(holder);
		} else {
			view = inflateListItem("dormerex_header", null);
			TextView separatorView = (TextView) view.findViewById(findViewIdByName("list_head"));
			if (position == 0) {
				// The local header is shown only if the app at position 1 is installed. Otherwise
				// its text view is set to GONE, which collapses it.
				RemoteAppInfo appInfo = getItem(1);
				boolean isInstalled = LocalAppInfo.isApplicationInstalled(getContext(), appInfo.getPackageName());
				if (isInstalled) {
					separatorView.setText(getText("dormerex_search_local_app"));
				} else {
					separatorView.setVisibility(View.GONE);
				}
			} else if (position == mRemoteHeaderPosition) {
				separatorView.setText(getText("dormerex_search_remote_app"));
			}
		}
		return view;
	}

	static final class AppItemViewHolder {
		public ImageView mIconView;
		public RatingBar mRatingBar;
		public TextView mNameView;
		public TextView mDeveloperView;
		public ImageView mRatingView;
		public TextView mPriceView;
		public TextView mAppSize;
		public View mItemView;
	}

}
