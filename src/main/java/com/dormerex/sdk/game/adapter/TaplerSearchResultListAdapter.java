/*
 * Shows user search results in a list whose avatars load lazily. isItemCached and doAction look up
 * and fetch avatars by URL through the image manager, getView binds each TaplerUser into a
 * recycled row, and loadMoreItem asks the TaplerSearchManager for the next page. Rows alternate
 * background by index parity, and each avatar falls back from a local icon id or the image cache
 * to one shared default drawable.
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

import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.businese.impl.TaplerSearchManager;
import com.dormerex.sdk.game.view.AutoLoadAdapter;
import com.dormerex.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示Tapler用户搜索结果的适配器
 */
public class TaplerSearchResultListAdapter extends AutoLoadAdapter<TaplerUser> {
    /**
     * Checked for null in loadMoreItem, which then returns an empty list instead of paging.
     */
    private final TaplerSearchManager mTaplerSearchManager;

    private final Drawable mDefaultIcon;

    public TaplerSearchResultListAdapter(Context context, ImageManager imageManager, List<TaplerUser> users,
            TaplerSearchManager taplerSearchManager) {
        super(context, imageManager, users);
        mTaplerSearchManager = taplerSearchManager;

        // Resolved once here so every row without a usable avatar shows the same drawable
        // instance.
        mDefaultIcon = getDrawable("dormerex_ic_default_user");
    }

    @Override
    public boolean doAction(TaplerUser currentItem) {
        // Passes on the image manager's boolean result for downloading the avatar at this user's
        // URL.
        return mImageManager.downloadBitmap(currentItem.getAvatarUrl());
    }

    @Override
    public boolean isItemCached(TaplerUser item) {
        // getView also uses this to choose between decoding the cached avatar and showing the
        // default icon.
        return mImageManager.isImageCacheValid(item.getAvatarUrl());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaplerUser user = getItem(position);

        if (convertView == null) {
            convertView = inflateListItem("dormerex_tapler_list_item", null);
        }

        // Index parity picks the background: index 1, 3, 5 (the second, fourth and sixth rows) get
        // the even-number selector, and index 0, 2, 4 get the odd-number one.
        if ((position & 1) == 1) {
            // 偶数行显示不同背景色
            convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
        } else {
            convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
        }

        // A recycled view carries the holder stored by setTag below, so the findViewById lookups
        // run only once per inflated row.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mIconView = (ImageView) convertView.findViewById(findViewIdByName("avatar"));
            holder.mNameView = (TextView) convertView.findViewById(findViewIdByName("name"));
            holder.mActivityView = (TextView) convertView.findViewById(findViewIdByName("activity"));
            holder.mTimeView = (TextView) convertView.findViewById(findViewIdByName("creatime"));
        }

        // Without an avatar URL, the user's numeric avatar id is turned into a string and resolved
        // to a built-in icon, and a null bitmap falls back to the default icon.
        if (TextUtils.isEmpty(user.getAvatarUrl())) {
            Bitmap icon = mImageManager.parseUserIconById(String.valueOf(user.getAvatarId()));
            if (icon != null) {
                holder.mIconView.setBackgroundDrawable(new BitmapDrawable(icon));
            } else {
                holder.mIconView.setBackgroundDrawable(mDefaultIcon);
            }
        } else {
            // With a URL, the bitmap is decoded only when the cache already holds it; otherwise
            // the default icon is shown for now.
            if (isItemCached(user)) {
                Bitmap bitmap = loadImage(user.getAvatarUrl());
                if (bitmap != null) {
                    holder.mIconView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                } else {
                    holder.mIconView.setBackgroundDrawable(mDefaultIcon);
                }
            } else {
                holder.mIconView.setBackgroundDrawable(mDefaultIcon);
            }
        }

        holder.mNameView.setText(user.getNickName());
        holder.mActivityView.setText(user.getLastestMessage().getMessage());

        // Storing the holder lets the next reuse of this view skip the lookups.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public List<TaplerUser> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page starts right after the visible items: with the first visible item at 20
        // and 10 visible, loading starts at index 30 and requests getAppCountPerPage items.
        int startIndex = firstVisibleItem + visibleItemCount;
        List<TaplerUser> users = new ArrayList<TaplerUser>();
        if (mTaplerSearchManager != null) {
            users = mTaplerSearchManager.loadMessage(startIndex, getAppCountPerPage());
        }
        return users;
    }

    private class ViewHolder {
        public ImageView mIconView;
        public TextView mNameView;
        public TextView mActivityView;
        public TextView mTimeView;
    }
}
