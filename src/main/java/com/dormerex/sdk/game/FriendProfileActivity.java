/*
 * Loads another player into mFriend, fills the header, and only then builds the tab pages, so no
 * page starts before the player is known. onCreate resolves the player and starts a
 * UserDetailManager load. Its listener merges the result, calls fillData and then initTabs. The
 * follow button opens FollowDialogActivity. A confirmation reaches updateFollowingState, which
 * calls TaplerCredentialManager. The follow and unfollow listeners both end in showFollowResult,
 * which restores the button. mLaunchMode is set once in onCreate and decides who handles the
 * dialog's answer and where Back, Menu and Search go.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerCredentialManager.TaplerFollowListener;
import com.dormerex.managers.TaplerCredentialManager.TaplerUnfollowListener;
import com.dormerex.model.LaunchMode;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.businese.impl.UserDetailManager;
import com.dormerex.sdk.game.core.BaseActivityGroup;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ImageManager;
import com.dormerex.util.StringUtil;

/**
 * Another player's profile: a header with avatar, nick, credit and a follow button above three tab
 * pages (news, follows/followers, badges). The player comes from the "taplerFriend" extra, or from
 * the "id" or "name" query of a mobotap://tapler link, and is loaded with UserDetailManager before
 * the tabs start. Inside DormerexActivity it runs in AppMode, otherwise in IntentMode.
 */
public class FriendProfileActivity extends BaseActivityGroup implements View.OnClickListener {

	/**
	 * Tags of the three tab pages; initTabs adds them in this order, so index 0, which it selects
	 * at the end, is the news page.
	 */
	private static final String TAG_NEWS = "friend_news";
	private static final String TAG_FOLLOW_FOLLOWER = "friend_follow_follower";
	private static final String TAG_BADGE = "friend_badge";

	/**
	 * Request code that onActivityResult matches to tell the follow dialog's answer apart.
	 */
	private static final int REQUEST_FOLLOW = 1;

	private ImageView mAvatarView;
	private TextView mNickNameView;
	private TextView mCreditView;
	private TextView mSummaryView;
	private Button mFollowButton;
	private ProgressBar mFollowingBar;
	private TabController mTabController;

	/**
	 * Shared by the header, the tab intents and the follow requests; after the lookup in onCreate
	 * it is never null.
	 */
	private TaplerFriend mFriend;
	/**
	 * AppMode when hosted as a child of an activity group, IntentMode when started on its own.
	 */
	private LaunchMode mLaunchMode;

	private final LoadItemListener<TaplerUser> mLoadUserListener = new LoadItemListener<TaplerUser>() {
		@Override
		public void onLoadBegin() {
		}

		@Override
		public void onLoadComplete(TaplerUser result, boolean success) {
			if (success) {
				// A player loaded by name comes back as a new object; the tabs read mFriend.
				mFriend.setUserId(result.getUserId());
				mFriend.mergeOnlineData(result);
				fillData();
				initTabs();
			} else {
				// Without a loaded player neither the header nor the tabs are filled; only a
				// standalone activity closes, while inside the group the empty screen stays.
				Toast.makeText(getBaseContext(), getText("dormerex_not_found_tapler_msg"), Toast.LENGTH_LONG).show();
				if (mLaunchMode == LaunchMode.IntentMode) {
					finish();
				}
			}
		}

		@Override
		public void onItemNotFound() {
		}

		@Override
		public void onLoadCancel() {
		}
	};

	private final TaplerFollowListener mFollowListener = new TaplerFollowListener() {
		@Override
		public void onFollowBegin() {
		}

		@Override
		public void onFollowComplete(TaplerAward award, boolean isSuccess) {
			// A successful follow means the friend can no longer be followed, hence canFollow
			// becomes false.
			showFollowResult(isSuccess, false, "dormerex_follow_failed");
		}

		@Override
		public void onFollowCancel() {
		}
	};

	private final TaplerUnfollowListener mUnfollowListener = new TaplerUnfollowListener() {
		@Override
		public void onUnfollowBegin() {
		}

		@Override
		public void onUnfollowComplete(boolean isSuccess) {
			// A successful unfollow makes the friend followable again, hence canFollow becomes
			// true.
			showFollowResult(isSuccess, true, "dormerex_un_follow_failed");
		}

		@Override
		public void onUnfollowCancel() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_follow_follower_profile");
		mAvatarView = (ImageView) findViewByName("tapler_avatar");
		mNickNameView = (TextView) findViewByName("tapler_nickname");
		mCreditView = (TextView) findViewByName("tapler_credit");
		mSummaryView = (TextView) findViewByName("tapler_recent_activities");
		mFollowButton = (Button) findViewByName("btn_follow");
		mFollowingBar = (ProgressBar) findViewByName("following_progress_bar");
		mTabController = (TabController) findViewByName("main_tab");

		mLaunchMode = isChild() ? LaunchMode.AppMode : LaunchMode.IntentMode;
		// The extra holds a user id used as the key into TaplerFriend's store, the same store
		// initTabs fills for the tab pages.
		String userId = getIntent().getStringExtra("taplerFriend");
		mFriend = TaplerFriend.getIntentExtra(userId);
		String nickName = null;
		// With no stored friend the link's query is used: the id first, the name only when there
		// is no id. A non-empty extra id that found nothing is still used as the id. With only a
		// name, mFriend has no id until onLoadComplete copies it.
		if (mFriend == null) {
			mFriend = new TaplerFriend();
			Uri data = getIntent().getData();
			if (TextUtils.isEmpty(userId)) {
				userId = StringUtil.getQueryParameter(data, TaplerMessageParser.QUERY_KEY_ID);
			}
			if (TextUtils.isEmpty(userId)) {
				nickName = StringUtil.getQueryParameter(data, TaplerMessageParser.QUERY_KEY_NAME);
			} else {
				mFriend.setUserId(userId);
			}
		}
		// A nick name selects the by-name load; otherwise the player is loaded by mFriend's user
		// id.
		UserDetailManager manager = nickName == null ? new UserDetailManager(mFriend) : new UserDetailManager(nickName);
		manager.setLoadListener(mLoadUserListener);
		manager.startLoadUserDetail(TaplerCredentialManager.getInstance().getCurrenUser());
	}

