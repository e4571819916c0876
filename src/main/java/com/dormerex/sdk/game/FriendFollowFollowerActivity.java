/*
 * Shows two tabs of friends for one Tapler user: the people they follow and the people following
 * them. Tapping a row opens that friend's profile. Each tab has a manager built on first
 * selection, a list view and a state code, and both tabs share one progress bar and one result
 * text. Selecting a tab starts that tab's load or reads its result. The manager's listener later
 * records the outcome and, if that tab is still current, updates the views through setUpDisplay.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.LaunchMode;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.adapter.TaplerFriendListAdapter;
import com.dormerex.sdk.game.businese.impl.FollowersManager;
import com.dormerex.sdk.game.businese.impl.FollowsManager;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.view.AutoLoadListView;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ImageManager;

import java.util.List;

public class FriendFollowFollowerActivity extends BaseActivity 
{

	// 加载状态
	private static final int STATE_LOADING = 0;
	private static final int STATE_LOAD_SUCCESS = 1;
	private static final int STATE_NO_DATA = 2;
	private static final int STATE_LOAD_FAIL = 3;
	private static final int STATE_NOT_SIGN_IN = 4;
	
	/**
	 * Tab positions in the TabController, compared with mCurrentIndex and passed to setUpDisplay.
	 */
	private static final int INDEX_FOLLOW = 0;
	private static final int INDEX_FOLLOWER = 1;
	
	/**
	 * Index of the visible tab. setUpDisplay ignores updates for any other tab, so a load that
	 * finishes on a hidden tab only changes that tab's state field.
	 */
	private int mCurrentIndex;
	private String mUserId;
	private ProgressBar mLoadingBar;
	private TextView mLoadResult;
	private AutoLoadListView mFollowerListView;
	private AutoLoadListView mFollowListView;
	/**
	 * Both tabs start as loading, so a tab shows the progress bar until its listener reports a
	 * result.
	 */
	private int mFollowerLoadingState = STATE_LOADING;
	private int mFollowLoadingState = STATE_LOADING;
	private TaplerFriend mTaplerFriend;
	private LaunchMode mLaunchMode;
	
	/**
	 * Null until its tab is first selected. After that, the same manager and its loaded result are
	 * reused on every later switch to that tab.
	 */
	private FollowersManager mFollowersManager;
	private FollowsManager mFollowsManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView("dormerex_tapler_follow_follower");
		
		// The extra holds only the user id. The friend object is looked up by that id, the same
		// id-keyed pattern the click handler uses with putIntent.
		mUserId = getIntent().getStringExtra("taplerFriend");	
		mTaplerFriend = TaplerFriend.getIntentExtra(mUserId);	
		mLaunchMode = (LaunchMode)getIntent().getSerializableExtra("LaunchMode");
		
		// Must run before the next lines, because mTabController is only assigned inside
		// initContentView.
		initContentView();
		
		mCurrentIndex = INDEX_FOLLOW;
		mTabController.setSelectedIndex(mCurrentIndex);
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // In AppMode, back, search, menu and home are answered by the top activity held by
        // DormerexActivity.INSTANCE. Other keys, and every key in other modes, get the default
        // handling.
        if (mLaunchMode == LaunchMode.AppMode)
        {
        	// 在应用模式下，这些按键交给顶层 Activity 处理
        	switch (keyCode)
	        {
			case KeyEvent.KEYCODE_BACK:
	        case KeyEvent.KEYCODE_SEARCH:
	        case KeyEvent.KEYCODE_MENU:
	        case KeyEvent.KEYCODE_HOME:
	        {
	        	return DormerexActivity.INSTANCE.getTopActivity().onKeyDown(keyCode, event);
	        }
	        default:
	        {
	        	return super.onKeyDown(keyCode, event);
	        }
	        }
        }
        else
        {
        	return super.onKeyDown(keyCode, event);
        }
    }	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}	
	
	private void initContentView() 
	{
		mFollowListView= (AutoLoadListView)findViewByName("follow_list");
		mFollowerListView = (AutoLoadListView)findViewByName("follower_list");
		mFollowerListView.setOnItemClickListener(mFriendOnItemClickListener);
		mFollowListView.setOnItemClickListener(mFriendOnItemClickListener);
		mLoadingBar = (ProgressBar) findViewByName("loading_bar");
		mLoadResult = (TextView)findViewByName("load_result");
 		mTabController = (TabController)findViewByName("follow_follower_controler");
 		mTabController.setTabTextColor(getColor("dormerex_black"), getColor("dormerex_text_gray"));
		mTabController.setDisplaySelectedTextColor(true);
 		mTabController.setOnTabChangeListener(mTabChangeListener);
	}	
	private TabController mTabController;
	
	/**
	 * Reads the tapped friend from whichever list's adapter fired, so one listener serves both
	 * tabs. A null item is ignored.
	 */
	private final AdapterView.OnItemClickListener mFriendOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			final TaplerFriend taplerFriend = (TaplerFriend) parent.getAdapter().getItem(position);
			if (taplerFriend != null)
			{
				final Intent intent = new Intent(getBaseContext(), FriendProfileActivity.class);
				// The friend is stored under its user id, and only the id travels in the intent.
				TaplerFriend.putIntent(taplerFriend.getUserId(), taplerFriend);
				intent.putExtra("taplerFriend", taplerFriend.getUserId());
				intent.putExtra("LaunchMode", mLaunchMode);
				
				// AppMode launches inside the host activity and needs its instance. IntentMode
				// starts the profile normally with a Tapler URI as data: built from "Tapler" plus
				// the user id for a registered friend, or from the nickname otherwise.
				if (mLaunchMode == LaunchMode.AppMode
					&& DormerexActivity.INSTANCE != null)
				{
					DormerexActivity.INSTANCE.launchNew(intent, "FriendProfileActivity");
				}
				else if (mLaunchMode == LaunchMode.IntentMode)
				{
					if (taplerFriend.isRegisted())
					{
						intent.setData(TaplerMessageParser.formatTaplerUri("Tapler" + taplerFriend.getUserId()));						
					}
					else
					{
						intent.setData(TaplerMessageParser.formatTaplerUri(taplerFriend.getNickName().toString()));
					}
					startActivity(intent);
				}
			}
		}
	};	
	
	/**
	 * Builds a fresh adapter from the loaded friends and hands it the followers manager that
	 * produced them. The shared loading layout is added before the adapter is set.
	 */
	private void initFollowerListView(List<TaplerFriend> friendList)
	{				
		ImageManager imageManager = ImageManager.getInstance();
		TaplerFriendListAdapter adapter = new TaplerFriendListAdapter(getBaseContext(), imageManager, friendList, mFollowersManager);				
		mFollowerListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));		
		mFollowerListView.setAdapter(adapter);
	}
	
	private void initFollowListView(List<TaplerFriend> friendList)
	{				
		ImageManager imageManager = ImageManager.getInstance();
		TaplerFriendListAdapter adapter = new TaplerFriendListAdapter(getBaseContext(), imageManager, friendList, mFollowsManager);				
		mFollowListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));		
		mFollowListView.setAdapter(adapter);
	}	
	
	/**
	 * Records the new tab before loading, so the setUpDisplay call at the end of the load method
	 * matches the current tab and redraws the screen.
	 */
	@Override
	public void setCurrentTab(int selectedIndex) 
	{
		mCurrentIndex = selectedIndex;
		if (selectedIndex == INDEX_FOLLOW)
		{
			loadFollowActivitys(mTaplerFriend);
		}
		else if (selectedIndex == INDEX_FOLLOWER)
		{
			loadFollowerActivitys(mTaplerFriend);
		}
	}
	
	private final TabController.OnTabChangeListener mTabChangeListener = new TabController.OnTabChangeListener()
	{
		@Override
		public void onSelectedTabIndexChanged(int selectedIndex, int lastSelectedIndex)
		{
			setCurrentTab(selectedIndex);
		}
	};
	
	
	/**
	 * Derives mFollowLoadingState from the manager. A manager that is neither loading nor
	 * successful is started; this covers a first selection or an earlier failed load. A running
	 * manager stays loading, and a finished one maps to success. A null user marks the tab failed
	 * without building a manager.
	 */
	private void loadFollowActivitys(TaplerUser taplerUser) 
	{
		if (taplerUser != null)
		{
			if (mFollowsManager == null)
			{
				mFollowsManager = new FollowsManager(getBaseContext(), taplerUser);
				mFollowsManager.setLoadListener(mLoadFollowsListener);
			}

			if (!mFollowsManager.isLoading()
				&& !mFollowsManager.isSuccess())
			{
				mFollowsManager.startLoading();
				mFollowLoadingState = STATE_LOADING;
			}
			else if (mFollowsManager.isLoading())
			{
				mFollowLoadingState = STATE_LOADING;
			}
			else if (mFollowsManager.isSuccess())
			{
				mFollowLoadingState = STATE_LOAD_SUCCESS;
			}							
		}
		else
		{
			mFollowLoadingState = STATE_LOAD_FAIL;
		}
		setUpDisplay(INDEX_FOLLOW, mFollowLoadingState);
	}		
	
	/**
	 * Mirror of loadFollowActivitys for the followers tab, its manager and mFollowerLoadingState.
	 */
	private void loadFollowerActivitys(TaplerUser taplerUser) 
	{
		if (taplerUser != null)
		{
			if (mFollowersManager == null)
			{
				mFollowersManager = new FollowersManager(getBaseContext(), taplerUser);
				mFollowersManager.setLoadListener(mLoadFollowersListener);
			}

			if (!mFollowersManager.isLoading()
				&& !mFollowersManager.isSuccess())
			{
				mFollowersManager.startLoading();
				mFollowerLoadingState = STATE_LOADING;
			}
			else if (mFollowersManager.isLoading())
			{
				mFollowerLoadingState = STATE_LOADING;
			}
			else if (mFollowersManager.isSuccess())
			{
				mFollowerLoadingState = STATE_LOAD_SUCCESS;
			}							
		}
		else
		{
			mFollowerLoadingState = STATE_LOAD_FAIL;
		}
		setUpDisplay(INDEX_FOLLOWER, mFollowerLoadingState);
	}	
		
		
	/**
	 * Only completion matters here; begin and cancel leave the state unchanged.
	 */
	private final LoadListListener<TaplerFriend> mLoadFollowersListener = new LoadListListener<TaplerFriend>()
	{
		@Override
		public void onLoadBegin() 
		{
			// Do Nothing			
		}

		@Override
		public void onLoadCancel() 
		{
			// Do Nothing			
		}

		// On success the list is filled before the display update, so it has rows when it becomes
		// visible. Any state other than Success, ServerError or NoData keeps the previous code. If
		// the user is on the follow tab when this completes, setUpDisplay(1, 1) does nothing, and
		// the list appears only when the followers tab is selected again.
		@Override
		public void onLoadComplete(List<TaplerFriend> resultList, LoadState loadState) 
		{
			// 获取加载结果
			if (LoadState.Success.equals(loadState)){
				mFollowerLoadingState = STATE_LOAD_SUCCESS;
				
				// 更新 Followers 列表
				initFollowerListView(resultList);
			}
			else if (LoadState.ServerError.equals(loadState))
			{
				// 加载结果
				mFollowerLoadingState = STATE_LOAD_FAIL;
			}
			else if (LoadState.NoData.equals(loadState))	
			{
				// 加载结果
				mFollowerLoadingState = STATE_NO_DATA;
			}
			
			// 显示加载结果
			setUpDisplay(INDEX_FOLLOWER, mFollowerLoadingState);				
		}
		
	};
	
	/**
	 * Mirror of mLoadFollowersListener for the follow tab.
	 */
	private final LoadListListener<TaplerFriend> mLoadFollowsListener = new LoadListListener<TaplerFriend>()
	{
		@Override
		public void onLoadBegin() 
		{
			// Do Nothing			
		}

		@Override
		public void onLoadCancel() 
		{
			// Do Nothing			
		}

		@Override
		public void onLoadComplete(List<TaplerFriend> resultList, LoadState loadState) 
		{
			// 获取加载结果
			if (LoadState.Success.equals(loadState)){
				mFollowLoadingState = STATE_LOAD_SUCCESS;
				// 更新 Follows 列表
				initFollowListView(resultList);
			}
			else if (LoadState.ServerError.equals(loadState))
			{
				// 加载结果
				mFollowLoadingState = STATE_LOAD_FAIL;
			}
			else if (LoadState.NoData.equals(loadState))	
			{
				// 加载结果
				mFollowLoadingState = STATE_NO_DATA;
			}
			
			// 显示加载结果
			setUpDisplay(INDEX_FOLLOW, mFollowLoadingState);				
		}
		
	};	
	
	/**
	 * Every branch sets all the shared views, so the result doesn't depend on what the other tab
	 * showed before. Loading shows only the bar, success shows only the matching list, and the
	 * remaining states show only the result text.
	 */
	private void setUpDisplay(int tabIndex, int loadingState) 
	{
		if (mCurrentIndex == tabIndex)
		{
			if (loadingState == STATE_LOADING)
			{
				mLoadingBar.setVisibility(View.VISIBLE);
				mFollowListView.setVisibility(View.GONE);
				mFollowerListView.setVisibility(View.GONE);
				mLoadResult.setVisibility(View.GONE);
			}
			else if(loadingState == STATE_LOAD_SUCCESS)
			{
				mLoadingBar.setVisibility(View.GONE);
				if (tabIndex == INDEX_FOLLOW){
					mFollowListView.setVisibility(View.VISIBLE);
					mFollowerListView.setVisibility(View.GONE);
				}
				else if (tabIndex == INDEX_FOLLOWER){
					mFollowListView.setVisibility(View.GONE);
					mFollowerListView.setVisibility(View.VISIBLE);
				}
				mLoadResult.setVisibility(View.GONE);
			}
			else if (loadingState == STATE_LOAD_FAIL)
			{
				mLoadingBar.setVisibility(View.GONE);
				mFollowListView.setVisibility(View.GONE);
				mFollowerListView.setVisibility(View.GONE);
				mLoadResult.setText(getText("dormerex_load_fail"));
				mLoadResult.setVisibility(View.VISIBLE);
			}
			else if (loadingState == STATE_NO_DATA)
			{
				mLoadingBar.setVisibility(View.GONE);
				mFollowListView.setVisibility(View.GONE);
				mFollowerListView.setVisibility(View.GONE);
				// The no-data message depends on the tab, while a failure uses one message for
				// both.
				if ( tabIndex == INDEX_FOLLOW ) {
					mLoadResult.setText(getText("dormerex_no_follow"));
				} else {
					mLoadResult.setText(getText("dormerex_no_follower"));
				}
				
				mLoadResult.setVisibility(View.VISIBLE);
			}
			else if (loadingState == STATE_NOT_SIGN_IN)
			{
				mLoadingBar.setVisibility(View.GONE);
				mFollowListView.setVisibility(View.GONE);
				mFollowerListView.setVisibility(View.GONE);
				mLoadResult.setText(getText("dormerex_sign_in_error"));
				mLoadResult.setVisibility(View.VISIBLE);				
			}
		}
	}	
	
}
