/*
 * Lists avatar icon files: each item is a file name, and getView inflates a row only when no
 * recycled view is given, then shows the bitmap the shared ImageManager decodes from that name.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormerex.sdk.game.core.BaseArrayAdapter;
import com.dormerex.util.ImageManager;

import java.util.List;

/**
 * 显示用户头像的适配器
 */
public class UserIconAdapter extends BaseArrayAdapter<String> {
    private final LayoutInflater mInflater;

    private final ImageManager mImageManager;

    public UserIconAdapter(Context context, List<String> iconFiles) {
        super(context, 0, iconFiles);
        mInflater = LayoutInflater.from(context);

        mImageManager = ImageManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflateListItem("dormerex_user_icon_item", null);
        }

        // 每一项是头像文件名
        final String iconFile = getItem(position);
        final ImageView userIcon = (ImageView) convertView.findViewById(findViewIdByName("user_icon"));
        // The icon view is looked up on every call because no holder is kept, and a null bitmap
        // from the image manager clears the image.
        userIcon.setImageBitmap(mImageManager.parseUserIconByFileName(iconFile));

        return convertView;
    }

}