	private void fillData() {
		mNickNameView.setText(mFriend.getNickName());
		mCreditView.setText(getString("dormerex_credit_count", mFriend.getCredit()));
		mSummaryView.setText(getString("dormerex_follow") + ": " + mFriend.getFolloweeCount() + " "
				+ getString("dormerex_follower") + ": " + mFriend.getFollowerCount() + " "
				+ getString("dormerex_badge") + ": " + mFriend.getGrantedBadgeCount());
		ImageManager imageManager = ImageManager.getInstance();
		if (TextUtils.isEmpty(mFriend.getAvatarUrl())) {
			Bitmap avatar = imageManager.parseUserIconById(String.valueOf(mFriend.getAvatarId()));
			if (avatar != null) {
				mAvatarView.setImageBitmap(avatar);
			} else {
				mAvatarView.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
			}
		} else {
			imageManager.loadRemoteImageForImageView(mFriend.getAvatarUrl(), mAvatarView,
					findDrawableIdByName("dormerex_ic_default_user"));
		}
		// canFollow true means the player is not yet followed, so the button offers Follow,
		// otherwise Unfollow; the button is shown only once the data is loaded.
		mFollowButton.setText(getText(mFriend.canFollow() ? "dormerex_follow" : "dormerex_un_follow"));
		mFollowButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The tab pages find the friend through TaplerFriend by its user id.
	 */
	private void initTabs() {
		// The tab intents carry only the user id, so the friend must be stored under that id
		// before they are built.
		TaplerFriend.putIntent(mFriend.getUserId(), mFriend);
		clearIntent();
		addTab(TAG_NEWS, newTabIntent(FriendAllNewsActivity.class));
		addTab(TAG_FOLLOW_FOLLOWER, newTabIntent(FriendFollowFollowerActivity.class));
		addTab(TAG_BADGE, newTabIntent(FriendBadgeActivity.class));
		setMainFrame((FrameLayout) findViewByName("container"));
		setTabController(mTabController);
		mTabController.setSelectedIndex(0);
	}

	private Intent newTabIntent(Class<?> page) {
		// Every page gets the same friend id and launch mode, so it reads the same stored friend
		// and handles keys the same way.
		return new Intent(this, page).putExtra("taplerFriend", mFriend.getUserId()).putExtra("LaunchMode", mLaunchMode);
	}

	/**
	 * The follow button asks first. Inside the group the dialog calls updateFollowingState itself,
	 * since its result cannot reach a nested child; otherwise onActivityResult does.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, FollowDialogActivity.class);
		// True asks the dialog to confirm an unfollow, because the friend is already followed.
		intent.putExtra(FollowDialogActivity.KEY_FOLLOW_UNFOLLOW, !mFriend.canFollow());
		intent.putExtra(FollowDialogActivity.KEY_FRIEND, mFriend.getNickName().toString());
		intent.putExtra(FollowDialogActivity.KEY_IS_IN_GROUP, mLaunchMode == LaunchMode.AppMode);
		startActivityForResult(intent, REQUEST_FOLLOW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only IntentMode acts here; in AppMode the dialog has already called
		// updateFollowingState, and acting again would send a second request.
		if (requestCode == REQUEST_FOLLOW && resultCode == RESULT_OK && mLaunchMode == LaunchMode.IntentMode) {
			// E.g. a followed friend has canFollow false, so this passes true and unfollows.
			updateFollowingState(!mFriend.canFollow());
		}
	}

	/**
	 * isFollow is the state the dialog showed: true unfollows the friend, false follows.
	 */
	public void updateFollowingState(boolean isFollow) {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		// The button stays disabled until showFollowResult, so a second tap cannot start another
		// request while one runs.
		mFollowButton.setEnabled(false);
		mFollowingBar.setVisibility(View.VISIBLE);
		if (isFollow) {
			mFollowButton.setText(getText("dormerex_un_following"));
			manager.setUnfollowListener(mUnfollowListener);
			manager.unfollowFriend(mFriend);
		} else {
			mFollowButton.setText(getText("dormerex_following"));
			manager.setFollowFriendListener(mFollowListener);
			manager.followFriend(mFriend);
		}
	}

	private void showFollowResult(boolean success, boolean canFollow, String failText) {
		mFollowingBar.setVisibility(View.GONE);
		mFollowButton.setEnabled(true);
		if (success) {
			// On failure canFollow is left as it was, so the button goes back to its text from
			// before the request.
			mFriend.setCanFollow(canFollow);
		} else {
			Toast.makeText(getBaseContext(), getText(failText), Toast.LENGTH_LONG).show();
		}
		mFollowButton.setText(getText(mFriend.canFollow() ? "dormerex_follow" : "dormerex_un_follow"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside DormerexActivity the group pops this window on Back and owns the menu.
		if (mLaunchMode == LaunchMode.AppMode && (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)) {
			// When embedded, these keys go to the group's instance rather than to this child.
			return DormerexActivity.INSTANCE.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
