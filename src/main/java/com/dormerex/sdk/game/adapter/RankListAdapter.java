/*
 * Fills leaderboard ranking rows with avatar, nickname, a medal for the top three positions and a
 * formatted score. As an AutoLoadAdapter it provides the hooks the base class calls: doAction
 * downloads an avatar, isItemCached reports whether one is already stored, and loadMoreItem
 * fetches the next page from the ranking list manager. The score formatter comes from
 * LeaderboardCenter by leaderboard id, so each board can print scores its own way.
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
import android.widget.TextView;

import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.managers.game.ScoreFormatter;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.businese.impl.RankingListManager;
import com.dormerex.sdk.game.view.AutoLoadAdapter;
import com.dormerex.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends AutoLoadAdapter<GameRankingItem> {
	/**
	 * global rows show user avatars; local rows hide them.
	 */
	public enum LeaderboardModel {
		global, local
	}
	private final ImageManager mImageManager;
	private final ScoreFormatter mScoreFormatter;
	private final Drawable mDefaultIcon;
	private final LeaderboardModel mLeaderboardModel;
	private final RankingListManager mRankingListManager;

	public RankListAdapter(Context context, ImageManager imageManager,
			String leaderBoardId, LeaderboardModel leaderboardModel, List<GameRankingItem> rankingItems, 
			RankingListManager rankListManager) {
		super(context, imageManager, rankingItems);
		this.mLeaderboardModel = leaderboardModel;
		// This class reads images through the ImageManager singleton, while the constructor's
		// imageManager argument goes to the base class.
		mImageManager = ImageManager.getInstance();
		this.mRankingListManager = rankListManager;
		// Resolved once per adapter from the leaderboard id and used for every score in getView.
		this.mScoreFormatter = LeaderboardCenter.getScoreFormatter(leaderBoardId);
		mDefaultIcon = getDrawable("dormerex_ic_default_user");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameRankingItem currentItem = getItem(position);

		if (null == convertView) {
			convertView = inflateListItem("dormerex_rank_item");
		}
		if((position & 1) == 1) {// Odd
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {// Even
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.mUserIcon = (ImageView) convertView.findViewById(findViewIdByName("user_icon"));
			holder.mRankIcon = (ImageView) convertView.findViewById(findViewIdByName("rank_icon"));
			holder.mUserName = (TextView) convertView.findViewById(findViewIdByName("user_name"));
			holder.mScore = (TextView) convertView.findViewById(findViewIdByName("score"));
		}

		TaplerUser user = currentItem.getUser();
		if(user != null) {
			// With no avatar URL, a built-in avatar is chosen by avatar id; if none matches, the
			// default icon is used.
			if (TextUtils.isEmpty(user.getAvatarUrl())) {
				Bitmap userIcon = mImageManager.parseUserIconById(String.valueOf(user.getAvatarId()));
				if(userIcon != null) {
					holder.mUserIcon.setBackgroundDrawable(new BitmapDrawable(userIcon));
				} else {
					holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
				}
			} else {
				// The cached bitmap is read only when the cache reports it valid; otherwise the
				// row shows the default icon.
				if (isItemCached(currentItem)) {
					Bitmap bitmap = loadImage(user.getAvatarUrl());
					if(bitmap != null) {
						holder.mUserIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
					} else {
						holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
					}
				} else {
					holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
				}
			
			}
			holder.mUserName.setText(user.getNickName());
		} else {
			// A row without a user gets the default icon and the not-available name resource.
			holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
			holder.mUserName.setText(findStringIdByName("dormerex_n_a"));
		}
		

		if (mLeaderboardModel == LeaderboardModel.global) {
			holder.mUserIcon.setVisibility(View.VISIBLE);
		} else if (mLeaderboardModel == LeaderboardModel.local) {
			holder.mUserIcon.setVisibility(View.GONE);
		}

		// The medal depends on list position, not on the score value.
		setRankIcon(holder.mRankIcon, position);

		holder.mScore.setText(mScoreFormatter.formatScore(currentItem.getScore()));

		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		public ImageView mRankIcon;
		public ImageView mUserIcon;
		public TextView mUserName;
		public TextView mScore;
	}

	/**
	 * Positions 0, 1 and 2 get the first, second and third rank drawables; every other position
	 * hides the view, which also clears a medal left on a recycled row.
	 */
	private void setRankIcon(View view, int position) {
		if (0 == position) {
			view.setBackgroundResource(findDrawableIdByName("dormerex_ic_rank1"));
			view.setVisibility(View.VISIBLE);
		} else if (1 == position) {
			view.setBackgroundResource(findDrawableIdByName("dormerex_ic_rank2"));
			view.setVisibility(View.VISIBLE);
		} else if (2 == position) {
			view.setBackgroundResource(findDrawableIdByName("dormerex_ic_rank3"));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean doAction(GameRankingItem currentItem) {
		TaplerUser taplerUser = currentItem.getUser();
		boolean downResult = true;		
		if(taplerUser != null) {
			downResult = mImageManager.downloadBitmap(taplerUser.getAvatarUrl());
		}
		return downResult;
	}

	@Override
	public boolean isItemCached(GameRankingItem currentItem) {
		boolean existsCache = true;
		TaplerUser taplerUser = currentItem.getUser();
		if(taplerUser != null) {
			existsCache = mImageManager.isImageCacheValid(taplerUser.getAvatarUrl());
		}
		return existsCache;
	}

	@Override
	public List<GameRankingItem> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int startIndex = firstVisibleItem + visibleItemCount;
		List<GameRankingItem> rankList = new ArrayList<GameRankingItem>();
		if(mRankingListManager != null) {
			rankList = mRankingListManager.loadMoreRankingList(startIndex, getAppCountPerPage());
		}
		
		return rankList;
	}
}
