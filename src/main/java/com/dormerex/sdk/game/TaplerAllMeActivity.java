/*
 * Shows two news feeds for the signed-in user, all news and the user's own, behind a two-tab
 * controller, each in its own auto-loading list. Picking a tab records mCurrentIndex and asks that
 * feed's manager, created lazily for the current user, to load unless it is loading or has
 * succeeded. Each manager reports through its load listener, which builds the adapter on success
 * and calls setUpDisplay. setUpDisplay changes views only when the reported tab is still the one
 * shown, and both feeds share one loading bar and one result text.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.adapter.TaplerNewsListAdapter;
import com.dormerex.sdk.game.businese.impl.TaplerAllNewsManager;
import com.dormerex.sdk.game.businese.impl.TaplerOwnerNewsManager;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.view.AutoLoadListView;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.sdk.game.view.TabController.OnTabChangeListener;
import com.dormerex.util.ImageManager;

import java.util.List;

public class TaplerAllMeActivity extends BaseActivity {

    /**
     * Display states passed to setUpDisplay; each chooses which of the loading bar, the two lists
     * and the result text are visible.
     */
    private final static int STATE_LOAD_BEGIN       = 0 ;
    
    private final static int STATE_LOAD_SUCCESS     = 1 ;
    
    private final static int STATE_NO_DATA          = 2 ;
    
    private final static int STATE_LOAD_FAIL        = 3 ;
    
    private final static int STATE_NOT_SIGN_IN      = 4 ;

    /**
     * Tab indexes in tab controller order; setUpDisplay compares them with mCurrentIndex.
     */
    private final static int INDEX_ALL_NEWS         = 0 ;
    
    private final static int INDEX_ME_NEWS          = 1 ;
    
    /**
     * Set before a load starts, so a listener that calls back before startLoading returns is not
     * ignored by setUpDisplay.
     */
    private int mCurrentIndex;
    
    private TabController mTabController;
    
    private AutoLoadListView mAllNewsListView;
    
    private AutoLoadListView mMeNewsListView;
    
    private TaplerAllNewsManager mAllNewsManager;
    
    private TaplerOwnerNewsManager mMeNewsManager;

    private ProgressBar mLoadingBar;
    
    private TextView mLoadResult;
    
    private final boolean mSignComplete = false;
    
    /**
     * Every callback goes to setCurrentTab; reselecting a tab whose feed already loaded only
     * restores its display.
     */
    private final OnTabChangeListener mTabChangeListener = new OnTabChangeListener() {
        
        @Override
        public void onSelectedTabIndexChanged(int position, int prePosition) {
            setCurrentTab(position);            
        }
    };
    
    private final LoadListListener<TaplerMessage> mLoadAllListListener = new LoadListListener<TaplerMessage>() {

        @Override
        public void onLoadBegin() {
            setUpDisplay(INDEX_ALL_NEWS , STATE_LOAD_BEGIN);
        }

        @Override
        public void onLoadCancel() {
            
        }

        @Override
        public void onLoadComplete(List<TaplerMessage> newsList,
                LoadState state) {
            // Any state other than Success, ServerError and NoData leaves the display as it was,
            // loading bar included.
            if(LoadState.Success.equals(state))
            {
                initAllNewsListView(newsList) ;
                setUpDisplay(INDEX_ALL_NEWS , STATE_LOAD_SUCCESS);
            }
            else if(LoadState.ServerError.equals(state))
            {
                setUpDisplay(INDEX_ALL_NEWS , STATE_LOAD_FAIL);
            }
            else if(LoadState.NoData.equals(state))
            {
                setUpDisplay(INDEX_ALL_NEWS , STATE_NO_DATA);
            }
            
        }
        
    };

    private final LoadListListener<TaplerMessage> mLoadMeNewsListener = new LoadListListener<TaplerMessage>() {

        @Override
        public void onLoadBegin() {
            setUpDisplay(INDEX_ME_NEWS , STATE_LOAD_BEGIN);
        }

        @Override
        public void onLoadCancel() {
            
        }

        @Override
        public void onLoadComplete(List<TaplerMessage> newsList,
                LoadState state) {
            if(LoadState.Success.equals(state))
            {
                // On success the adapter is built here with the same loading and retry rows as the
                // all-news list, and the me-news manager is passed to it.
                ImageManager manager = ImageManager.getInstance();
                TaplerNewsListAdapter adapter = new TaplerNewsListAdapter(getBaseContext(),
                        manager, newsList , mMeNewsManager);
                mMeNewsListView
                .addLoadingView(findLayoutIdByName("dormerex_loading_view"));
                mMeNewsListView
                .addRetryView(findLayoutIdByName("dormerex_retry_item"), 
                		findViewIdByName("retry_btn"));
                mMeNewsListView.setAdapter(adapter);
                setUpDisplay(INDEX_ME_NEWS , STATE_LOAD_SUCCESS);
            }
            else if(LoadState.ServerError.equals(state))
            {
                setUpDisplay(INDEX_ME_NEWS , STATE_LOAD_FAIL);
            }
            else if(LoadState.NoData.equals(state))
            {
                setUpDisplay(INDEX_ME_NEWS , STATE_NO_DATA);
            }
            
        }
        
    };
    
    /**
     * Builds the all-news adapter over the loaded list and attaches the loading-row and retry-row
     * layouts, with the retry button found by the view name retry_btn, before setting the adapter.
     */
    private void initAllNewsListView(List<TaplerMessage> newsList)
    {
        ImageManager manager = ImageManager.getInstance();
        
        TaplerNewsListAdapter adapter = new TaplerNewsListAdapter(getBaseContext(), manager , newsList , mAllNewsManager);
        
        mAllNewsListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
        mAllNewsListView.addRetryView(findLayoutIdByName("dormerex_retry_item"), findViewIdByName("retry_btn"));
        
        mAllNewsListView.setAdapter(adapter);
    }

    private void initContentView() {
        mTabController = (TabController) findViewByName("all_me_controler");
        // The selected tab's text is shown in black and the others in gray.
        mTabController.setTabTextColor(getColor("dormerex_black"), getColor("dormerex_text_gray"));
        mTabController.setDisplaySelectedTextColor(true);
        mTabController.setOnTabChangeListener(mTabChangeListener);
        
        mAllNewsListView = (AutoLoadListView) findViewByName("all_news_list");
        
        mMeNewsListView = (AutoLoadListView) findViewByName("me_news_list");
        
        mLoadingBar = (ProgressBar) findViewByName("loading_bar");
 
        mLoadResult = (TextView) findViewByName("loading_result");        
    }

    /**
     * Does nothing when no user is signed in, so the display keeps its state. The manager is
     * created once, for the first user passed in, and reused. A manager that is neither loading
     * nor successful gets the listener and starts a load; one still loading shows the spinner; one
     * that succeeded shows the list again.
     */
    private void loadAllActivitys(TaplerUser user)
    {
        if(user != null)
        {
            if(mAllNewsManager == null)
            {
                mAllNewsManager = new TaplerAllNewsManager(getBaseContext() , user);                
            }
           
            if (!mAllNewsManager.isLoading() && !mAllNewsManager.isSuccess())
            {

                mAllNewsManager.setLoadListener(mLoadAllListListener);
                mAllNewsManager.startLoading();
                // start load
            } else if (mAllNewsManager.isLoading()) {
                setUpDisplay(INDEX_ALL_NEWS , STATE_LOAD_BEGIN);
            } else if (mAllNewsManager.isSuccess()) {
                setUpDisplay(INDEX_ALL_NEWS , STATE_LOAD_SUCCESS);
            } 
            
        }
    }        

    /**
     * Same flow as loadAllActivitys, except the listener is set once, when the manager is created.
     */
    private void loadMeActivitys(TaplerUser user)
    {
        if(user != null)
        {
            if(mMeNewsManager == null)
            {
                mMeNewsManager = new TaplerOwnerNewsManager(getBaseContext() , user);
                mMeNewsManager.setLoadListener(mLoadMeNewsListener);
            }               
            
            if (!mMeNewsManager.isLoading() && !mMeNewsManager.isSuccess()) {
                mMeNewsManager.startLoading();
                // start load
            } else {
                if (mMeNewsManager.isLoading()) {
                    setUpDisplay(INDEX_ME_NEWS , STATE_LOAD_BEGIN);
                } else if (mMeNewsManager.isSuccess()) {
                    setUpDisplay(INDEX_ME_NEWS , STATE_LOAD_SUCCESS);
                }

            }
        }        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("dormerex_tapler_all_me");          

        initContentView();
        
        mCurrentIndex = INDEX_ALL_NEWS;
         
        // Selecting the first tab comes after the views are found, because a tab change reaches
        // setCurrentTab and the load methods, which use them.
        mTabController.setSelectedIndex(mCurrentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_HOME:            
            // These keys go to TaplerActivity, which passes them on to DormerexActivity.
            return TaplerActivity.INSTANCE.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Reads the signed-in user from the credential manager each time; with no user neither feed
     * loads and the screen keeps its last state. Indexes other than 0 and 1 only change
     * mCurrentIndex.
     */
    @Override
    public void setCurrentTab(int currentTab) {
        mCurrentIndex = currentTab;
        TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
        if (currentTab == INDEX_ALL_NEWS) {
            loadAllActivitys(manager.getCurrenUser());
        } 
        else if(currentTab == INDEX_ME_NEWS)
        {
            loadMeActivitys(manager.getCurrenUser());
        }
        
    }

    /**
     * Applies a state to the shared views only if tabIndex is the tab shown. Example: the user
     * switches to the me tab (mCurrentIndex 1) while all news is loading; when that load ends,
     * setUpDisplay(0, 1) is ignored, and the all-news list appears once the user returns to tab 0
     * and loadAllActivitys finds the manager successful.
     */
    private void setUpDisplay(int tabIndex , int state)
    {
        if(mCurrentIndex == tabIndex)
        {
            switch (state)
            {
                
            case STATE_LOAD_BEGIN : 
                mLoadingBar.setVisibility(View.VISIBLE);
                mAllNewsListView.setVisibility(View.GONE);
                mMeNewsListView.setVisibility(View.GONE);   
                mLoadResult.setVisibility(View.GONE);
                break;
            
            case STATE_LOAD_SUCCESS:
                mLoadingBar.setVisibility(View.GONE);
                if(tabIndex == INDEX_ALL_NEWS)
                {
                    mAllNewsListView.setVisibility(View.VISIBLE);
                    mMeNewsListView.setVisibility(View.GONE);
                }
                else if(tabIndex == INDEX_ME_NEWS)
                {
                    mAllNewsListView.setVisibility(View.GONE);
                    mMeNewsListView.setVisibility(View.VISIBLE);
                }  
                mLoadResult.setVisibility(View.GONE);
                break;
            case STATE_LOAD_FAIL: 
                mLoadingBar.setVisibility(View.GONE);
                mAllNewsListView.setVisibility(View.GONE);
                mMeNewsListView.setVisibility(View.GONE);
                mLoadResult.setText(getText("dormerex_load_fail"));
                mLoadResult.setVisibility(View.VISIBLE);
                break;
            // No data keeps the tab's list visible beside the no-activity text, while a failure
            // hides both lists.
            case STATE_NO_DATA: 
                mLoadingBar.setVisibility(View.GONE);
                if(tabIndex == INDEX_ALL_NEWS)
                {
                    mAllNewsListView.setVisibility(View.VISIBLE);
                    mMeNewsListView.setVisibility(View.GONE);
                }
                else
                {
                    mAllNewsListView.setVisibility(View.GONE);
                    mMeNewsListView.setVisibility(View.VISIBLE);
                }
                mLoadResult.setText(getText("dormerex_no_activity"));
                mLoadResult.setVisibility(View.VISIBLE);
                break;
            case STATE_NOT_SIGN_IN: 
                mLoadingBar.setVisibility(View.GONE);
                mAllNewsListView.setVisibility(View.GONE);
                mMeNewsListView.setVisibility(View.GONE);
                mLoadResult.setText(getText("dormerex_sign_in_error"));
                mLoadResult.setVisibility(View.VISIBLE);
                break;                
            }
        }
    }
}
