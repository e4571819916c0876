/*
 * Shows locally installed apps as rows with icon, name, version, size, and either a security badge
 * or a check box, depending on the current choice mode. Rows toggled with setCheckedAt keep a
 * checked flag on the item, and getCheckedList gathers the flagged items in the adapter's current
 * order. The three sort helpers each build a comparator for the given order and route it through
 * sort, which stores it for getComparator. Row views are reused, with a holder of child views kept
 * in the view tag.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.LocalAppInfo;
import com.dormerex.model.SecurityLevel;
import com.dormerex.model.SortOrder;
import com.dormerex.sdk.game.core.BaseArrayAdapter;
import com.dormerex.util.ImageManager;
import com.dormerex.util.StringUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DownloadAppListAdapter extends BaseArrayAdapter<LocalAppInfo> {

	private final String TAG = DownloadAppListAdapter.class.getSimpleName();
	private final ImageManager mImageManager;
	/**
	 * Format string that getView passes to String.format with the version name as its only
	 * argument.
	 */
	private final String mFormatVersion;
	/**
	 * The badge and default drawables are resolved by resource name once, in the constructor, so
	 * every row bind reuses the same instances.
	 */
	private final Drawable mSafeIcon;
	private final Drawable mUnSafeIcon;
	private final Drawable mNonCredentialIcon;
	private final Drawable mDefaultIcon;
	private final Context mContext;

	/**
	 * Null until setChoiceMode is called; while null, getView changes neither the check box's nor
	 * the badge's visibility.
	 */
	private ChoiceMode mChoiceMode;

	/**
	 * Null until sort runs; after that it holds the last comparator applied, so getComparator
	 * tells callers the current order.
	 */
	private Comparator<? super LocalAppInfo> mComparator;

	public DownloadAppListAdapter(Context context, List<LocalAppInfo> apps) {
		super(context, 0, apps);

		this.mContext = context;
		mDefaultIcon = getDrawable("dormerex_ic_default_app");
		mNonCredentialIcon = getDrawable("dormerex_ic_notdetectecl");
		mSafeIcon = getDrawable("dormerex_ic_safe");
		mUnSafeIcon = getDrawable("dormerex_ic_unsafety");

		mFormatVersion = getString("dormerex_app_version");

		// The image manager is what getView checks for cached icons keyed by package name.
		mImageManager = ImageManager.init(context);
	}

	/**
	 * Flips the item's checked flag; the log line prints the new value. The list is refreshed even
	 * when no item is found, so visible check boxes are redrawn from the items' flags.
	 */
	public void setCheckedAt(int location) {
		LocalAppInfo localAppInfo = getItem(location);
		if (localAppInfo != null) {
			Log.d(TAG, "******App List setCheckAt " + location + " " + !localAppInfo.isChecked() + "*******");
			localAppInfo.setChecked(!localAppInfo.isChecked());
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks positions 0 to getCount()-1, so the result follows the last sort; returns an empty
	 * list when nothing is checked.
	 */
	public List<LocalAppInfo> getCheckedList() {
		List<LocalAppInfo> checkedApps = new ArrayList<LocalAppInfo>();
		for (int i = 0, count = getCount(); i < count; i++) {
			LocalAppInfo localAppInfo = getItem(i);
			if (localAppInfo.isChecked())
				checkedApps.add(localAppInfo);
		}
		return checkedApps;
	}

	/**
	 * Refreshing makes every visible row switch between check box and badge at once.
	 */
	public void setChoiceMode(ChoiceMode mode) {
		mChoiceMode = mode;
		notifyDataSetChanged();
	}

	public ChoiceMode getChoiceMode() {
		return mChoiceMode;
	}

	public Comparator<? super LocalAppInfo> getComparator() {
		return mComparator;
	}

	/**
	 * Records the comparator before delegating, so getComparator matches the order actually
	 * applied.
	 */
	@Override
	public void sort(Comparator<? super LocalAppInfo> comparator) {
		this.mComparator = comparator;
		super.sort(comparator);
	}

	// 按时间排序
	public void sortByFrequency(SortOrder order) {
		sort(new SortByFrequency(order));
	}

	// 按尺寸排序
	public void sortBySize(SortOrder order) {
		sort(new SortBySize(order));
	}

	// 按名字排序
	public void sortByName(SortOrder order) {
		sort(new SortByNameComparator(order));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalAppInfo localInfo = getItem(position);

		if (convertView == null) {
			convertView = inflateListItem("dormerex_my_download_item", null);
		}

		View mydownloadItem = convertView.findViewById(findViewIdByName("mydownload_item"));
		// Alternates row backgrounds by position parity: position 0 takes the "odd_number"
		// selector, position 1 the "even_number" one, and so on.
		if ((position & 1) == 1) {// Odd
			mydownloadItem.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {// Even
			mydownloadItem.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}

		// A recycled view already carries its holder, so the findViewById lookups run only once
		// per inflated row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.mIconView = (ImageView) convertView.findViewById(findViewIdByName("icon"));
			holder.mAppNameView = (TextView) convertView.findViewById(findViewIdByName("app_name"));
			holder.mVersionView = (TextView) convertView.findViewById(findViewIdByName("version"));
			holder.mSizeView = (TextView) convertView.findViewById(findViewIdByName("size"));
			holder.mCredentialView = (ImageView) convertView.findViewById(findViewIdByName("credential"));
			holder.mCheckBox = (CheckBox) convertView.findViewById(findViewIdByName("app_check"));
			// The check box only displays state; its checked value is set from the item's flag on
			// every bind below.
			holder.mCheckBox.setClickable(false);
		}

		if (mChoiceMode == ChoiceMode.BatchUninstall) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.mCredentialView.setVisibility(View.GONE);
		} else if (mChoiceMode == ChoiceMode.LocalApp) {
			holder.mCheckBox.setVisibility(View.GONE);
			holder.mCredentialView.setVisibility(View.VISIBLE);
		}
		// Set on every bind because a recycled view still shows the previous item's state.
		holder.mCheckBox.setChecked(localInfo.isChecked());

		// A cached icon keyed by package name is used first; otherwise the installed app's icon is
		// loaded. If the package is not found, only the stack trace is printed and the view keeps
		// the image it already had.
		if (mImageManager.isImageCached(localInfo.getPackageName())) {
			holder.mIconView.setImageBitmap(mImageManager.loadBitmapFromUrl(localInfo.getPackageName()));
		} else {
			try {
				holder.mIconView.setImageDrawable(mImageManager.loadInstallAppIcon(
						mContext, localInfo.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		holder.mAppNameView.setText(localInfo.getAppName());

		String version = localInfo.getVersionName();
		holder.mVersionView.setText(String.format(mFormatVersion, version));
		holder.mSizeView.setText(StringUtil.formatFileSize(convertView.getContext(), localInfo.getInstallSize()));

		// SAFE maps to the safe icon and RISKY to the unsafe icon; UNKNOWN, any other level and a
		// missing extend info all map to the non-credential icon.
		AppExtendInfo extendInfo = localInfo.getAppExtendInfo();
		if (extendInfo != null) {
			SecurityLevel securityLevel = extendInfo.getSecurityLevel();
			if (SecurityLevel.SAFE.equals(securityLevel)) {
				holder.mCredentialView.setImageDrawable(mSafeIcon);
			} else if (SecurityLevel.RISKY.equals(securityLevel)) {
				holder.mCredentialView.setImageDrawable(mUnSafeIcon);
			} else if (SecurityLevel.UNKNOWN.equals(securityLevel)) {
				holder.mCredentialView.setImageDrawable(mNonCredentialIcon);
			} else {
				holder.mCredentialView.setImageDrawable(mNonCredentialIcon);
			}
		} else {
			holder.mCredentialView.setImageDrawable(mNonCredentialIcon);
		}

		// Storing the holder lets the next bind of this view skip the child lookups.
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		public ImageView mIconView;
		public TextView mAppNameView;
		public TextView mVersionView;
		public TextView mSizeView;
		public ImageView mCredentialView;
		public CheckBox mCheckBox;
	}

	/**
	 * Compares names with a Collator for the default locale, so the order follows locale rules
	 * rather than raw character codes. DESC negates the result, and any other order makes every
	 * pair compare equal.
	 */
	private class SortByNameComparator implements Comparator<LocalAppInfo> {
		private final Collator mCollator = Collator.getInstance();
		private final SortOrder mSortType;

		public SortByNameComparator(SortOrder order) {
			this.mSortType = order;
		}

		@Override
		public final int compare(LocalAppInfo a, LocalAppInfo b) {
			if (this.mSortType == SortOrder.ASC)
				return mCollator.compare(a.getAppName(), b.getAppName());
			if (this.mSortType == SortOrder.DESC)
				return -mCollator.compare(a.getAppName(), b.getAppName());
			return 0;
		}
	}

	/**
	 * Orders by last launch time, compared as milliseconds. For example, A launched at 5000 and B
	 * never launched (0): ASC returns 1, placing B first; DESC returns -1, placing A first.
	 */
	private class SortByFrequency implements Comparator<LocalAppInfo> {
		private final SortOrder mSortType;

		public SortByFrequency(SortOrder order) {
			this.mSortType = order;
		}

		/**
		 * Sorts by last launch time. An app never launched has no time and counts as launched at
		 * time 0, the least recent.
		 */
		@Override
		public int compare(LocalAppInfo lhs, LocalAppInfo rhs) {
			Date lastTimeA = lhs.getLastLaunchTime() != null ? lhs.getLastLaunchTime() : new Date(0);
            Date lastTimeB = rhs.getLastLaunchTime() != null ? rhs.getLastLaunchTime() : new Date(0);
            if(lastTimeA != null && lastTimeB != null) {
            	if (this.mSortType == SortOrder.ASC) {
            		return (lastTimeA.getTime() > lastTimeB.getTime() ? 1 : (lastTimeA.getTime() < lastTimeB
            				.getTime() ? -1 : 0));
			    }
				else if (this.mSortType == SortOrder.DESC) {
					return (lastTimeA.getTime() > lastTimeB.getTime() ? -1 : (lastTimeA.getTime() < lastTimeB
							.getTime() ? 1 : 0));
				}
            }			
            return 0;
		}
	}

	/**
	 * Compares install sizes with explicit tests that yield only -1, 0 or 1. For sizes 10 and 20,
	 * ASC gives -1 and DESC gives 1; any other order treats all sizes as equal.
	 */
	private class SortBySize implements Comparator<LocalAppInfo> {
		private final SortOrder mSortType;

		public SortBySize(SortOrder order) {
			this.mSortType = order;
		}

		@Override
		public int compare(LocalAppInfo lhs, LocalAppInfo rhs) {
			if (this.mSortType == SortOrder.ASC) {
				return (lhs.getInstallSize() > rhs.getInstallSize() ? 1 : (lhs
						.getInstallSize() < rhs.getInstallSize() ? -1 : 0));
			} else if (this.mSortType == SortOrder.DESC) {
				return (lhs.getInstallSize() > rhs.getInstallSize() ? -1 : (lhs
						.getInstallSize() < rhs.getInstallSize() ? 1 : 0));
			}
			return 0;
		}
	}
}
