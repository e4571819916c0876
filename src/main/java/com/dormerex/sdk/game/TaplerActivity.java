/*
 * Hosts the player's profile screen: a header with nickname, avatar and credit, and three tabs
 * whose content are child activities run inside this activity group. onCreate fills the static
 * INTENT_CONTENT list and wires the tab controller. A tab change calls setCurrentTab, which starts
 * that entry's child activity and swaps its decor view into the main frame. The header is filled
 * from the credential manager in onResume, in the sign-in listener's completion callback and in
 * the profile-update broadcast. A sign-in progress dialog is closed by whichever of those
 * callbacks or onPause runs first.
 */
package com.dormerex.sdk.game;

import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.DormerexIntent;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerCredentialManager.ProfileUpdateBroadcastReciver;
import com.dormerex.managers.TaplerCredentialManager.TaplerSignInListener;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.BaseActivityGroup;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.sdk.game.view.TabController.OnTabChangeListener;
import com.dormerex.util.ImageManager;
import com.dormerex.util.ImageManager.ImageDownloadListener;

import java.util.ArrayList;
import java.util.List;

public class TaplerActivity extends BaseActivityGroup implements OnTouchListener {

    /**
     * Static handle to the live instance, set in onCreate; child activities use it to forward
     * keys, and the sign-in listener uses it as the dialog context.
     */
    public static TaplerActivity INSTANCE = null;

    // tag of first tab
    private final static String TAG_TAB1 = "all_me";

    // tag of second tab
    private final static String TAG_TAB2 = "follow_follower";
    
    /**
     * Tag of the third tab, the badge list.
     */
    private final static String TAG_TAB3 = "badge";
    
    /**
     * Static, so shared by every instance of this class; index i holds the child activity shown
     * for tab i, in the order initContentList adds them.
     */
    private final static List<IntentContentStrategy> INTENT_CONTENT = new ArrayList<IntentContentStrategy>();

    /**
     * Index of the first tab and the default one; setSummary handles indexes 1 and 2 as literals.
     */
    private static final int TAB_INDEX_ALL_ME = 0;
    
    private ProgressDialog mProgressDialog;

    private TextView mTaplerName ;
    
    private ImageView mTaplerIcon ;
    
    private TextView mTaplerCredit ;
    
    private TextView mTaplerActivities ;

    private View mTaplerTitleContainer ;
    
    private TextView mTaplerEdit;
    
    private FrameLayout mMainFrame;
    
    /**
     * Last tab shown; the profile-update receiver selects it again so setCurrentTab reruns for
     * that tab and the summary line matches the new profile.
     */
    private int mCurrentIndex = TAB_INDEX_ALL_ME;
    
    private TaplerOwner mTaplerOwner;
    
    /**
     * True between onPause and onResume; onSigninBegin shows no progress dialog while it is set.
     */
    private boolean mPaused;

    /**
     * Decor view of the tab now shown; setCurrentTab hides it before showing the next tab's view.
     */
    private View mCurrentView;
    
    private TaplerCredentialManager mCredentialManager;
    
    private TabController mTabController;

    /**
     * Destroys every child activity and empties the shared tab list; setCurrentTab indexes that
     * list, so initContentList must run again before any tab is selected after this.
     */
    public void clearActivitys()
    {
        getLocalActivityManager().removeAllActivities();
        INTENT_CONTENT.clear();
    }
    
