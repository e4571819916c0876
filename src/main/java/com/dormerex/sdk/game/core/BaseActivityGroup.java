/*
 * Hosts several child activities as tabs inside one activity group, each tab built from an intent
 * registered with addTab and shown in a frame set with setMainFrame. A tab controller passed to
 * setTabController reports selections back through onSelectedTabIndexChanged, which hides the
 * previous view and launches or brings back the chosen activity through the LocalActivityManager.
 * The group also resolves resources by name for its subclasses. It offers a static, process-wide
 * cache for handing objects between screens by key.
 */
package com.dormerex.sdk.game.core;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dormerex.sdk.game.util.NetworkUtil;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivityGroup extends ActivityGroup implements ResourceFinder, TabController.OnTabChangeListener {

	private TabController mTabController;
	private FrameLayout mMainFrame;

	private View mCurrentView;

	/**
	 * A tab's index is its position in this list, so the order of addTab calls fixes which intent
	 * each index opens.
	 */
	public final List<IntentContentStrategy> INTENT_CONTENT = new ArrayList<IntentContentStrategy>();
	private final String TAG = BaseActivityGroup.class.getSimpleName();

	/**
	 * Static, so entries are shared by every group instance in the process and stay until getExtra
	 * reads them.
	 */
	private static HashMap<String, Object> sExtraCache = new HashMap<String, Object>();
	private int mCurrentTabIndex;
	
	public void addTab(String tag, Intent intent) {
		INTENT_CONTENT.add(new IntentContentStrategy(tag, intent));
	}
	
	public int getCurrentTabIndex(){
	    return mCurrentTabIndex;
	}

	/**
	 * Returns at once; when offline, the dialog only appears and its buttons act later. Confirm
	 * opens wireless settings from the given activity, while cancel finishes this group rather
	 * than the activity passed in.
	 */
	public boolean checkNetwork(final Activity activity) {
		boolean networkAvailable = NetworkUtil.isNetworkAvailable(activity);
		if (!networkAvailable) {
			new AlertDialog.Builder(activity)
					.setTitle(findStringIdByName("dormerex_network_error_title"))
					.setMessage(findStringIdByName("dormerex_network_error_msg"))
					.setPositiveButton(findStringIdByName("dormerex_confirm"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									NetworkUtil.startWirelessSettings(activity);
								}
							})
					.setNegativeButton(findStringIdByName("dormerex_cancel"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		}
		return networkAvailable;
	}
	
	/**
	 * Drops the registered tabs only; views already added to the main frame and activities already
	 * started stay where they are.
	 */
	public void clearIntent(){
		INTENT_CONTENT.clear();
	}
	

	/**
	 * The lookups below share one pattern: getIdentifier returns 0 for a name it cannot find, so
	 * -1 comes back only when the lookup itself throws. Passing either value to a Resources getter
	 * ends in a NotFoundException.
	 */
	public int findColorIdByName(String colorName) {
		int colorId = -1;
		try {
			colorId = getResources().getIdentifier(colorName, "color",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Color resource '" + colorName
					+ "' not found,please be sure it is exist !");
		}
		return colorId;
	}


	@Override
	public int findDrawableIdByName(String drawableName) {
		int drawableId = -1;
		try {
			drawableId = getResources().getIdentifier(drawableName, "drawable",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Drawable resource '" + drawableName
					+ "' not found,please be sure this drawable is in drawable file");
		}
		return drawableId;
	}


	public int findLayoutIdByName(String layoutName) {
		int layoutId = -1;
		try {
			layoutId = getResources().getIdentifier(layoutName, "layout",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Layout resource '" + layoutName
					+ ".xml' not found,please be sure it has been add to your layout folder!");
		}
		return layoutId;
	}
	
	public int findPluralsId(String pluralsName){
		int pluralsId = -1;
		try {
			pluralsId = getResources().getIdentifier(pluralsName, "plurals",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Plurals resource '" + pluralsName
					+ "' not found,please be sure it has been add to string files!");
		}
		return pluralsId;
	}

	@Override
	public int findStringIdByName(String stringName) {
		int strId = -1;
		try {
			strId = getResources().getIdentifier(stringName, "string",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "String resource '" + stringName
					+ "' not found,please be sure this string is in strings.xml file");
		}
		return strId;
	}

	public View findViewByName(String viewName) {
		return findViewById(findViewIdByName(viewName));
	}


	public int findViewIdByName(String idName) {
		int id = -1;
		try {
			id = getResources().getIdentifier(idName, "id", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Component resource '" + idName
					+ "' not found,please be sure this component is in your layout file");
		}
		return id;
	}

	/**
	 * Bit test on the index: index 0 gives the odd_number selector, index 1 the even_number
	 * selector, index 2 odd_number again, and so on.
	 */
	public int getColorIdOnLine(int index) {
		if ((index & 1) == 1) {
			return findDrawableIdByName("dormerex_selector_bg_even_number");
		} else {
			return findDrawableIdByName("dormerex_selector_bg_odd_number");
		}
	}

	@Override
	public Drawable getDrawable(String drawableName) {
		return getResources().getDrawable(findDrawableIdByName(drawableName));
	}

	@Override
	public int getColor(String colorName) {
		return getResources().getColor(findColorIdByName(colorName));
	}

	/**
	 * Removes the entry as it reads it, so each value put with putExtra can be fetched once and a
	 * second call returns null. The unchecked cast means a wrong target type fails with
	 * ClassCastException at the caller's assignment.
	 */
	public <T> T getExtra(String key) {
		return (T) sExtraCache.remove(key);
	}


	public String getQuantityString(String pluralsName, int quantity, Object... formatArgs){
		return getResources().getQuantityString(findPluralsId(pluralsName), quantity, formatArgs);
	}

	@Override
	public String getString(String stringName) {
		return getString(findStringIdByName(stringName));
	}


	/**
	 * Formats the fetched text with String.format in the default locale.
	 */
	public String getString(String stringName, Object... formatArgs) {
		return String.format(getString(findStringIdByName(stringName)),
				formatArgs);
	}

	public CharSequence getText(String stringName) {
		return getText(findStringIdByName(stringName));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
		Log.d(TAG, "onSelectedTabIndexChanged on " + newIndex);
		setCurrentTab(newIndex);
	}

	/**
	 * Replaces any earlier value under the same key.
	 */
	public <T> void putExtra(String key, T object) {
		sExtraCache.put(key, object);
	}

	/**
	 * A missing layout makes setContentView throw; the exception is printed and swallowed, leaving
	 * the current content as it was.
	 */
	public void setContentView(String layoutFile) {
		try {

			setContentView(findLayoutIdByName(layoutFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indexes outside 0..size-1 are ignored, leaving both the shown view and mCurrentTabIndex
	 * unchanged; with three tabs, index 3 does nothing.
	 */
	public void setCurrentTab(int newIndex) {
		if (newIndex >= 0 && newIndex < INTENT_CONTENT.size()) {
			IntentContentStrategy spec = INTENT_CONTENT.get(newIndex);
			// Hide the old view.
			if (mCurrentView != null) {
				mCurrentView.setVisibility(View.GONE);
			}
			// Hiding before switching keeps one child visible in the frame, since launched views
			// stay attached after they are first shown.
			setCurrentView(spec);
			mCurrentTabIndex = newIndex;
		}
	}

	/**
	 * Requires setMainFrame before the first selection, and getContentView must return a view. The
	 * view is added only when it has no parent, because adding a child that already has a parent
	 * throws, and a returning tab's view is still in the frame.
	 */
	private void setCurrentView(IntentContentStrategy strategy) {
		mCurrentView = strategy.getContentView();
		if (mCurrentView.getParent() == null) {
			mMainFrame.addView(mCurrentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mCurrentView.requestFocus();
	}

	public void setMainFrame(FrameLayout mainFrame) {
		this.mMainFrame = mainFrame;
	}

	/**
	 * Registers this group as the listener before storing the controller, so selections on the
	 * controller switch tabs through onSelectedTabIndexChanged.
	 */
	public void setTabController(TabController tabController) {
		tabController.setOnTabChangeListener(this);
		this.mTabController = tabController;
	}
	
	/**
	 * Needs setTabController first, otherwise mTabController is null.
	 */
	public void setSelectedIndex(int index){
		mTabController.setSelectedIndex(index);
	}

	/**
	 * Pairs a tag with an intent; the tag is the id under which the LocalActivityManager keeps
	 * this tab's activity.
	 */
	private class IntentContentStrategy {
		private final Intent mIntent;
		private final String mTag;

		private View cachedView;

		private View mLaunchedView;

		private IntentContentStrategy(String tag, Intent intent) {
			this.mTag = tag;
			this.mIntent = intent;
		}

		public View getContentView() {
			if (getLocalActivityManager() == null) {
				throw new IllegalStateException(
						"Did you forget to call 'public void setup(LocalActivityManager activityGroup)'?");
			}

			final LocalActivityManager activityManager = getLocalActivityManager();

			// Runs on every selection, so the manager is asked to start the activity for this tag
			// each time the tab is shown.
			Window window = activityManager.startActivity(mTag, mIntent);
			final View decorView = window != null ? window.getDecorView() : null;

			// If the manager returned a different decor view than last time, the old one is taken
			// out of the frame so stale windows do not pile up behind the current tab.
			if (mLaunchedView != null && mLaunchedView != decorView
					&& mMainFrame != null) {
				mMainFrame.removeView(mLaunchedView);
			}
			mLaunchedView = decorView;
			cachedView = decorView;

			if (mLaunchedView != null) {
				mLaunchedView.setVisibility(View.VISIBLE);
				// Together with FOCUS_AFTER_DESCENDANTS, this lets child views take focus first
				// and the decor view only when none does; the cast relies on the decor view being
				// a ViewGroup.
				mLaunchedView.setFocusableInTouchMode(true);
				((ViewGroup) mLaunchedView)
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
			return mLaunchedView;
		}

		public boolean isViewCached() {
			return cachedView != null;
		}

		public void killActivity() {
			LocalActivityManager localActivityManager = getLocalActivityManager();
			localActivityManager.destroyActivity(mTag, true);
		}

		public void setCachedView(View view) {
			this.cachedView = view;
		}
	}
}
