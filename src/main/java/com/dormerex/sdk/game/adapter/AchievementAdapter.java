/*
 * Renders a fixed list of achievements as rows, relying on AutoLoadAdapter for layout inflation,
 * resource lookup and image loading. The constructor switches paging off and loadMoreItem returns
 * null, so the rows are exactly the list passed in. A granted achievement shows its loaded icon,
 * and an ungranted one or a missing image shows a shared lock drawable. Title, description, points
 * and grant date fill the rest of the row.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.Achievement;
import com.dormerex.sdk.game.view.AutoLoadAdapter;
import com.dormerex.util.ImageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AchievementAdapter extends AutoLoadAdapter<Achievement> {

	/**
	 * Each adapter instance has one formatter, which renders a grant time as year-month-day with
	 * zero-padded month and day.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final Drawable mLockIcon;

	public AchievementAdapter(Context context, ImageManager imageManager, List<Achievement> achievementList) {
		super(context, imageManager, achievementList);
		// Tells the base adapter that no further pages exist.
		setHasMoreData(false);
		// The lock drawable is looked up once and reused for every locked or iconless row.
		mLockIcon = getDrawable("dormerex_achievement_lock");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Achievement achievement = getItem(position);
		if (convertView == null) {
			convertView = inflateListItem("dormerex_achievement_item");
		}
		// Every bind sets the background, so a recycled view never keeps its old one. Position 3
		// has its low bit set and takes the first drawable, while position 4 takes the second.
		if ((position & 1) == 1) {
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}

		// The holder lives in the view tag, so the findViewById lookups run only the first time a
		// view is bound.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(findViewIdByName("achievement_icon"));
			holder.mTitle = (TextView) convertView.findViewById(findViewIdByName("achievement_title"));
			holder.mDescription = (TextView) convertView.findViewById(findViewIdByName("achievement_description"));
			holder.mPoints = (TextView) convertView.findViewById(findViewIdByName("points"));
			holder.mGrantDate = (TextView) convertView.findViewById(findViewIdByName("grant_date"));
		}

		if (achievement.isGranted()) {
			Bitmap icon = loadImage(achievement.getIconUrl());
			// A granted achievement whose image is not yet available falls back to the lock icon.
			if (icon == null) {
				holder.mIcon.setBackgroundDrawable(mLockIcon);
			} else {
				holder.mIcon.setBackgroundDrawable(new BitmapDrawable(icon));
			}
		} else {
			holder.mIcon.setBackgroundDrawable(mLockIcon);
		}
		holder.mTitle.setText(achievement.getTitle());
		holder.mDescription.setText(achievement.getDescription());
		holder.mPoints.setText(String.valueOf(achievement.getPoints()));
		// The grant date is read as epoch milliseconds through Date(long) and is formatted for
		// every row, including ungranted ones.
		holder.mGrantDate.setText(mDateFormat.format(new Date(achievement.getGrantDate())));

		// Storing the holder here lets a recycled view skip the lookups above.
		convertView.setTag(holder);

		return convertView;
	}

	@Override
	public boolean isItemCached(Achievement item) {
		// Reports every item as cached, whatever its state.
		return true;
	}

	@Override
	public boolean doAction(Achievement currentItem) {
		// Reports success without doing any work.
		return true;
	}

	@Override
	public List<Achievement> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return null;
	}

	private class ViewHolder {
		public ImageView mIcon;
		public TextView mTitle;
		public TextView mDescription;
		public TextView mPoints;
		public TextView mGrantDate;
	}

}
