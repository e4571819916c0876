package com.dormerex.sdk.game.adapter;

import android.content.Context;

import com.dormerex.model.TaplerMessage;
import com.dormerex.sdk.game.businese.AbstractTaplerManager;
import com.dormerex.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示Tapler消息的适配器
 */
public class TaplerNewsListAdapter extends TaplerMessageListAdapter {
    private final AbstractTaplerManager<TaplerMessage> mTaplerNewsManager;

    public TaplerNewsListAdapter(Context context, ImageManager imageManager, List<TaplerMessage> messages,
            AbstractTaplerManager<TaplerMessage> taplerNewsManager) {
        super(context, imageManager, messages);
        mTaplerNewsManager = taplerNewsManager;
    }

    /**
     * Never returns null when no manager is set: the empty list is returned instead. Otherwise the
     * manager's loadMessage result is passed through unchanged, and startIndex and count are passed
     * on as they are.
     */
    @Override
    public List<TaplerMessage> loadMoreTaplerMessage(int startIndex, int count) {
        List<TaplerMessage> messageList = new ArrayList<TaplerMessage>();
        if (mTaplerNewsManager != null) {
            messageList = mTaplerNewsManager.loadMessage(startIndex, count);
        }
        return messageList;
    }

}
