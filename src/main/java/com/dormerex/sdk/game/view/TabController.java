/*
 * Horizontal row of child views acting as tabs with a single selected index. After inflation each
 * child is tagged with its position and given a shared click handler. A click and setSelectedIndex
 * both clear the old child's selected state, set the new child's and notify the listener with the
 * new and old index. Text colors follow the selection only when that is enabled and every inflated
 * child is a TextView.
 */
package com.dormerex.sdk.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabController extends LinearLayout {
	
	/**
	 * -1 means nothing is selected; getChildAt(-1) returns null, so the first selection deselects
	 * nothing.
	 */
	private int mSelectedIndex = -1;
	private int mSelectedTextColor = -1;
	private int mDefaultTextColor = -1;
	private boolean mDisplaySelected = false;
	private boolean mTextColorSettable = true;
	private OnTabChangeListener mTabChangeListener;
	
	public TabController(Context context,AttributeSet attrs) {
		super(context,attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public TabController(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
		this.mTabChangeListener = tabChangeListener;
	}
	
	public int getSelectedIndex() {
		return mSelectedIndex;
	}
	
	/**
	 * The listener fires on every call, even when the index does not change or has no child.
	 */
	public void setSelectedIndex(int selectedIndex) {
		int oldIndex = mSelectedIndex;
		
		mSelectedIndex = selectedIndex;
		
		View oldView = getChildAt(oldIndex);
		if (oldView !=null) {
			oldView.setSelected(false);
			if (mDisplaySelected) {
				((TextView)oldView).setTextColor(mDefaultTextColor);
			}
		}
		
		View newView = getChildAt(selectedIndex);
		if (newView != null) {
			newView.setSelected(true);
			if (mDisplaySelected) {
				((TextView)newView).setTextColor(mSelectedTextColor);
			}
		}
		
		if (mTabChangeListener !=null) {
			mTabChangeListener.onSelectedTabIndexChanged(selectedIndex, oldIndex);
		}
	}
	
	/**
	 * Counts only VISIBLE children; INVISIBLE and GONE ones are left out.
	 */
	protected int getVisibleChildCount() {
		int count = 0;
		for(int i = 0; i < getChildCount(); i++) {
			if(getChildAt(i).getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		final int count = getChildCount();
		
		// Only children present at inflation get a tag and the click handler; a single
		// non-TextView child blocks setTabTextColor from then on.
		for(int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			
			if (!(child instanceof TextView)) {
				mTextColorSettable = false;
			}
			child.setTag(i);
			child.setOnClickListener(tabClicked);
		}
	}
	
	private final OnClickListener tabClicked = new OnClickListener() {
		public void onClick(View v) {
			// The tag holds the child's position, set in onFinishInflate.
			final int index = (Integer)v.getTag();
			final int oldIndex = mSelectedIndex;
			View oldView = getChildAt(oldIndex);
			if (oldView != null) {
				if (mDisplaySelected) {
					((TextView)oldView).setTextColor(mDefaultTextColor);
				}
				oldView.setSelected(false);
			}
			
			View newView = getChildAt(index) ;
			if (newView != null) {
				if (mDisplaySelected) {
					((TextView)newView).setTextColor(mSelectedTextColor);
				}
				newView.setSelected(true);
			}
			
			mSelectedIndex = index;
			
			if (mTabChangeListener != null) {
				mTabChangeListener.onSelectedTabIndexChanged(index, oldIndex);
			}
		}
	};
	
	public void setDisplaySelectedTextColor(boolean isDisplay) {
		this.mDisplaySelected = isDisplay;
	}
	
	/**
	 * Throws unless every inflated child was a TextView; the colors are applied only after
	 * setDisplaySelectedTextColor(true).
	 */
	public void setTabTextColor(int selectedTextColor,int defaultTextColor) {
		if (!mTextColorSettable) {
			throw new IllegalStateException("text color can only be set in case the child view of the controller is a textview");
		}
		this.mSelectedTextColor = selectedTextColor;
		this.mDefaultTextColor = defaultTextColor;
	}
	
	public View getTabItemAtIndex(int index) {
		return this.getChildAt(index);
	}
	
	public interface OnTabChangeListener {
		void onSelectedTabIndexChanged(int index,int oldIndex);
	}
}