	/**
	 * Tapping the header title opens the profile editor as a separate activity.
	 */
	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            Intent i = new Intent(TaplerActivity.this, EditProfileActivity.class);
            TaplerActivity.this.startActivity(i);
		}
	};

    
    private final OnTabChangeListener mOnTabChangeListener = new OnTabChangeListener() {
        
        @Override
        public void onSelectedTabIndexChanged(int position, int oldPosition) {
            // Callbacks where the index did not change are ignored, so the same tab is not
            // switched to twice.
            if(position != oldPosition)
            {
                setCurrentTab(position);
            }
            
        }
    };

	/**
	 * Registered in onCreate and unregistered in onDestroy, so profile updates reach the header
	 * only while this instance exists.
	 */
	private final ProfileUpdateBroadcastReciver mProfileUpdateReceiver = new SignInBroadcastReceiver();
    
    private final TaplerSignInListener mSigninListener = new TaplerSignInListener() {

        @Override
        public void onSigninBegin() {
            // No dialog is shown while paused; onResume shows one instead if sign-in is still
            // running by then.
            if(!mPaused)
            {
                mProgressDialog = ProgressDialog.show(INSTANCE, null, TaplerActivity.this.getText("dormerex_loading"));
                mProgressDialog.show();
            }            
        }

        @Override
        public void onSigninCancel() {
        }

        @Override
        public void onSigninComplete(TaplerOwner currentUser,TaplerOwner previousUser, boolean result) {
            // The dialog may be null if sign-in began while paused, or already closed by onPause
            // or the broadcast receiver.
            if(mProgressDialog != null)
            {
                if(mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }
            }
            // On failure the header keeps what it showed before; only a successful sign-in updates
            // mTaplerOwner and the views.
            if (result) {
                mTaplerOwner = currentUser;
                fillData(currentUser);
            }            
        }
    };

    /**
     * On a profile update after a successful sign-in, redraws the header and reselects the current
     * tab so the summary counts match the new profile; otherwise shows a sign-in error toast.
     * Either way it closes the progress dialog.
     */
    private class SignInBroadcastReceiver extends ProfileUpdateBroadcastReciver
    {
        @Override
        protected void onUpdateUserProfile(TaplerCredentialManager manager, Context context, Intent intent) {
            String action = intent.getAction();
            // Only the update-profile action is handled; any other action leaves the screen and
            // the dialog untouched.
            if(DormerexIntent.INTENT_ACTION_UPDATE_USER_PROFILE.equals(action)) {
                if (manager.isSigninSuccess()) {
                    fillData(manager.getCurrenUser());
                    
                    setCurrentTab(mCurrentIndex);
                }
                else
                {
                    Toast.makeText(TaplerActivity.this.getBaseContext(), TaplerActivity.this.getText("dormerex_signin_error"), Toast.LENGTH_LONG).show();
                }

                if(mProgressDialog != null)
                {
                    if(mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                }

            }
        
        }        
    }
    
    /**
     * Runs when an avatar download started by fillData ends; on success the image is loaded into
     * the avatar view with the default icon as fallback, otherwise the default icon is set as the
     * background.
     */
    private final ImageDownloadListener mIconDownloadListener = new ImageDownloadListener() {      
        @Override
        public void onDownloadCompleted(String url, boolean success) {
            ImageManager imageManager = ImageManager.getInstance();
            if (success) {
                imageManager.loadRemoteImageForImageView(url, mTaplerIcon , findDrawableIdByName("dormerex_ic_default_user"));
            } else {
                mTaplerIcon.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
            }
        }
    };
    
    /**
     * Writes nickname, credit and avatar into the header. With no avatar URL the icon is looked up
     * by avatar id; with a cached URL it is read from the cache; otherwise an asynchronous
     * download is started and the download listener sets the icon later. The first two paths use
     * the default user icon when no bitmap comes back.
     */
    private void fillData(TaplerOwner tapler)
    {
        mTaplerName.setText(tapler.getNickName());
        // The credit count is passed as the format argument of the credit string.
        mTaplerCredit.setText(getString("dormerex_credit_count", tapler.getCredit()));

        ImageManager imageManager = ImageManager.getInstance();
        
        if(TextUtils.isEmpty(tapler.getAvatarUrl())) {
            Bitmap bitmap = imageManager.parseUserIconById(String.valueOf(tapler.getAvatarId()));
            if (bitmap != null) {            
                mTaplerIcon.setImageBitmap(bitmap);
            } else {
                mTaplerIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
            }
        }
        else
        {
            if(!imageManager.isImageCacheValid(tapler.getAvatarUrl()))
            {
                // The listener is added before the download starts, so its completion callback is
                // in place when the result arrives.
                imageManager.addListener(mIconDownloadListener);
                imageManager.downloadBitmapAsync(tapler.getAvatarUrl());
            }
            else
            {
                Bitmap bitmap = imageManager.loadBitmapFromUrl(tapler.getAvatarUrl());
                if (bitmap != null) {                 
                    mTaplerIcon.setImageBitmap(bitmap);
                } else {
                    mTaplerIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
                }
            }
        }
    }

    /**
     * The order of these adds defines the tab index that setCurrentTab uses, and each tag names
     * the child activity in the local activity manager. The list is emptied first, so a new
     * instance never reads the entries of one destroyed before it.
     */
    private void initContentList() {       
        INTENT_CONTENT.clear();

        INTENT_CONTENT.add(new IntentContentStrategy(TAG_TAB1,
        		new Intent(this, TaplerAllMeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

        INTENT_CONTENT.add(new IntentContentStrategy(TAG_TAB2,
                new Intent(this, TaplerFollowFollowerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        
        INTENT_CONTENT.add(new IntentContentStrategy(TAG_TAB3,
                new Intent(this, TaplerBadgeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    }
    
	/**
	 * Looks up the header, frame and tab views by resource name; the title container gets both the
	 * click listener, which opens the editor, and this activity as touch listener, which recolors
	 * the edit label.
	 */
	private void initContentView() {
		mMainFrame = (FrameLayout) findViewByName("tapler_frame");
		
		mTaplerName = (TextView) findViewByName("tapler_nickname");	
    	mTaplerIcon = (ImageView) findViewByName("tapler_avatar");   	
    	mTaplerCredit = (TextView) findViewByName("tapler_credit");
    	mTaplerActivities = (TextView) findViewByName("tapler_recent_activities");
    	mTaplerTitleContainer = findViewByName("tapler_title_container");
    	
    	mTabController = (TabController) findViewByName("tapler_cat_controler");
    	mTabController.setOnTabChangeListener(mOnTabChangeListener);
    	
    	mTaplerTitleContainer.setOnClickListener(mOnClickListener);
    	mTaplerTitleContainer.setOnTouchListener(this);
    	mTaplerEdit = (TextView) findViewByName("tapler_follow");
    	mTaplerEdit.setVisibility(View.VISIBLE);
	}
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("dormerex_tapler");        

        mCredentialManager = TaplerCredentialManager.getInstance();
        mCredentialManager.setSignInListener(mSigninListener);

        initContentView();
        initContentList();
        
        INSTANCE = this;
        mCurrentIndex = TAB_INDEX_ALL_ME;
        mProfileUpdateReceiver.register(this);           
        // Selecting the first tab comes last, after the views, the tab list and INSTANCE are set,
        // because a tab change reaches setCurrentTab, which reads INTENT_CONTENT and adds views to
        // mMainFrame.
        mTabController.setSelectedIndex(mCurrentIndex);
    }

	@Override
    protected void onDestroy() {
    	// Undoes the receiver registration and the sign-in listener set in onCreate before the
    	// base teardown.
    	mProfileUpdateReceiver.unregister(this);
    	TaplerCredentialManager.getInstance().unregisterSignInListener();
        super.onDestroy();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_MENU:
            // Back, Home, Search and Menu go to the outer DormerexActivity, so the whole screen
            // reacts, not just this group.
            return DormerexActivity.INSTANCE.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Closes any open progress dialog so it does not outlive the visible window, then marks
        // the activity paused.
        if(mProgressDialog != null)
        {
            if(mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
        mPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        // Three cases: not signed in and not signing starts a default sign-in, whose listener
        // shows the dialog and later fills the header; already signed in refills the header from
        // the current user; still signing shows a signing-in dialog that onSigninComplete or the
        // broadcast receiver closes.
        if(!mCredentialManager.isSigninSuccess() && !mCredentialManager.isSigning())
        {
        	mCredentialManager.signInWithDefault();
        }
        else
        {
            if(mCredentialManager.isSigninSuccess())
            {
                fillData(mCredentialManager.getCurrenUser());
            }
            else if(mCredentialManager.isSigning())
            {
                mProgressDialog = ProgressDialog.show(INSTANCE, null,
                        TaplerActivity.this.getText("dormerex_signing_in"));
                mProgressDialog.show();
            }
        }
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	mTaplerEdit.setTextColor(getColor("dormerex_deep_dark"));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	mTaplerEdit.setTextColor(getColor("dormerex_white"));
        }
        // Returning false leaves the touch unconsumed, so the click listener on the same view
        // still runs.
        return false;
	}
	
    /**
     * Updates the summary line, records the index, then swaps child views: the old view is hidden,
     * and the tab's decor view is added to the frame at full size only when it has no parent yet.
     * currentTab must lie within INTENT_CONTENT, 0 to 2 after initContentList, or get throws.
     * Example: going from tab 0 to tab 2 hides the all-me view and adds the badge view.
     */
    @Override
    public void setCurrentTab(int currentTab) {
        this.setSummary(currentTab);
        mCurrentIndex = currentTab;
        IntentContentStrategy strategy = INTENT_CONTENT.get(currentTab);

        // Hide the previous view if exists.
        if (mCurrentView != null) {
            mCurrentView.setVisibility(View.GONE);
        }
        mCurrentView = strategy.getContentView();
        if (mCurrentView.getParent() == null) {
            mMainFrame.bringToFront();
            mMainFrame.addView(mCurrentView, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
    
    /**
     * Shows a per-tab summary under the header: blank on tab 0, followee and follower counts on
     * tab 1, granted badge count on tab 2. With no current user, or any other index, the text
     * stays as it was. Example: with 3 followees and 5 followers, tab 1 reads the follow label, ":
     * 3 ", the follower label and ": 5".
     */
    private void setSummary(int position)
    {
    	TaplerOwner currentUser = mCredentialManager.getCurrenUser();
    	if(currentUser != null)
    	{
    		if(position == TAB_INDEX_ALL_ME)
    		{
    			mTaplerActivities.setText("");
    		}
    		else if(position == 1)
        	{
                StringBuilder builder = new StringBuilder();
                builder.append(getString("dormerex_follow")).append(": ").append(currentUser.getFolloweeCount())
                    .append(" ").append(getString("dormerex_follower")).append(": ").append(currentUser.getFollowerCount());
                mTaplerActivities.setText(builder);
        		
        	}
        	else if(position == 2)
        	{
                StringBuilder builder = new StringBuilder();
                builder.append(getString("dormerex_badge")).append(": ").append(currentUser.getGrantedBadgeCount());
                mTaplerActivities.setText(builder);        		
        	}
    	}
    }

    /**
     * Pairs a child-activity tag with the intent that starts it, and keeps the last decor view
     * that starting it produced.
     */
    private class IntentContentStrategy {
        private final String mTag;
        private final Intent mIntent;
        private View mLaunchedView;
        private View cachedView;

        private IntentContentStrategy(String tag, Intent intent) {
            mTag = tag;
            mIntent = intent;
        }

        /**
         * Launches the intent as a sub Activity through the local activity
         * manager and returns its decor view.
         */
        public View getContentView() {
            if (getLocalActivityManager() == null) {
                throw new IllegalStateException(
                        "Did you forget to call 'public void setup(LocalActivityManager activityGroup)'?");
            }

            final LocalActivityManager activityManager = getLocalActivityManager();

            final Window window = activityManager.startActivity(mTag, mIntent);
            final View decorView = window != null ? window.getDecorView() : null;
            // If the manager returned a different decor view than last time, the old one is
            // removed from the frame so each tab keeps at most one view attached; setCurrentTab
            // then adds the new one because it has no parent.
            if (mLaunchedView != null && mLaunchedView != decorView) {
                mMainFrame.removeView(mLaunchedView);
            }
            mLaunchedView = decorView;
            cachedView = decorView;
            if (mLaunchedView != null) {
                mLaunchedView.setVisibility(View.VISIBLE);
                // Lets the child view take focus in touch mode, with its descendants offered focus
                // before the container itself.
                mLaunchedView.setFocusableInTouchMode(true);
                ((ViewGroup) mLaunchedView)
                        .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
            return mLaunchedView;
        }

        public boolean isViewCached() {
            return cachedView != null;
        }

        public void setCachedView(View cachedView) {
            this.cachedView = cachedView;
        }
    }

}
