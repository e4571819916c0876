/*
 * Lists messages as rows with creator name, message text and a time span, hiding the avatar.
 * Subclasses provide the paging source through loadMoreTaplerMessage, which loadMoreItem calls
 * with the next start index and the page size. doAction and isItemCached both return true, so the
 * base class has no image to fetch.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.TaplerMessage;
import com.dormerex.sdk.game.view.AutoLoadAdapter;
import com.dormerex.util.ImageManager;

import java.util.List;

public abstract class TaplerMessageListAdapter extends AutoLoadAdapter<TaplerMessage> {
	private final Drawable mDefaultIcon;

	public TaplerMessageListAdapter(Context context, ImageManager imageManager, List<TaplerMessage> messages) {
		super(context, imageManager, messages);	
		mDefaultIcon = getDrawable("dormerex_ic_default_app");
	}

	/**
	 * Message rows show no image, so there is nothing to download and success is reported.
	 */
	@Override
	public boolean doAction(TaplerMessage currentItem) {		
		return true;
	}

	@Override
	public boolean isItemCached(TaplerMessage currentItem) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaplerMessage currentItem = getItem(position);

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
			holder.mIcon = (ImageView) convertView.findViewById(findViewIdByName("avatar"));
			holder.mName = (TextView) convertView.findViewById(findViewIdByName("name"));
			holder.mActivity = (TextView) convertView.findViewById(findViewIdByName("activity"));
			holder.mCreateTime = (TextView) convertView.findViewById(findViewIdByName("creatime"));
		}
		
		// Hidden on every bind, because this layout is shared with friend rows that do show an
		// avatar.
		holder.mIcon.setVisibility(View.GONE);
		holder.mName.setText(currentItem.getMessageCreator());

		// Lets links inside the message text respond to taps; the movement method is set before
		// the text on each bind.
		holder.mActivity.setMovementMethod(LinkMovementMethod.getInstance());
		holder.mActivity.setText(currentItem.getMessage());
		holder.mCreateTime.setText(currentItem.getTimeSpan());
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public List<TaplerMessage> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Starts just past the last visible row: first visible 5 with 10 visible gives start index
		// 15.
		int startIndex = firstVisibleItem + visibleItemCount;
		return loadMoreTaplerMessage(startIndex, getAppCountPerPage());
	}

	/**
	 * Subclasses return the messages for the page beginning at startIndex, with count taken from
	 * getAppCountPerPage.
	 */
	public abstract List<TaplerMessage> loadMoreTaplerMessage(int startIndex, int count);

	private class ViewHolder {
		public ImageView mIcon;
		public TextView mName;
		public TextView mActivity;
		public TextView mCreateTime;
	}
}
