/*
 * Shows friends as rows with avatar, nickname and their latest message text. The AutoLoadAdapter
 * hooks download and check avatars through the base class's image manager, and fetch further pages
 * of friends from the friends manager.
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

import com.dormerex.model.TaplerFriend;
import com.dormerex.sdk.game.businese.impl.TaplerFriendsManager;
import com.dormerex.sdk.game.view.AutoLoadAdapter;
import com.dormerex.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class TaplerFriendListAdapter extends AutoLoadAdapter<TaplerFriend> {	
	private final Drawable mDefaultIcon;
	private final TaplerFriendsManager mTaplerFriendsManager;

	public TaplerFriendListAdapter(Context context, ImageManager imageManager, List<TaplerFriend> friends,
			TaplerFriendsManager taplerFriendsManager) {
		super(context, imageManager, friends);		
		this.mTaplerFriendsManager = taplerFriendsManager;
		mDefaultIcon = getDrawable("dormerex_ic_default_user");
	}

	@Override
	public boolean doAction(TaplerFriend currentItem) {
		// Reports the download result for the friend's avatar URL so the base class knows whether
		// it succeeded.
		return mImageManager.downloadBitmap(currentItem.getAvatarUrl());
	}

	@Override
	public boolean isItemCached(TaplerFriend currentItem) {
		return mImageManager.isImageCacheValid(currentItem.getAvatarUrl());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaplerFriend currentItem = getItem(position);

		if (convertView == null) {
			convertView = inflateListItem("dormerex_tapler_list_item", null);			
		}
		if ((position & 1) == 1) {// Odd
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {// Even
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.mIconView = (ImageView) convertView.findViewById(findViewIdByName("avatar"));
			holder.mNameView = (TextView) convertView.findViewById(findViewIdByName("name"));
			holder.mActivityView = (TextView) convertView.findViewById(findViewIdByName("activity"));
			holder.mTimeView = (TextView) convertView.findViewById(findViewIdByName("creatime"));		
		}
		// An empty avatar URL selects a built-in avatar by id. A URL selects the cached download
		// if valid; every other case shows the default icon.
		if (TextUtils.isEmpty(currentItem.getAvatarUrl())) {
			Bitmap userIcon = mImageManager.parseUserIconById(String.valueOf(currentItem.getAvatarId()));
			if(userIcon != null) {
				holder.mIconView.setBackgroundDrawable(new BitmapDrawable(userIcon));
			} else {
				holder.mIconView.setBackgroundDrawable(mDefaultIcon);
			}
		} else {
			if (isItemCached(currentItem)) {
				Bitmap bitmap = loadImage(currentItem.getAvatarUrl());
				if(bitmap != null) {
					holder.mIconView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					holder.mIconView.setBackgroundDrawable(mDefaultIcon);
				}
			} else {
				holder.mIconView.setBackgroundDrawable(mDefaultIcon);
			}
		
		}
		holder.mNameView.setText(currentItem.getNickName());
		
		// The second line of the row shows the text of the friend's latest message.
		holder.mActivityView.setText(currentItem.getLastestMessage().getMessage());
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		public ImageView mIconView;
		public TextView mNameView;
		public TextView mActivityView;
		public TextView mTimeView;
	}

	@Override
	public List<TaplerFriend> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Requests getAppCountPerPage friends starting just past the last visible row, e.g. first
		// visible 0 with 8 visible gives start 8. Without a manager an empty list is returned.
		int startIndex = firstVisibleItem + visibleItemCount;
		List<TaplerFriend> friendList = new ArrayList<TaplerFriend>();
		if(mTaplerFriendsManager != null) {
			friendList = mTaplerFriendsManager.loadTaplerFriends(startIndex, getAppCountPerPage());
		}
		
		return friendList;
	}
}
